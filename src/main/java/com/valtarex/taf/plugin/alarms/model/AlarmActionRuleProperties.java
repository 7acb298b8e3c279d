package com.valtarex.taf.plugin.alarms.model;

/**
 * AlarmActionRule properties
 * 
 *
 */
public abstract class AlarmActionRuleProperties {
    /**
     * Entity name. Values: AlarmActionRule.
     */
    public static final String ENTITY_NAME = "AlarmActionRule";

    /**
     * Identifier of the rule referenced by the action rule. Allowed Values: {actionId}
     */
    public static final String ACTION_ID = "actionId";
    /**
     * Identifier of the alarm action representing action that has to be taken by the action rule.
     */
    public static final String ACTION_NAME = "actionName";
    /**
     * This Boolean attribute determines whether the action can be cancelled or not.  This value can be set on POST or PUT.  Default is 'false'. 
     */
    public static final String CANCELABLE = "cancelable";
    /**
     * The condition which will be evaluated for action rule to be active. 
     * Allowed Values: [{condition}] 
     * Extended Data Type syntax: "{attribute name} {operator} {value}", e.g. "annotationCount > 0". Refer  Rules Condition Operators 
     */
    public static final String CONDITION = "condition";
    /**
     * Textual data regarding the action rule. This field is user editable and can be set on POST or PUT.
     */
    public static final String DESCRIPTION = "description";
    /**
     * This Boolean attribute determines whether the alarm action rule is active or not.
     * This value can be set on POST or PUT. Default is 'true'.
     */
    public static final String ENABLED = "enabled";
    /**
     * Alphanumeric value of the name of the action rule. This is a required value when creating an action rule. This field is user editable and can be set on POST or PUT.
     */
    public static final String NAME = "name";

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmActionRuleProperties() {
    }    
}
