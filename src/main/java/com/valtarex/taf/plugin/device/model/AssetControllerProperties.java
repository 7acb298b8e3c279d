/*
 * Holds the entity name "AssetController" and its one property key, "sensorMount", as string
 * constants with no state or behavior.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class AssetControllerProperties {

    public static final String ENTITY_NAME = "AssetController";
    public static final String SENSOR_MOUNT = "sensorMount";

    protected AssetControllerProperties() {
    }

}
