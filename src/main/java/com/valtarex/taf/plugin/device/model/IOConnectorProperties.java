/*
 * Holds the entity name "IOConnector" and two property keys, one for analog or digital
 * configuration and one for direction.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class IOConnectorProperties {

    public static final String ENTITY_NAME = "IOConnector";
    public static final String ANALOG_OR_DIGITAL_CONFIG = "analogOrDigitalConfig";
    public static final String IO_DIRECTION = "ioDirection";

    protected IOConnectorProperties() {
    }

}
