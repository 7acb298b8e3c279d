/*
 * Holds the entity name "CRAC" and four property-name strings as public compile-time constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class CRACProperties {

    public static final String ENTITY_NAME = "CRAC";
    /**
     * Three of these four values equal the matching keys in CRAHProperties, and only the
     * evaporator-temperature key is unique to this class.
     */
    public static final String DESIGNED_CAPACITY = "designedCapacity";
    public static final String RATED_CAPACITY = "ratedCapacity";
    public static final String RATED_ENTERING_AIR_TEMP = "ratedEnteringAirTemp";
    public static final String RATED_ENTERING_EVAPORATOR_TEMP = "ratedEnteringEvaporatorTemp";

    protected CRACProperties() {
    }

}
