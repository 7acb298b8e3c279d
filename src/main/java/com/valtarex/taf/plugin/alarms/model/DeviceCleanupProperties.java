package com.valtarex.taf.plugin.alarms.model;

/**
 * This resource represents a collection of erroneous data that needs to be cleaned up after a device is deleted from the G2 database.
 * 
 *
 */
public abstract class DeviceCleanupProperties {

    /**
     * The name of the resource. Values:  DeviceCleanup
     */
    public static final String ENTITY_NAME = "DeviceCleanup";

    /**
     * Unique identifier of the device to cleanup. This may be an IP address, VlanId, etc.
     */
    public static final String DEVICE_ID = "deviceId";
    /**
     * Flag telling whether the cleanup also deletes dependent data.
     */
    public static final String RECURSIVE_DELETE = "recursiveDelete";
    
    
    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected DeviceCleanupProperties() {
    }
}
