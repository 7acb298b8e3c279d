/*
 * Holds the shared string and integer keys of the alarms plugin: the plugin id, topic and
 * domain-service names, JSON field names, alarm states and types, registry keys, and HTTP details.
 * Several constants share a value under different names, so changing one value does not change the
 * others.
 */
package com.valtarex.taf.plugin.alarms.util;

public final class Constants {
    /**
     * Plugin identifier string.
     */
    public static final String PLUGIN_ID = "taf-plugin-alarm";

    /**
     * Topic names, followed by keys used when describing topics and shutdown-manager alarm fields.
     */
    public static final String TOPIC_ALARM_TOPIC = "AlarmTopic";
    public static final String TOPIC_ALARM_STATE_CHANGE_TOPIC = "AlarmStateChangeTopic";
    public static final String SERVICE_SCHEDULED_JOBS = "scheduledjobs";
    public static final String TOPIC_PUBLISH_ACTION = "publish";
    public static final String TOPIC_NAME = "name";
    public static final String TOPIC_OWNER = "owner";
    public static final String SHUTDOWN_MANAGER_ALARM_ID_FIELD = "alarmId";
    public static final String SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD = "alarmProgrammaticName";

    /**
     * ACTION_PARAMETER_ACTION_ID_FIELD and ACTION_ID below both hold "actionId".
     */
    public static final String ACTION_PARAMETER_ACTION_ID_FIELD = "actionId";
    public static final String ACTION_PARAMETER_ALARM_ACTION_RULE_ID_FIELD = "alarmActionRuleId";
    public static final String ACTION_PARAMETER_CANCELABLE_FIELD = "cancelable";
    public static final String ACTION_CONTEXT_ALARM_FIELD = "alarm";

    /**
     * Domain-service names, as passed to DomainServiceFactory.get elsewhere.
     */
    public static final String SERVICE_DEVICES = "devices";
    public static final String SERVICE_ALARM_RULES = "alarmrules";
    public static final String SERVICE_TOPICS = "topics";
    /**
     * Same value as ALARMS_SERVICE in AlarmsFuzzyQuery; both name the alarms service.
     */
    public static final String SERVICE_ALARMS = "alarms";
    public static final String SERVICE_ALARM_TYPES = "alarmtypes";
    public static final String SERVICE_EVENT_SEVERITIES = "eventseverities";
    public static final String SERVICE_ASSETS = "assets";
    public static final String SERVICE_ACTIONS = "actions";
    public static final String SERVICE_ACTIONSETS = "actionsets";
    /**
     * CapabilityUtil looks up this service for its capability check.
     */
    public static final String SERVICE_CAPABILITIES = "capabilities";
    public static final String ACTION_NAME_FIELD = "name";

    public static final String SERVICE_CONFIGURATION_INSTANCES = "configurationinstances";

    public static final String OVERRIDE_DISPLAY_NAME = "overrideDisplayName";
    public static final String ENGLISH_NAME = "englishName";
    public static final String DISPLAY_NAME = "displayName";
    public static final String COMPONENT_IDENTIFIER = "componentIdentifier";
    public static final String BASE_COMPONENT = "Base";
    public static final String EVENT_CATEGORY_DEVICE = "Device";

    /**
     * These event-type values and the alarm states below are compared as exact strings, and
     * "Active" appears in both groups.
     */
    public static final String EVENT_TYPE_CONDITION_ACTIVE = "Active";
    public static final String EVENT_TYPE_CONDITION_CLEAR = "Clear";

    /**
     * Alarm state values. ALARM_STATE_SUPRESSED keeps this exact spelling, so any match against it
     * must use the same string.
     */
    public static final String ALARM_STATE_ACTIVE = "Active";
    public static final String ALARM_STATE_CLEARED = "Cleared";
    public static final String ALARM_STATE_SUPRESSED = "Supressed";

    /**
     * Acknowledgement type values.
     */
    public static final String ACKNOWLEDGEMENT_TYPE_AUTO = "Auto";
    public static final String ACKNOWLEDGEMENT_TYPE_NORMAL = "Normal";
    public static final String ACKNOWLEDGEMENT_TYPE_EMAIL = "Email";
    public static final String ACKNOWLEDGEMENT_TYPE_SMS = "SMS";

    /**
     * "alarmType" is also written literally in HandlerHelper's programmaticName-and-classification
     * filter.
     */
    public static final String DATA_DICTIONARY_TERM_ALARM_CLASSIFICATION = "alarmType";
    public static final String DATA_DICTIONARY_TERM_EVENT_SEVERITY_CLASSIFICATION = "eventSeverity";
    public static final String DEVICE_ID_QUERY = "deviceId";

