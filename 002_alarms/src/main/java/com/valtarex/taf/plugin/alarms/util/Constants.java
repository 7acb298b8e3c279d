package com.valtarex.taf.plugin.alarms.util;

/**
 * Holder for the string and port values shared across the alarm plugin; final with a private
 * constructor, so it can be neither subclassed nor instantiated.
 */
public final class Constants {
    private Constants() {

    }

    public static final String PLUGIN_ID = "taf-plugin-alarm";
    public static final String TOPIC_ALARM_TOPIC = "AlarmTopic";
    public static final String TOPIC_ALARM_STATE_CHANGE_TOPIC = "AlarmStateChangeTopic";
    public static final String SERVICE_SCHEDULED_JOBS = "scheduledjobs";
    public static final String TOPIC_PUBLISH_ACTION = "publish";
    public static final String TOPIC_NAME = "name";
    public static final String TOPIC_OWNER = "owner";
    public static final String SHUTDOWN_MANAGER_ALARM_ID_FIELD = "alarmId";
    public static final String SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD = "alarmProgrammaticName";
    public static final String ACTION_PARAMETER_ACTION_ID_FIELD = "actionId";
    public static final String ACTION_PARAMETER_ALARM_ACTION_RULE_ID_FIELD = "alarmActionRuleId";
    public static final String ACTION_PARAMETER_CANCELABLE_FIELD = "cancelable";
    public static final String ACTION_CONTEXT_ALARM_FIELD = "alarm";
    public static final String SERVICE_DEVICES = "devices";
    public static final String SERVICE_ALARM_RULES = "alarmrules";
    public static final String SERVICE_TOPICS = "topics";
    public static final String SERVICE_ALARMS = "alarms";
    public static final String SERVICE_ALARM_TYPES = "alarmtypes";
    public static final String SERVICE_EVENT_SEVERITIES= "eventseverities";
    public static final String SERVICE_ASSETS = "assets";
    public static final String SERVICE_ACTIONS = "actions";
    public static final String SERVICE_ACTIONSETS = "actionsets";
    public static final String SERVICE_CAPABILITIES = "capabilities";
    /**
     * Shares the value "name" with TOPIC_NAME, so either constant gives the same key.
     */
    public static final String ACTION_NAME_FIELD = "name";
    public static final String SERVICE_CONFIGURATION_INSTANCES = "configurationinstances";
    public static final String OVERRIDE_DISPLAY_NAME = "overrideDisplayName";
    public static final String ENGLISH_NAME = "englishName";
    public static final String DISPLAY_NAME = "displayName";
    public static final String COMPONENT_IDENTIFIER = "componentIdentifier";
    public static final String BASE_COMPONENT = "Base";
    public static final String EVENT_CATEGORY_DEVICE = "Device";
    public static final String EVENT_TYPE_CONDITION_ACTIVE = "Active";
    public static final String EVENT_TYPE_CONDITION_CLEAR = "Clear";
    /**
     * Shares the value "Active" with EVENT_TYPE_CONDITION_ACTIVE, so a string comparison cannot
     * tell an alarm state from an event type; the caller has to know which of the two it holds.
     */
    public static final String ALARM_STATE_ACTIVE = "Active";
    public static final String ALARM_STATE_CLEARED = "Cleared";
    /**
     * The spelling "Supressed" is part of the value; any stored or compared state string has to
     * match it exactly, so correcting it here alone would break those matches.
     */
    public static final String ALARM_STATE_SUPRESSED = "Supressed";
    public static final String ACKNOWLEDGEMENT_TYPE_AUTO = "Auto";
    public static final String ACKNOWLEDGEMENT_TYPE_NORMAL = "Normal";
    public static final String ACKNOWLEDGEMENT_TYPE_EMAIL = "Email";
    public static final String ACKNOWLEDGEMENT_TYPE_SMS = "SMS";
    public static final String DATA_DICTIONARY_TERM_ALARM_CLASSIFICATION = "alarmType";
    public static final String DATA_DICTIONARY_TERM_EVENT_SEVERITY_CLASSIFICATION = "eventSeverity";

    public static final String DEVICE_ID_QUERY = "deviceId";
    /**
     * Same value as DEVICE_ID_QUERY; the two are kept separate, so changing one does not change
     * the other.
     */
    public static final String DEVICE_ID_CLEANUP = "deviceId";

