/*
 * Holds the entity name "Server" and two property keys, "numberOfProcessors" and
 * "operatingSystem", as string constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ServerProperties {

    public static final String ENTITY_NAME = "Server";
    public static final String NUMBER_OF_PROCESSORS = "numberOfProcessors";
    public static final String OPERATING_SYSTEM = "operatingSystem";

    protected ServerProperties() {
    }

}
