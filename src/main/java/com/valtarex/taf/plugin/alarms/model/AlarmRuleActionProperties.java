package com.valtarex.taf.plugin.alarms.model;

/**
 * The AlarmAction property of the AlarmRule resource. An alarm action represents an action to be taken based on some actionable event. An action may consist of short-circuiting the current action plan associated  with the event,  sending an  SMS  message or an email, invoking a command, etc.
 * 
 *
 */
public abstract class AlarmRuleActionProperties {
    /**
     * Entity name. Values: AlarmRuleAction.
     */
    public static final String ENTITY_NAME = "AlarmRuleAction";

    /**
     * Type of alarm action.
     */
    public static final String TYPE = "type";
    /**
     * Parameters associated with the alarm action. The parameters will be different depending on the alarm action type. Values: Object of name/value pairs 
     * Sample: 
     * {"command": "reboot"} 
     */
    public static final String PARAMETERS = "parameters";

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmRuleActionProperties() {
    }    
}
