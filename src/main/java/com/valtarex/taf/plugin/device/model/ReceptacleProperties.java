/*
 * Holds the entity name "Receptacle" and one property key, "receptacleType".
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ReceptacleProperties {

    public static final String ENTITY_NAME = "Receptacle";
    public static final String RECEPTACLE_TYPE = "receptacleType";

    protected ReceptacleProperties() {
    }

}
