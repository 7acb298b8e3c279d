/*
 * Holds the entity name "CRAH" and four property-name strings as public compile-time constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class CRAHProperties {

    public static final String ENTITY_NAME = "CRAH";
    public static final String DESIGNED_CAPACITY = "designedCapacity";
    public static final String RATED_CAPACITY = "ratedCapacity";
    public static final String RATED_ENTERING_AIR_TEMP = "ratedEnteringAirTemp";
    /**
     * This is the one key not shared with CRACProperties, whose three other keys carry identical
     * strings.
     */
    public static final String RATED_ENTERING_WATER_TEMP = "ratedEnteringWaterTemp";

    protected CRAHProperties() {
    }

}
