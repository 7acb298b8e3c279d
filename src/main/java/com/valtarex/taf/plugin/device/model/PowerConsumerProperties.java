/*
 * Holds the entity name "PowerConsumer" and six property-name strings as public compile-time
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PowerConsumerProperties {

    public static final String ENTITY_NAME = "PowerConsumer";
    public static final String CURRENT_NUMBER_OF_PHASES = "currentNumberOfPhases";
    /**
     * This key and POWER_FACTOR carry the same strings as the like-named constants in
     * PowerDistributorProperties.
     */
    public static final String INPUT_VOLTAGE = "inputVoltage";
    public static final String MIN_NUMBER_OF_CONNECTIONS = "minNumberOfConnections";
    public static final String POWER_FACTOR = "powerFactor";
    /**
     * The two watt-load keys differ only in their "Derated" or "Faceplate" suffix.
     */
    public static final String WATT_LOAD_DERATED = "wattLoadDerated";
    public static final String WATT_LOAD_FACEPLATE = "wattLoadFaceplate";

    protected PowerConsumerProperties() {
    }

}
