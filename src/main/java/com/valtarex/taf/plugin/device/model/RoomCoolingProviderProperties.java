/*
 * Holds the entity name "RoomCoolingProvider" and one property key, "heatDissipated", as
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class RoomCoolingProviderProperties {

    public static final String ENTITY_NAME = "RoomCoolingProvider";
    public static final String HEAT_DISSIPATED = "heatDissipated";

    protected RoomCoolingProviderProperties() {
    }

}
