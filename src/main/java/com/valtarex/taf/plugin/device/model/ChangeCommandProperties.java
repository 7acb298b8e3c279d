/*
 * Holds the entity name "ChangeCommand" and two property keys, "deviceId" and "state", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ChangeCommandProperties {

    public static final String ENTITY_NAME = "ChangeCommand";
    public static final String DEVICE_ID = "deviceId";
    public static final String STATE = "state";

    protected ChangeCommandProperties() {
    }

}
