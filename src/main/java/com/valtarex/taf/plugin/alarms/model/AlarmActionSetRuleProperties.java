/*
 * Holds the string constants for default alarm notification rules. ATTR_ names are attribute keys
 * and VAL_ names are default values, alongside lowercase plural names such as actionsets and
 * alarmactionrules. Nothing here is computed, and callers read the fields directly.
 */
package com.valtarex.taf.plugin.alarms.model;

/**
 * Public, but its only constructor is protected, so instances come only from subclasses or this
 * package.
 */
public class AlarmActionSetRuleProperties {
    
    /**
     * Default name value for email notification action rule
     */
    public static final String VAL_NAME = "Default Alarm Notification for all alarms";
    public static final String ATT_COMMENT = "comment";
    
    /**
     * Default comment value for email notification action rule
     */
    public static final String VAL_COMMENT = "This is a default Alarm Email Notification action rule for all alarms";
    public static final String ATTR_CONDITION = "condition";
    public static final String ATTR_ALARMSTATE = "alarmState";
    public static final String VAL_ALARM_STATE = "Active";   
    public static final String ATTR_ALARM_PROG_NAME = "alarmTypeProgrammaticName";
    public static final String CONFIGURATION_INSTANCE_ID = "configurationInstanceId";
    public static final String ATTR_ALARM_PROGNAMES = "alarmProgrammaticNames";
    public static final String ATTR_ANY = "any";
    public static final String ATTR_SPECIFIC = "specific";
    public static final String ATTR_RES_ID = "resourceId";
    public static final String ATTR_ALARM_SEVERITY = "alarmSeverity";
    public static final String ATTR_ACTION = "action";
    /**
     * VAL_ACTION has the same text as ATTR_ACTION, and VAL_ACTIONID the same as ATTR_ACTIONID, so
     * using one in place of the other gives the same string.
     */
    public static final String VAL_ACTION = "action";   
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_PARAMS = "parameters";
    public static final String ATTR_KEY = "key";
    public static final String ATTR_VALUE = "value";
    public static final String VAL_ACTIONID = "actionId"; 
    public static final String VAL_ALM_ACTIONID = "alarmActionRuleId";
    public static final String ACTIONS = "actions";
    /**
     * ACTIONS, ACTIONSETS and COMMAND_ACTIONS repeat strings also declared in
     * AlarmNotificationActionSetProperties, so changing one copy leaves the other as it was.
     */
    public static final String ACTIONSETS = "actionsets";
    public static final String COMMAND_ACTIONS = "commandactions";
    public static final String ALARM_RULES = "alarmrules";
    public static final String ALARM_ACTION_RULES = "alarmactionrules";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_ACTIONID = "actionId";
    public static final String ATTR_DEVICEIDS = "deviceIds";
    public static final String ATTR_ENABLED = "enabled";
    /**
     * The two _KEY constants are dotted names under the taf-plugin-alarm prefix; nothing in this
     * class ties them to the plain-text VAL_ names below.
     */
    public static final String DEFAULT_ALARM_RULE_NAME_KEY = "taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.name";
    public static final String DEFAULT_ALARM_RULE_DESCRIPTION_KEY = "taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.description";
    public static final String VAL_ACTIONRULE_NOTIFICATION_NAME = "Default Alarm Notification Rule";
    public static final String VAL_COMMENT_NOTIFICATION = "Default Alarm Notification rule";
    /**
     * Holds the double-brace text literally; no code in this class replaces it.
     */
    public static final String VAL_ACTIONRULE_DEVICEIDS = "{{deviceId}}";
    public static final String VAL_ALARM_LOW_BAT = "alm_bat_low";
    public static final String VAL_ALARM_ON_BAT = "l_alm_sys_loadOnBat";
    public static final String ATTR_COMMAND_PROG_NAMES = "commandProgrammaticNames";
    public static final String SMS_COMMAND_PROG_NAME = "tafSendSMS";
    public static final String EMAIL_COMMAND_PROG_NAME = "tafSendEmail";    
    public static final String ATTR_PROG_NAME = "programmaticName";   
    public static final String PRODUCT_MAPPINGS = "productmonitoringmappings";
    public static final String ACTION_ALARM_TYPES = "getupsalarmtypes";
    
    protected AlarmActionSetRuleProperties() {

    }
}
