/*
 * Holds the entity name "RPP" and two property keys, "panelConnectType" and "rppType", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class RPPProperties {

    public static final String ENTITY_NAME = "RPP";
    public static final String PANEL_CONNECT_TYPE = "panelConnectType";
    public static final String RPP_TYPE = "rppType";

    protected RPPProperties() {
    }

}
