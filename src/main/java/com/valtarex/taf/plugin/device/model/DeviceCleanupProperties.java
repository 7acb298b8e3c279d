/*
 * Holds the entity name "DeviceCleanup" and two property keys, "deviceId" and "recursiveDelete",
 * as constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class DeviceCleanupProperties {

    public static final String ENTITY_NAME = "DeviceCleanup";
    public static final String DEVICE_ID = "deviceId";
    public static final String RECURSIVE_DELETE = "recursiveDelete";

    protected DeviceCleanupProperties() {
    }

}
