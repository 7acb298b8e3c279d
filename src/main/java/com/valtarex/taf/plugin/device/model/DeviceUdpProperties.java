/*
 * Defines only the entity name "DeviceUdp", with no property-name keys.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class DeviceUdpProperties {

    public static final String ENTITY_NAME = "DeviceUdp";

    protected DeviceUdpProperties() {
    }

}
