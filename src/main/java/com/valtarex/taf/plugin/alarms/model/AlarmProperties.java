package com.valtarex.taf.plugin.alarms.model;

/**
 * Alarm properties. An Alarm represents a condition that has been deemed to be actionable. These conditions often have many transitions as the state of the alarm changes.
 * For example, an alarm representing an overheat condition may have the following transitions:
 *     Major  ==> Minor ==> Minor ==> Critical ==> Clear.
 *     
 * If a device has more than one of these conditions, it may make sense to have more than one alarm.  To represent each of these as a unique alarm, Valtarex suggests the 
 * following alarm naming convention:
 *     DeviceIdentifier<br>
 *     DeviceIdentifier.IOModuleIdentifier - leaking fan 1<br>
 *     DeviceIdentifier.IOModuleIdentifier.InstanceID<br>
 *     
 * Using this scheme, it is possible to represent alarms for devices like IQ modules and ports. These objects have potentially more than one alarm per object. For example, 
 * an IQ module can have a "low battery" and an "open cabinet door" alarm active at the same time. 
 * 
 * Alarms are the vehicle for conditions that involve state transitions.  However, this is not how all n-1.x.x IQ monitoring worked.  There are conditions that aren't associated
 * with a state. These conditions would be represented as Events. Suppose a user wants to know when an IQ updated its firmware with the intention of rebooting it. In order to do
 * this, an Alarm can be assigned to an IQ. The IQ will send "starting" and "completed" events as it updates its firmware. 
 * 
 *
 */
public abstract class AlarmProperties {

    /**
     * The name of the resource that will be saved to the G2 resource manager. Values: Alarm
     */
    public static final String ENTITY_NAME = "Alarm";

    /**
     * This Boolean attribute determines whether the alarm has been acknowledged yet or not.
     * This value can be set on POST or PUT. The default value is 'false'.
     */
    public static final String ACKNOWLEDGED = "acknowledged";
    /**
     * User that has acknowledged the alarm.
     */
    public static final String ACKNOWLEDGED_BY = "acknowledgedBy";    
    /**
     * Date and time when the alarm was acknowledged; ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ).
     */
    public static final String ACKNOWLEDGED_TIME = "acknowledgedTime";
    /**
     * This attribute indicates if the acknowledgement was performed by a user or software.
     * This value can be set on POST or PUT. User allowed values: User, Software  The default value is 'User'
     */
    public static final String ACKNOWLEDGMENT_TYPE = "acknowledgmentType";    
    /**
     *  Object of the list of one or more alarm actions that have been performed and when and by whom.
     */
    public static final String ALARM_ACTION_HISTORY = "alarmActionHistory";
    /**
     * Notes attached to the alarm.
     */
    public static final String ALARM_NOTES = "alarmNotes";
    /**
     * Programmatic name of the alarm referenced by this alarm instance. Refer Alarm Types.
     */
    public static final String ALARM_TYPE_PROGRAMMATIC_NAME = "alarmTypeProgrammaticName";    
    
    /**
     * Short description of the alarm type. This can be translated before it is returned to the client.
     */
    public static final String ALARM_TYPE_SHORT_DESCRIPTION = "alarmTypeShortDescription";
    /**
     * Long description of the alarm type. This can be translated before it is returned to the client.
     */
    public static final String ALARM_TYPE_LONG_DESCRIPTION = "alarmTypeLongDescription";
    
    /**
     * Indicator of the state of the alarm instance. Initial values of the alarm's state are: Active, Cleared.
     */
    public static final String ALARM_STATE = "alarmState";
    /**
     * State of the alarm (Active or Cleared) represented in an app defined localized text. This can be translated before it is returned to the client.
     */
    public static final String ALARM_STATE_DISPLAY_NAME = "alarmStateDisplayName";
    
    /**
     * Indicator of the severity of the alarm.
     * Refer Alarm Severity Levels
     */  
    public static final String ALARM_SEVERITY_PROGRAMMATIC_NAME = "alarmSeverityProgrammaticName";
    /**
     * Severity of the alarm represented in an app defined localized text. This can be translated before it is returned to the client.
     */
    public static final String ALARM_SEVERITY_DISPLAY_NAME = "alarmSeverityDisplayName";
    
    /**
     * History of the state transition of an alarm instance. In the case when alarm transitions are cleared for performance reasons, this array can be empty.
     */
    public static final String ALARM_TRANSITIONS = "alarmTransitions";
    
