/*
 * Holds the entity name "PowerConnector" and two property keys, "numberOfLegs" and "powernodes",
 * as constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PowerConnectorProperties {

    public static final String ENTITY_NAME = "PowerConnector";
    public static final String NUMBER_OF_LEGS = "numberOfLegs";
    public static final String POWERNODES = "powernodes";

    protected PowerConnectorProperties() {
    }

}
