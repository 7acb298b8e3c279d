/*
 * Holds the entity name "BreakerPanel" and five property-name strings, each a public static final
 * String with no behavior.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class BreakerPanelProperties {

    public static final String ENTITY_NAME = "BreakerPanel";
    public static final String NUM_BREAKER_POS = "numBreakerPos";
    public static final String PANEL_RATING_AMPS = "panelRatingAmps";
    public static final String PANEL_STYLE = "panelStyle";
    public static final String PANEL_TYPE = "panelType";
    public static final String SAFETY_FACTOR = "safetyFactor";

    /**
     * The abstract modifier plus a protected constructor block direct instantiation, so only a
     * subclass can construct one.
     */
    protected BreakerPanelProperties() {
    }

}
