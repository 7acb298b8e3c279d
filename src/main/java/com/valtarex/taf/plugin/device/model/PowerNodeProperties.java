/*
 * Holds the entity name "PowerNode" and eleven property-name strings as public compile-time
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PowerNodeProperties {

    public static final String ENTITY_NAME = "PowerNode";
    /**
     * Derated and faceplate keys mirror each other across amps, watts and kVA, and each kVA
     * constant name splits as "LOADK_V_A" because "deratedLoadkVA" turns each of its capitals into
     * a new word.
     */
    public static final String DERATED_LOAD_AMPS = "deratedLoadAmps";
    public static final String DERATED_LOAD_WATTS = "deratedLoadWatts";
    public static final String DERATED_LOADK_V_A = "deratedLoadkVA";
    public static final String FACEPLATE_LOAD_AMPS = "faceplateLoadAmps";
    public static final String FACEPLATE_LOAD_WATTS = "faceplateLoadWatts";
    public static final String FACEPLATE_LOADK_V_A = "faceplateLoadkVA";
    public static final String LEG_NUMBER = "legNumber";
    public static final String NODE_IN_USE = "nodeInUse";
    public static final String PHASE = "phase";
    public static final String POWER_NODE_KEY = "powerNodeKey";
    /**
     * The value is all lower case, "reachableloads", unlike the camelCase keys above, so lookups
     * must use exactly this spelling.
     */
    public static final String REACHABLELOADS = "reachableloads";

    protected PowerNodeProperties() {
    }

}
