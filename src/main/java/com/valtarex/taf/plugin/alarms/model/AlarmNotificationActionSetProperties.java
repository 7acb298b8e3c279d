/*
 * Collects the attribute names, default texts and dotted keys for the default alarm notification
 * action set.
 */
package com.valtarex.taf.plugin.alarms.model;

/**
 * Abstract with a protected constructor, so it serves only as a holder of static fields.
 */
public abstract class AlarmNotificationActionSetProperties {
    public static final String ACTIONS = "actions";    
    public static final String ACTIONSETS = "actionsets";
    public static final String COMMAND_ACTIONS = "commandactions";
    public static final String ATTR_NAME = "name";
    public static final String DEFAULT_EMAIL_ACTION = "Default Email Action";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_EXECUTE_SEQ = "executeSequentially";
    public static final String ATTR_CONTINUE_FAIL = "continueAfterFailure";
    /**
     * ATTR_ACTIONS and ACTIONS hold the same string.
     */
    public static final String ATTR_ACTIONS = "actions";
    public static final String DEFAULT_EMAIL_ACTION_NAME_KEY = "taf-data-application-defaults.actionType.send_email.name";
    public static final String DEFAULT_ALARM_ACTION_SET_NAME_KEY = "taf-plugin-alarm.actionType.defaultalarmnotificationset.name";
    public static final String DEFAULT_ALARM_NOTIFICATION_SET_DESCRIPTION_KEY = "taf-plugin-alarm.actionType.defaultalarmnotificationset.description";    
    /**
     * The name and description defaults share the same text.
     */
    public static final String VAL_ACTION_SET_NOTIFICATION_NAME = "Default Alarm Notification Action Set";
    public static final String VAL_ACTION_SET_NOTIFICATION_DESC = "Default Alarm Notification Action Set";
    public static final String ATTR_DEVICE_ID = "deviceId";
    /**
     * Same string as ALARM_RULES in AlarmActionSetRuleProperties.
     */
    public static final String ALARM_RULES_PATH = "alarmrules";
    protected AlarmNotificationActionSetProperties(){

    }
    
    /**
     * Holds the key for a missing device id; the private constructor keeps it from being
     * instantiated outside this class.
     */
    public static class Resources {
        public static final String ALARM_DEVICE_ID_MISSING = "taf-plugin-alarm.missing.deviceId.exception";
        
        private Resources() {
        }
    }
}
