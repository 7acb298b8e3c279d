/*
 * Holds the entity name "Rack" and ten property-name strings, covering spaces, inside dimensions,
 * RU numbering and weight, as constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class RackProperties {

    public static final String ENTITY_NAME = "Rack";
    public static final String AVAILABLE_RACK_SPACES_FRONT = "availableRackSpacesFront";
    public static final String AVAILABLE_RACK_SPACES_REAR = "availableRackSpacesRear";
    /**
     * Constant names put an underscore before each capital in the value, so "bottomRUOffsetX"
     * becomes BOTTOM_R_U_OFFSET_X, while IS_RU_SCALE_TOP_DOWN keeps "Ru" together because its
     * value uses lower-case u.
     */
    public static final String BOTTOM_R_U_OFFSET_X = "bottomRUOffsetX";
    public static final String BOTTOM_R_U_OFFSET_Y = "bottomRUOffsetY";
    public static final String INSIDE_DEPTH = "insideDepth";
    public static final String INSIDE_HEIGHT = "insideHeight";
    public static final String INSIDE_WIDTH = "insideWidth";
    public static final String IS_RU_SCALE_TOP_DOWN = "isRuScaleTopDown";
    public static final String STARTING_R_U = "startingRU";
    public static final String WEIGHT_BEARING_CAPACITY = "weightBearingCapacity";

    protected RackProperties() {
    }

}
