/*
 * Holds the entity name "ElectricalSwitch" and one property key, "currentRating", as string
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ElectricalSwitchProperties {

    public static final String ENTITY_NAME = "ElectricalSwitch";
    public static final String CURRENT_RATING = "currentRating";

    protected ElectricalSwitchProperties() {
    }

}