    /**
     * The user who cleared the alarm. The user could be a user provided by G2 Core or external to G2 Core.
     */
    public static final String CLEARED_BY = "clearedBy";
    /**
     * If the alarm was cleared by a device, the attribute represents the deviceId of that device.
     */
    public static final String CLEARED_BY_DEVICE  = "clearedByDevice";
    /**
     * The date/time when the alarm was cleared. This must be set if the alarm has a state of Cleared. ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ) 
     */
    public static final String CLEARED_TIME = "clearedTime";
    
    /**
     * Temporal duration of time between an alarm activation (Active) and inactivation (Cleared)  Values: String (6 digits for days + hhmmss) Validation: ^\d{6}\d{2}\d{2}\d{2}$
     */
    public static final String DURATION_TIME = "durationTime";
    /**
     * Data associated with the alarm, which could include engine-defined and/ or user-defined attributes. This field is user editable and can be set on POST and PUT. Values: Object of name/value pairs
     */
    public static final String DATA = "data";
    /**
     * The eventId of the first event that caused the alarm to be raised.
     */
    public static final String ORIGINAL_EVENT_ID = "originalEventId";
    /**
     * Identifier of the primary resource on which the alarm or event is associated.
     */
    public static final String RESOURCE_ID = "resourceId";
    /**
     * Name of the primary resource (it is device name generally if primary resource is device, primary resource may also be other resources and it's name is returned if this is the case.
     */
    public static final String RESOURCE_NAME = "resourceName";
    /**
     * Identifier of the sub resource on which the alarm or event is associated. Initial values of sub resource id are: Base, IQ
     */
    public static final String SUB_RESOURCE_ID = "subResourceId";
    /**
     * Date and time when the alarm was created; ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ).
     */
    public static final String TIMESTAMP = "timestamp";
    
    /**
     * Alarm Action History properties
     * Action history of the alarm. The history may contain actions such as email sent, ticket created, storage move, etc. The history is cleared when the alarm transitions to a cleared state.
     * Preserved locally within the context of its parent
     */
    public static abstract class AlarmActionHistoryProperties {
        /**
         * Date and time when the alarm action occurred.
         */
        public static final String ACTION_TIME = "actionTime";
        /**
         * Property identifying some action performed on an alarm; like 'ACKNOWLEDGE_ALARM', 'CLEAR_ALARM',  'SEND_SMS', 'SEND_EMAIL'
         */
        public static final String ALARM_ACTION = "alarmAction";
        /**
         * User associated with the alarm action
         */
        public static final String ASSOCIATED_USER = "associatedUser";
        /**
         * The descriptive text related to the action.
         * Alarm action can come from an aggregation of uses. The comment will be localized for the user's locale if the data is persisted as a comment key and comment values. If both are provided, the comment key and 
         * comment value will take precedence.
         */
        public static final String COMMENT = "comment";
        /**
         * Optional localized comment key used to generate the action comment from the comment key and comment values. COMMENT_KEY and COMMENT_PARAMS work in conjunction with each other to generate a description of the alarm 
         * action. Subsequent GET operations will generate localized comment from COMMENT_KEY and COMMENT_PARAMS. COMMENT_KEY and COMMENT_PARAMS take precedent over the COMMENT attribute where there is a mixture of values.
         */
        public static final String COMMENT_KEY = "commentKey";
        /**
         * Optional list of values used in conjunction with the comment key. The comment params represent a list of values persisted for the alarm action comment key. Any changes to the comment key will be 
         * reflected in subsequent GET operations.
         */
        public static final String COMMENT_PARAMS = "commentParams";
        
        /**
         * Protected constructor so this constants holder is not instantiated directly.
         */
        protected AlarmActionHistoryProperties() {
        }    
    }
    
    /**
     * Alarm Transition properties
     * History of the state transitions of the alarm.
     * Preserved locally within the context of its parent
     */
    public static abstract class AlarmTransitionProperties {
        /**
         * State of an alarm (Active or Cleared) represented in an app defined localized text.
         */
        public static final String ALARM_TRANSITION_STATE = "alarmTransitionState";
        /**
         * User that created the alarm transition.
         */
        public static final String CREATED_BY = "createdBy";
        /**
         * The identifier of the event that caused the transition. The identifier refers to the event object contained in the events topic.
         */
        public static final String TRANSITION_EVENT_ID = "transitionEventId";
        /**
         * Date and time when the alarm instance took this state value; ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ). 
         */
        public static final String TRANSITION_TIME = "transitionTime";

        /**
         * Protected constructor so this constants holder is not instantiated directly.
         */
        protected AlarmTransitionProperties() {
        }    
    }    
    
    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmProperties() {
    }    
}
