/*
 * Holds the entity name "Breaker" and three property-name strings as constants, with no fields
 * carrying state and no methods.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class BreakerProperties {

    public static final String ENTITY_NAME = "Breaker";
    public static final String HAS_NEUTRAL = "hasNeutral";
    public static final String OVER_CURRENT_PROTECTION_RATING = "overCurrentProtectionRating";
    public static final String TRIP_CURRENT_AMPS = "tripCurrentAmps";

    protected BreakerProperties() {
    }

}
