/*
 * Holds the entity name "UPS" and five property-name strings as public compile-time constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class UPSProperties {

    public static final String ENTITY_NAME = "UPS";
    /**
     * The two status keys are unique to this class, while the three keys after them repeat the
     * strings used in PDUProperties.
     */
    public static final String BATTERY_STATUS_ACTUAL = "batteryStatusActual";
    public static final String BYPASS_STATUS_ACTUAL = "bypassStatusActual";
    public static final String NOMINAL_INPUT_VOLTS = "nominalInputVolts";
    public static final String NOMINAL_OUTPUT_VOLTS = "nominalOutputVolts";
    public static final String NUMBER_OF_FEEDS = "numberOfFeeds";

    protected UPSProperties() {
    }

}
