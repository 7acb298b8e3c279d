/*
 * Holds the entity name "Opening" and twelve property-name strings, covering edges, offsets,
 * labels and lock state, as public compile-time constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class OpeningProperties {

    public static final String ENTITY_NAME = "Opening";
    /**
     * The four edge keys, bottom, left, right and top, are listed alphabetically among the others
     * rather than grouped together.
     */
    public static final String BOTTOM = "bottom";
    public static final String COMMENT = "comment";
    public static final String IS_LOCKED = "isLocked";
    public static final String LABEL = "label";
    public static final String LEFT = "left";
    public static final String PROGRAMMATIC_NAME = "programmaticName";
    public static final String RIGHT = "right";
    public static final String SIDE = "side";
    public static final String TOP = "top";
    public static final String USEABILITY = "useability";
    /**
     * Values keep their camelCase form with a lower-case first letter, so the key is "xOffset",
     * not "XOffset".
     */
    public static final String X_OFFSET = "xOffset";
    public static final String Y_OFFSET = "yOffset";

    protected OpeningProperties() {
    }

}
