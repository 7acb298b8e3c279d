/*
 * Holds the entity name "ContactClosureConnector" and one property key, "normalContactState", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ContactClosureConnectorProperties {

    public static final String ENTITY_NAME = "ContactClosureConnector";
    public static final String NORMAL_CONTACT_STATE = "normalContactState";

    protected ContactClosureConnectorProperties() {
    }

}
