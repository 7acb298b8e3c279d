/*
 * Holds the entity name "InternalMapping" and two property keys, "connections" and "userDefined",
 * as constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class InternalMappingProperties {

    public static final String ENTITY_NAME = "InternalMapping";
    public static final String CONNECTIONS = "connections";
    public static final String USER_DEFINED = "userDefined";

    protected InternalMappingProperties() {
    }

}
