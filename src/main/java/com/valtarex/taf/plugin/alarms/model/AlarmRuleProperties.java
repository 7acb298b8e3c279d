package com.valtarex.taf.plugin.alarms.model;

/** 
 *
 * AlarmRule properties. Alarm rules are used to assign actions to alarm conditions. These actions include short-circuiting the action plan associated  with the event,  sending an  SMS  message or an email, invoking a command,
 * or calling an event hook (POST or PUT). Alarm rules can be assigned for all resources, a specific resource or a group of resources.	
 * 
 *
 */

public abstract class AlarmRuleProperties {

    /**
     * Entity name. Values: AlarmRule
     */
    public static final String ENTITY_NAME = "AlarmRule";
    
    /**
     * Rule action properties
     * Alarm rules are used to assign actions to alarm conditions. These actions include short-circuiting the action plan associated with the event, sending an SMS message or an email, 
     * invoking a command, or calling an event hook (POST or PUT). Alarm rules can be assigned for all resources, a specific resource or a group of resources
     */ 
    public static final String ACTION = "action";
    
    /**
     * Alphanumeric value of the comment of the action rule. This is an optional value when creating an action rule. This field is user editable and can be set on POST or PUT.
     */
    public static final String COMMENT = "comment";
    
    /**
     * The condition which will be evaluated for the alarm rule to be active.
     */
    public static final String CONDITION = "condition";
    
    /**
     * Rule condition properties. The condition which will be evaluated for action rule to be active. 
     */
    public static abstract class AlarmRuleConditionProperties {
        /**
         * State of the alarm that the rule condition matches against.
         */
        public static final String ALARM_STATE = "alarmState";
        /**
         * Severity of the alarm that the rule condition matches against.
         */
        public static final String ALARM_SEVERITY = "alarmSeverity";
        /**
         * Programmatic name of the alarm type. Values:  Programmatic names can be retrieved from the alarm types service.
         */
        public static final String ALARM_TYPE_PROGRAMMATIC_NAME = "alarmTypeProgrammaticName";
        /**
         * The identifier of the module instance if the alarm is raised by an IQ module or a port. The alarm is not raised by an IQ, it is null.
         */
        public static final String CONFIGURATION_INSTANCE_ID = "configurationInstanceId";
        /**
         * Total number of alarms associated with the specific resource.  This value may be used for rules to create resource specific alarm 
         * threshold action rules that several "if" statements to create a threshold. This value can be set on POST and PUT. The default value is 0
         */
        public static final String RESOURCE_ALARM_COUNT = "resourceAlarmCount";
        /**
         * Identifier of the primary resource on which the alarm or event is associated. The values of this attribute are the same as device Identifier. It can also have values with 
         * resource-specific formats for resources that can be not devices like cages or customers.
         */
        public static final String RESOURCE_ID = "resourceId";
        
        protected AlarmRuleConditionProperties() {
        }    
    }
    
    /**
     * Values that tell whether a rule matches any alarm type or only the specific ones listed.
     */
    public static abstract class MatchAlarmTypeProgrammaticNameProperties {
        public static final String ANY = "any";
        public static final String SPECIFIC = "specific";
        protected MatchAlarmTypeProgrammaticNameProperties() {
        }    
    }
    
    /**
     * Values that tell whether a rule matches any resource or only the specific ones listed.
     */
    public static abstract class MatchResourceIdProperties {
        public static final String ANY = "any";
        public static final String SPECIFIC = "specific";
        protected MatchResourceIdProperties() {
        }    
    }
    
    /**
     * This Boolean attribute determines whether the alarm rule is active or not.
     * This value can be set on POST or PUT. Default is 'true'.
     */
    public static final String ENABLED = "enabled";
    
    /**
     * Name of the alarm rule.
     */
    public static final String NAME = "name";

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmRuleProperties() {
    }    
}
