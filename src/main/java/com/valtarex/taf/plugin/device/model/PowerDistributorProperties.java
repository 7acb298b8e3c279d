/*
 * Holds the entity name "PowerDistributor" and twelve property-name strings, plus a nested class
 * with nine more keys split by phase. The outer keys and the nested keys are independent
 * constants, and no code here links one set to the other.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class PowerDistributorProperties {

    public static final String ENTITY_NAME = "PowerDistributor";
    public static final String DERATED_POWER_RATING_VALUES = "deratedPowerRatingValues";
    public static final String FACEPLATE_POWER_RATING_VALUES = "faceplatePowerRatingValues";
    public static final String INPUT_VOLTAGE = "inputVoltage";
    public static final String LOAD_SAFETY_FACTOR = "loadSafetyFactor";
    public static final String NUMBER_OF_FEEDS = "numberOfFeeds";
    public static final String NUMBER_OF_LEGS = "numberOfLegs";
    public static final String NUMBER_OF_PHASES = "numberOfPhases";
    public static final String OUTPUT_VOLTAGE = "outputVoltage";
    public static final String POWER_FACTOR = "powerFactor";
    /**
     * The three max-output keys differ only in their final word: Amps, Units or Watts.
     */
    public static final String POWER_MAX_OUTPUT_AMPS = "powerMaxOutputAmps";
    public static final String POWER_MAX_OUTPUT_UNITS = "powerMaxOutputUnits";
    public static final String POWER_MAX_OUTPUT_WATTS = "powerMaxOutputWatts";

    protected PowerDistributorProperties() {
    }

    /**
     * Being static, it can be referenced as PowerDistributorProperties.PowerRatingValuesProperties
     * without an outer instance, and like the outer class it is abstract with a protected
     * constructor.
     */
    public abstract static class PowerRatingValuesProperties {
        /**
         * The nine keys form a three-by-three grid of amps, kVA and watts against phases A, B and
         * C, named quantity first, then phase letter, for example "kvaPhaseB".
         */
        public static final String AMPS_PHASE_A = "ampsPhaseA";
        public static final String AMPS_PHASE_B = "ampsPhaseB";
        public static final String AMPS_PHASE_C = "ampsPhaseC";
        public static final String KVA_PHASE_A = "kvaPhaseA";
        public static final String KVA_PHASE_B = "kvaPhaseB";
        public static final String KVA_PHASE_C = "kvaPhaseC";
        public static final String WATTS_PHASE_A = "wattsPhaseA";
        public static final String WATTS_PHASE_B = "wattsPhaseB";
        public static final String WATTS_PHASE_C = "wattsPhaseC";

        /**
         * This constructor is separate from the outer one, so subclassing the outer class gives no
         * way to construct the nested class.
         */
        protected PowerRatingValuesProperties() {
        }
    }

}