    public static final String PARAMETER_DATA = "parameterData";
    public static final String ALARM_ACTION_LISTENER = "alarmActionListener";
    public static final String TARGET = "target";
    public static final String MESSAGE = "message";
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String EMAIL_NOTIFICATION_TYPE = "email";
    public static final String SMS_NOTIFICATION_TYPE = "sms";
    public static final String MESSAGE_TO_FIELD = "to";
    public static final String MESSAGE_SMS_MOBILE_FIELD = "mobile";
    public static final String MESSAGE_EMAIL_FIELD = "email";

    public static final String TENANT_PATH = "tenants";
    public static final String TENANT_TOP = "top";
    public static final String TENANT_PARENT_ID = "parentId";
    public static final String TENANT = "_tenant";

    public static final String ADMIN = "admin";

    public static final String USER_PROGRAMMATIC_NAME = "programmaticName";
    public static final String USER_PHONE_FIELD = "phones";
    public static final String USER_EMAIL_FIELD = "emails";
    public static final String USER_CONTACT_INFORMATION_FIELD = "contactInformation";
    public static final String USER_PHONE_MOBILE_TYPE = "mobile";
    public static final String USER_PHONE_TYPE_FIELD = "type";
    public static final String USER_PHONE_SMS_ENABLED_FIELD = "smsNotification";
    public static final String USER_EMAIL_NOTIFICATION_ENABLED_FIELD = "receiveNotification";
    public static final String USER_PHONE_VALUE_FIELD = "value";
    /**
     * Both the phone and email entries keep their number or address under the same key, "value".
     */
    public static final String USER_EMAIL_VALUE_FIELD = "value";

    public static final String USERS = "users";

    public static final String REGISTRY_SERVICE = "registry";
    public static final String REGISTRY_CATEGORY = "category";
    public static final String REGISTRY_KEY = "key";
    public static final String REGISTRY_ENTRY_VALUE = "entryValue";
    public static final String EMAIL_FROM = "from";
    public static final String EMAIL_REPLYTO = "replyTo";

    public static final String REGISTRY_GLOBALS_CATEGORY = "Globals";
    /**
     * Registry keys read under REGISTRY_GLOBALS_CATEGORY; a key and its category have to be used
     * together to find the entry.
     */
    public static final String REGISTRY_KEY_TAF_MAIL_FROM = "taf.mail.from";
    public static final String REGISTRY_KEY_TAF_MAIL_REPLYTO = "taf.mail.replyTo";

    public static final String ACTIONS_PERSISTED = "actionspersisted";
    public static final String CONTEXT_ID = "contextId";
    public static final String ACTION_ID = "actionId";

    public static final String PRIMARY_CATEGORY_PROGRAMMATIC_NAME = "primaryCategoryProgrammaticName";

    public static final String APIKEY_FACTORY = "apikey";
    public static final String SERVICE_USER_FACTORY = "serviceuser";

    public static final String CALLBACK_ADDRESS = "callbackAddress";
    public static final String THIRD_SECRET = "thirdSecret";
    public static final String AUTHORIZATION = "Authorization";
    public static final String HTTPS = "https";
    public static final String HTTP = "http";
    /**
     * String and int forms of the same ports; they are not derived from one another, so a change
     * to one pair has to be made to the other (HTTPS_PORT "443" with HTTPS_PORT_INT 443, HTTP_PORT
     * "80" with HTTP_PORT_INT 80).
     */
    public static final String HTTPS_PORT = "443";
    public static final String HTTP_PORT = "80";
    public static final int HTTP_PORT_INT = 80;
    public static final int HTTPS_PORT_INT = 443;

    /**
     * Relative paths with no leading slash; a caller that builds a full address has to supply the
     * separator itself.
     */
    public static final String API_ALARMS = "api/alarms";
    public static final String API_ALARMS_CLEAR = "api/alarmsclear";
    /**
     * Ends with a space, so appending the token directly gives the header value, e.g. "Bearer " +
     * "abc" becomes "Bearer abc"; removing the space joins the two.
     */
    public static final String VM_TOKEN_START = "Bearer ";

    public static final String API_ID = "apiId";
    public static final String API_KEY = "apiKey";

    public static final String PUSH_RECORDS_THIRD = "pushrecordsthird";

    public static final String FAILED = "Failed";

    public static final String SUCCESS = "Success";
}
