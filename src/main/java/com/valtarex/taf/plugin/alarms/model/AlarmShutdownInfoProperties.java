package com.valtarex.taf.plugin.alarms.model;

/**
 * Instances of this class represent individual devices that are a dependency of the master device that was shutdown due to an on-battery alarm from a UPS. 
 * This resource contains information about which devices will receive a shutdown command as part of the shutdown event, the time the command was sent,
 *  and the state of the shutdown process.
 * 
 *
 */
public abstract class AlarmShutdownInfoProperties {

    /**
     * Path segments for the shutdown resources.
     */
    public static final String SHUTDOWN = "shutdown";
    public static final String DEVICES = "devices";
    /**
     * The name of the resource. Values: ShutdownDevice
     */
    public static final String ENTITY_NAME = "ShutdownDevice";

    /**
     * The timestamp of the time the shutdown was initiated in ISO 8601 format (YYYY-MM-DDTHH:MM:SS.mmmmmmmmm). 
     */
    public static final String TIME_SENT = "timeSent";
    /**
     * Identifier of the device scheduled to be shutdown as part of the event's shutdown cascade. This may be an IP address, VlanId, etc.
     */
    public static final String DEVICE_ID = "deviceId";
    /**
     * The user-friendly name of the shutdown device.
     */
    public static final String DEVICE_NAME = "deviceName";
    /**
     * A indicator of the state of this device in the shutdown cascade. Initial values of shutdown state will be: Initial,  Shutdown
     */
    public static final String SHUTDOWN_STATE = "shutdownState";

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmShutdownInfoProperties() {
    }
}
