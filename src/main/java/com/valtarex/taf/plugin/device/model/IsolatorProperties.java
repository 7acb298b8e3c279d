/*
 * Holds the entity name "Isolator" and two property keys, "mountType" and "numberOfPoles", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class IsolatorProperties {

    public static final String ENTITY_NAME = "Isolator";
    public static final String MOUNT_TYPE = "mountType";
    public static final String NUMBER_OF_POLES = "numberOfPoles";

    protected IsolatorProperties() {
    }

}
