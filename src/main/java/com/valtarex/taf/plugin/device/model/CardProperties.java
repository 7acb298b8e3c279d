/*
 * Holds the entity name "Card" and two property-name strings, one for slot height and one for slot
 * width.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class CardProperties {

    public static final String ENTITY_NAME = "Card";
    public static final String NUM_SLOTS_HIGH = "numSlotsHigh";
    public static final String NUM_SLOTS_WIDE = "numSlotsWide";

    protected CardProperties() {
    }

}
