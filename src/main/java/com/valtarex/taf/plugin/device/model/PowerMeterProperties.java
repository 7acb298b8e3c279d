/*
 * Holds the entity name "PowerMeter" and two property keys, "powerDeliveryContract" and
 * "readingSource", as string constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PowerMeterProperties {

    public static final String ENTITY_NAME = "PowerMeter";
    public static final String POWER_DELIVERY_CONTRACT = "powerDeliveryContract";
    public static final String READING_SOURCE = "readingSource";

    protected PowerMeterProperties() {
    }

}