    /**
     * Same value as DEVICE_ID_QUERY.
     */
    public static final String DEVICE_ID_CLEANUP = "deviceId";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String ALARM_ACTION_LISTENER = "alarmActionListener";
    public static final String TARGET = "target";
    public static final String MESSAGE = "message";
    public static final String NOTIFICATION_TYPE = "notificationType";
    /**
     * EMAIL_NOTIFICATION_TYPE and MESSAGE_EMAIL_FIELD are both "email", and USER_PHONE_MOBILE_TYPE
     * later shares "mobile" with MESSAGE_SMS_MOBILE_FIELD.
     */
    public static final String EMAIL_NOTIFICATION_TYPE = "email";
    public static final String SMS_NOTIFICATION_TYPE = "sms";
    public static final String MESSAGE_TO_FIELD = "to";
    public static final String MESSAGE_SMS_MOBILE_FIELD = "mobile";
    public static final String MESSAGE_EMAIL_FIELD = "email";

    /**
     * Tenant path and field names. TENANT carries a leading underscore, unlike the others.
     */
    public static final String TENANT_PATH = "tenants";
    public static final String TENANT_TOP = "top";
    public static final String TENANT_PARENT_ID = "parentId";
    public static final String TENANT = "_tenant";

    public static final String ADMIN = "admin";
    public static final String USER_PROGRAMMATIC_NAME = "programmaticName";

    /**
     * Field names inside a user's contact information. The phone and email value fields are both
     * "value".
     */
    public static final String USER_PHONE_FIELD = "phones";
    public static final String USER_EMAIL_FIELD = "emails";
    public static final String USER_CONTACT_INFORMATION_FIELD = "contactInformation";
    public static final String USER_PHONE_MOBILE_TYPE = "mobile";
    public static final String USER_PHONE_TYPE_FIELD = "type";
    public static final String USER_PHONE_SMS_ENABLED_FIELD = "smsNotification";
    public static final String USER_EMAIL_NOTIFICATION_ENABLED_FIELD = "receiveNotification";
    public static final String USER_PHONE_VALUE_FIELD = "value";
    public static final String USER_EMAIL_VALUE_FIELD = "value";

    public static final String USERS = "users";

    /**
     * Registry service name and the field names of a registry entry.
     */
    public static final String REGISTRY_SERVICE = "registry";
    public static final String REGISTRY_CATEGORY = "category";
    public static final String REGISTRY_KEY = "key";
    public static final String REGISTRY_ENTRY_VALUE = "entryValue";
    public static final String EMAIL_FROM = "from";
    public static final String EMAIL_REPLYTO = "replyTo";



    /**
     * Category and dotted keys for the mail sender and reply-to settings.
     */
    public static final String REGISTRY_GLOBALS_CATEGORY = "Globals";
    public static final String REGISTRY_KEY_TAF_MAIL_FROM = "taf.mail.from";
    public static final String REGISTRY_KEY_TAF_MAIL_REPLYTO = "taf.mail.replyTo";

    public static final String ACTIONS_PERSISTED = "actionspersisted";
    public static final String CONTEXT_ID = "contextId";
    public static final String ACTION_ID = "actionId";

    public static final String PRIMARY_CATEGORY_PROGRAMMATIC_NAME = "primaryCategoryProgrammaticName";

    /**
     * Factory names for API keys and service users.
     */
    public static final String APIKEY_FACTORY = "apikey";
    public static final String SERVICE_USER_FACTORY = "serviceuser";

    public static final String CALLBACK_ADDRESS = "callbackAddress";
    public static final String THIRD_SECRET = "thirdSecret";
    /**
     * The name of the HTTP Authorization header.
     */
    public static final String AUTHORIZATION = "Authorization";
    public static final String HTTPS = "https";
    public static final String HTTP = "http";
    /**
     * Default ports in string form. The int pair below must be kept equal to these.
     */
    public static final String HTTPS_PORT = "443";
    public static final String HTTP_PORT = "80";
    public static final int HTTP_PORT_INT = 80;
    public static final int HTTPS_PORT_INT = 443;

    /**
     * Relative paths with no leading slash, so whoever joins them to a base address supplies the
     * separator.
     */
    public static final String API_ALARMS = "api/alarms";
    public static final String API_ALARMS_CLEAR = "api/alarmsclear";
    /**
     * The trailing space lets a token be appended directly, giving "Bearer <token>" per the HTTP
     * Bearer scheme.
     */
    public static final String VM_TOKEN_START = "Bearer ";

    public static final String API_ID = "apiId";
    public static final String API_KEY = "apiKey";

    public static final String PUSH_RECORDS_THIRD = "pushrecordsthird";

    /**
     * Status labels.
     */
    public static final String FAILED = "Failed";

    public static final String SUCCESS = "Success";

    /**
     * The class is final with a private constructor, so it is never instantiated and holds only
     * constants.
     */
    private Constants() {
    }
}
