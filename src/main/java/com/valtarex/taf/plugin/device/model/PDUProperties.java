/*
 * Holds the entity name "PDU" and five property-name strings as public compile-time constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PDUProperties {

    public static final String ENTITY_NAME = "PDU";
    /**
     * This key, NOMINAL_OUTPUT_VOLTS and NUMBER_OF_FEEDS carry the same strings as the like-named
     * constants in UPSProperties.
     */
    public static final String NOMINAL_INPUT_VOLTS = "nominalInputVolts";
    public static final String NOMINAL_OUTPUT_VOLTS = "nominalOutputVolts";
    public static final String NUMBER_OF_FEEDS = "numberOfFeeds";
    public static final String POWER_BUS = "powerBus";
    public static final String RACK_NAME = "rackName";

    protected PDUProperties() {
    }

}
