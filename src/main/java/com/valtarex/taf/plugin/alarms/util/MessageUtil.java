/*
 * Defines the alarm plugin's message keys as string constants and wraps them in Message objects,
 * each pairing a key with optional positional arguments. Keys that need no values get one Message
 * built when the class is initialized, and a static accessor returns that same shared instance on
 * every call. Keys that need values are built by a factory method that creates a new Message on
 * each call, holding the caller's arguments in a new Object array. Callers get Message objects
 * only through these static methods and read them back through getKey and
 * getLocalizationParameters.
 */
package com.valtarex.taf.plugin.alarms.util;

/**
 * A static-only holder: the private constructor below stops instantiation, so every member is
 * reached through the class name.
 */
public class MessageUtil {
    /**
     * Each key string is the literal prefix "taf-plugin-alarm." followed by a dotted path. The
     * constants are public, so code can use a raw key directly as well as through the Message
     * accessors further down. These first fourteen keys, for alarmactionrules, alarmrules and
     * alarms, each have a cached parameterless Message.
     */
    public static final String ALARMACTIONRULES_CREATE = "taf-plugin-alarm.alarmactionrules.create";

    public static final String ALARMACTIONRULES_DELETE = "taf-plugin-alarm.alarmactionrules.delete";

    public static final String ALARMACTIONRULES_READ = "taf-plugin-alarm.alarmactionrules.read";

    public static final String ALARMACTIONRULES_UPDATE = "taf-plugin-alarm.alarmactionrules.update";

    public static final String ALARMRULES_CREATE = "taf-plugin-alarm.alarmrules.create";

    public static final String ALARMRULES_DELETE = "taf-plugin-alarm.alarmrules.delete";

    public static final String ALARMRULES_READ = "taf-plugin-alarm.alarmrules.read";

    public static final String ALARMRULES_UPDATE = "taf-plugin-alarm.alarmrules.update";

    public static final String ALARMS_ADDNOTE = "taf-plugin-alarm.alarms.addnote";

    public static final String ALARMS_CLEAR = "taf-plugin-alarm.alarms.clear";

    public static final String ALARMS_DELETENOTE = "taf-plugin-alarm.alarms.deletenote";

    public static final String ALARMS_GETALARMSWITHNOTIFICATIONRULES =
                               "taf-plugin-alarm.alarms.getalarmswithnotificationrules";

    public static final String ALARMS_READ = "taf-plugin-alarm.alarms.read";

    public static final String ALARMS_UPDATENOTE = "taf-plugin-alarm.alarms.updatenote";

    /**
     * Error keys. Of these, only the different_owner and shutdown.not.installed keys get a cached
     * parameterless Message. Every other error key is wrapped per call by a factory that takes one
     * argument.
     */
    public static final String ERROR_ALARM_ACTION_RULE_ACTIONID_NOT_FOUND =
                               "taf-plugin-alarm.error.alarm.action.rule.actionId.not.found";

    public static final String ERROR_ALARM_ACTION_RULE_ALARMTYPEPROGRAMMATICNAME_NOT_FOUND =
                               "taf-plugin-alarm.error.alarm.action.rule.alarmTypeProgrammaticName.not.found";

    public static final String ERROR_ALARM_ACTION_RULE_DEVICEID_NOT_FOUND =
                               "taf-plugin-alarm.error.alarm.action.rule.deviceId.not.found";

    public static final String ERROR_ALARM_NOTE_DIFFERENT_OWNER =
                               "taf-plugin-alarm.error.alarm.note.different_owner";

    public static final String ERROR_ALARM_NOTE_MISSING =
                               "taf-plugin-alarm.error.alarm.note.missing";

    public static final String ERROR_ALARM_NOTE_REQUIRED_PROPERTY =
                               "taf-plugin-alarm.error.alarm.note.required_property";

    public static final String ERROR_ALARM_RULE_CONDITION_ALARMTYPEPROGRAMMATICNAME_NOT_FOUND =
                               "taf-plugin-alarm.error.alarm.rule.condition.alarmTypeProgrammaticName.not.found";

    public static final String ERROR_ALARM_RULE_CONDITION_RESOURCEID_NOT_FOUND =
                               "taf-plugin-alarm.error.alarm.rule.condition.resourceId.not.found";

    public static final String ERROR_ALARM_SHUTDOWN_NOT_INSTALLED =
                               "taf-plugin-alarm.error.alarm.shutdown.not.installed";

    public static final String ERROR_ALARM_SHUTDOWN_REQUIRED_PROPERTY =
                               "taf-plugin-alarm.error.alarm.shutdown.required_property";

    /**
     * Placeholder keys follow the dotted path of a field on an alarm. The double underscore in
     * names such as ALARM__CREATEDBY comes from the key segment "alarm._createdBy", which itself
     * starts with an underscore. Every placeholder key has a cached parameterless Message.
     */
    public static final String ACTIONPLACEHOLDER_ALARM__CREATEDBY =
                               "taf-plugin-alarm.actionPlaceholder.alarm._createdBy";

    public static final String ACTIONPLACEHOLDER_ALARM__CREATEDDATETIME =
                               "taf-plugin-alarm.actionPlaceholder.alarm._createdDateTime";

    public static final String ACTIONPLACEHOLDER_ALARM_ALARMSEVERITYDISPLAYNAME =
                               "taf-plugin-alarm.actionPlaceholder.alarm.alarmSeverityDisplayName";

    public static final String ACTIONPLACEHOLDER_ALARM_ALARMTYPELONGDESCRIPTION =
                               "taf-plugin-alarm.actionPlaceholder.alarm.alarmTypeLongDescription";

    public static final String ACTIONPLACEHOLDER_ALARM_ALARMTYPESHORTDESCRIPTION =
                               "taf-plugin-alarm.actionPlaceholder.alarm.alarmTypeShortDescription";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_EQUIPMENTSERVICETAG =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.equipmentServiceTag";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_OBWIURL =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.obwiUrl";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRIMARYCATEGORYPROGRAMMATICNAME =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.primaryCategoryProgrammaticName";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MANUFACTURER =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.product.manufacturer";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODEL =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.product.model";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODELQUALIFIER =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.product.modelQualifier";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_PRODUCTLINE =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.product.productLine";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_TYPEIDENTIFIERTAG =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.product.typeIdentifierTag";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_DATA_STATUS_OVERALLSTATUSACTUAL =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.data.status.overallStatusActual";

    public static final String ACTIONPLACEHOLDER_ALARM_DATA_SUBJECTTYPEKEY =
                               "taf-plugin-alarm.actionPlaceholder.alarm.data.subjectTypeKey";

    public static final String ACTIONPLACEHOLDER_ALARM_RESOURCENAME =
                               "taf-plugin-alarm.actionPlaceholder.alarm.resourceName";

    /**
     * History comment keys. The email, SMS, shutdown and cancel-shutdown executed keys are cached
     * and take no arguments. The generic executed, failed-to-cancel, failed-to-execute and
     * attempt-to-cancel keys are wrapped per call with one or two arguments.
     */
    public static final String ALARMACTIONHISTORY_COMMENT_CANCELSHUTDOWN_ACTION_EXECUTED =
                               "taf-plugin-alarm.alarmActionHistory.comment.cancelshutdown_action_executed";

    public static final String ALARMACTIONHISTORY_COMMENT_EMAIL_ACTION_EXECUTED =
                               "taf-plugin-alarm.alarmActionHistory.comment.email_action_executed";

    public static final String ALARMACTIONHISTORY_COMMENT_SHUTDOWN_ACTION_EXECUTED =
                               "taf-plugin-alarm.alarmActionHistory.comment.shutdown_action_executed";

    public static final String ALARMACTIONHISTORY_COMMENT_SMS_ACTION_EXECUTED =
                               "taf-plugin-alarm.alarmActionHistory.comment.sms_action_executed";

    public static final String ALARMACTIONHISTORY_COMMENT_ACTION_EXECUTED =
                               "taf-plugin-alarm.alarmActionHistory.comment.action_executed";

    public static final String ALARMACTIONHISTORY_COMMENT_FAILED_TO_CANCEL_ACTION =
                               "taf-plugin-alarm.alarmActionHistory.comment.failed_to_cancel_action";

    public static final String ALARMACTIONHISTORY_COMMENT_FAILED_TO_EXECUTE_ACTION =
                               "taf-plugin-alarm.alarmActionHistory.comment.failed_to_execute_action";

    public static final String ALARMACTIONHISTORY_COMMENT_ATTEMPT_TO_CANCEL_ACTION =
                               "taf-plugin-alarm.alarmActionHistory.comment.attempt_to_cancel_action";

    /**
     * Private so that no MessageUtil instance is ever made; the class only offers constants and
     * static methods.
     */
    private MessageUtil() {
    }

    /**
     * Carries a key plus its arguments. The fields are neither private nor final, and cached
     * instances are handed to every caller, so a write to key or localizationParameters on a
     * cached instance would change the message for all later callers.
     */
    public static class Message {
        String key;

        /**
         * Stays null on messages built with the one-argument constructor; it is never an empty
         * array. On messages from the factory methods, element order follows the factory's
         * parameter order; for example, failedToExecuteAction("email", "timeout") stores ["email",
         * "timeout"].
         */
        Object[] localizationParameters;

        /**
         * Leaves localizationParameters null. It is used only for the cached, parameterless
         * instances, so readers of those messages must handle a null array.
         */
        private Message(String key) {
            this.key = key;
        }

        /**
         * Stores the array reference as passed. Each caller in this class passes a freshly built
         * array, so no two Message objects share one.
         */
        private Message(String key,
                        Object[] parameter) {
            this.key = key;
            this.localizationParameters = parameter;
        }

        /**
         * Returns the internal array itself, not a copy. Changing an element changes this Message;
         * since each parameterized Message owns its own array, that affects only that one
         * instance.
         */
        public Object[] getLocalizationParameters() {
            return localizationParameters;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Cached instances for parameterless keys, created once during class initialization. The key
     * constants they read are compile-time constants, so declaring these after the nested class
     * has no effect on their values. Keys that take arguments have no cached instance here.
     */
    private static final Message MESSAGE_ALARMACTIONRULES_CREATE = new Message(MessageUtil.ALARMACTIONRULES_CREATE);

    private static final Message MESSAGE_ALARMACTIONRULES_DELETE = new Message(MessageUtil.ALARMACTIONRULES_DELETE);

    private static final Message MESSAGE_ALARMACTIONRULES_READ = new Message(MessageUtil.ALARMACTIONRULES_READ);

    private static final Message MESSAGE_ALARMACTIONRULES_UPDATE = new Message(MessageUtil.ALARMACTIONRULES_UPDATE);

    private static final Message MESSAGE_ALARMRULES_CREATE = new Message(MessageUtil.ALARMRULES_CREATE);

    private static final Message MESSAGE_ALARMRULES_DELETE = new Message(MessageUtil.ALARMRULES_DELETE);

    private static final Message MESSAGE_ALARMRULES_READ = new Message(MessageUtil.ALARMRULES_READ);

    private static final Message MESSAGE_ALARMRULES_UPDATE = new Message(MessageUtil.ALARMRULES_UPDATE);

    private static final Message MESSAGE_ALARMS_ADDNOTE = new Message(MessageUtil.ALARMS_ADDNOTE);

    private static final Message MESSAGE_ALARMS_CLEAR = new Message(MessageUtil.ALARMS_CLEAR);

    private static final Message MESSAGE_ALARMS_DELETENOTE = new Message(MessageUtil.ALARMS_DELETENOTE);

    private static final Message MESSAGE_ALARMS_GETALARMSWITHNOTIFICATIONRULES =
                                 new Message(MessageUtil.ALARMS_GETALARMSWITHNOTIFICATIONRULES);

    private static final Message MESSAGE_ALARMS_READ = new Message(MessageUtil.ALARMS_READ);

    private static final Message MESSAGE_ALARMS_UPDATENOTE = new Message(MessageUtil.ALARMS_UPDATENOTE);

    private static final Message MESSAGE_ERROR_ALARM_NOTE_DIFFERENT_OWNER =
                                 new Message(MessageUtil.ERROR_ALARM_NOTE_DIFFERENT_OWNER);

    private static final Message MESSAGE_ERROR_ALARM_SHUTDOWN_NOT_INSTALLED =
                                 new Message(MessageUtil.ERROR_ALARM_SHUTDOWN_NOT_INSTALLED);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM__CREATEDBY =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM__CREATEDBY);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM__CREATEDDATETIME =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM__CREATEDDATETIME);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMSEVERITYDISPLAYNAME =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_ALARMSEVERITYDISPLAYNAME);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMTYPELONGDESCRIPTION =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_ALARMTYPELONGDESCRIPTION);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMTYPESHORTDESCRIPTION =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_ALARMTYPESHORTDESCRIPTION);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_EQUIPMENTSERVICETAG =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_EQUIPMENTSERVICETAG);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_OBWIURL =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_OBWIURL);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRIMARYCATEGORYPROGRAMMATICNAME =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRIMARYCATEGORYPROGRAMMATICNAME);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MANUFACTURER =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MANUFACTURER);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODEL =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODEL);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODELQUALIFIER =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODELQUALIFIER);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_PRODUCTLINE =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_PRODUCTLINE);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_TYPEIDENTIFIERTAG =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_TYPEIDENTIFIERTAG);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_STATUS_OVERALLSTATUSACTUAL =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_DATA_STATUS_OVERALLSTATUSACTUAL);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_SUBJECTTYPEKEY =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_DATA_SUBJECTTYPEKEY);

    private static final Message MESSAGE_ACTIONPLACEHOLDER_ALARM_RESOURCENAME =
                                 new Message(MessageUtil.ACTIONPLACEHOLDER_ALARM_RESOURCENAME);

    private static final Message MESSAGE_ALARMACTIONHISTORY_COMMENT_CANCELSHUTDOWN_ACTION_EXECUTED =
                                 new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_CANCELSHUTDOWN_ACTION_EXECUTED);

    private static final Message MESSAGE_ALARMACTIONHISTORY_COMMENT_EMAIL_ACTION_EXECUTED =
                                 new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_EMAIL_ACTION_EXECUTED);

    private static final Message MESSAGE_ALARMACTIONHISTORY_COMMENT_SHUTDOWN_ACTION_EXECUTED =
                                 new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_SHUTDOWN_ACTION_EXECUTED);

    private static final Message MESSAGE_ALARMACTIONHISTORY_COMMENT_SMS_ACTION_EXECUTED =
                                 new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_SMS_ACTION_EXECUTED);

    /**
     * Placeholder accessors. Each returns the same cached object on every call, so two calls
     * compare equal by identity and callers share one instance.
     */
    public static final Message actionplaceholderAlarmCreatedby() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM__CREATEDBY;
    }

    public static final Message actionplaceholderAlarmCreateddatetime() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM__CREATEDDATETIME;
    }

    public static final Message actionplaceholderAlarmAlarmseveritydisplayname() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMSEVERITYDISPLAYNAME;
    }

    public static final Message actionplaceholderAlarmAlarmtypelongdescription() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMTYPELONGDESCRIPTION;
    }

    public static final Message actionplaceholderAlarmAlarmtypeshortdescription() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_ALARMTYPESHORTDESCRIPTION;
    }

    public static final Message actionplaceholderAlarmDataDataEquipmentservicetag() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_EQUIPMENTSERVICETAG;
    }

    public static final Message actionplaceholderAlarmDataDataObwiurl() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_OBWIURL;
    }

    public static final Message actionplaceholderAlarmDataDataPrimarycategoryprogrammaticname() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRIMARYCATEGORYPROGRAMMATICNAME;
    }

    public static final Message actionplaceholderAlarmDataDataProductManufacturer() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MANUFACTURER;
    }

    public static final Message actionplaceholderAlarmDataDataProductModel() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODEL;
    }

    public static final Message actionplaceholderAlarmDataDataProductModelqualifier() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_MODELQUALIFIER;
    }

    public static final Message actionplaceholderAlarmDataDataProductProductline() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_PRODUCTLINE;
    }

    public static final Message actionplaceholderAlarmDataDataProductTypeidentifiertag() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_PRODUCT_TYPEIDENTIFIERTAG;
    }

    public static final Message actionplaceholderAlarmDataDataStatusOverallstatusactual() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_DATA_STATUS_OVERALLSTATUSACTUAL;
    }

    public static final Message actionplaceholderAlarmDataSubjecttypekey() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_DATA_SUBJECTTYPEKEY;
    }

    public static final Message actionplaceholderAlarmResourcename() {
        return MESSAGE_ACTIONPLACEHOLDER_ALARM_RESOURCENAME;
    }

    /**
     * Accessors for the rule and alarm operation keys, again returning shared cached instances
     * with a null argument array.
     */
    public static final Message alarmactionrulesCreate() {
        return MESSAGE_ALARMACTIONRULES_CREATE;
    }

    public static final Message alarmactionrulesDelete() {
        return MESSAGE_ALARMACTIONRULES_DELETE;
    }

    public static final Message alarmactionrulesRead() {
        return MESSAGE_ALARMACTIONRULES_READ;
    }

    public static final Message alarmactionrulesUpdate() {
        return MESSAGE_ALARMACTIONRULES_UPDATE;
    }

    public static final Message alarmrulesCreate() {
        return MESSAGE_ALARMRULES_CREATE;
    }

    public static final Message alarmrulesDelete() {
        return MESSAGE_ALARMRULES_DELETE;
    }

    public static final Message alarmrulesRead() {
        return MESSAGE_ALARMRULES_READ;
    }

    public static final Message alarmrulesUpdate() {
        return MESSAGE_ALARMRULES_UPDATE;
    }

    public static final Message alarmsAddnote() {
        return MESSAGE_ALARMS_ADDNOTE;
    }

    public static final Message alarmsClear() {
        return MESSAGE_ALARMS_CLEAR;
    }

    public static final Message alarmsDeletenote() {
        return MESSAGE_ALARMS_DELETENOTE;
    }

    public static final Message alarmsGetalarmswithnotificationrules() {
        return MESSAGE_ALARMS_GETALARMSWITHNOTIFICATIONRULES;
    }

    public static final Message alarmsRead() {
        return MESSAGE_ALARMS_READ;
    }

    public static final Message alarmsUpdatenote() {
        return MESSAGE_ALARMS_UPDATENOTE;
    }

    /**
     * Builds a new Message on each call with a one-element argument array. For example,
     * errorAlarmActionRuleActionidNotFound(42) yields key
     * "taf-plugin-alarm.error.alarm.action.rule.actionId.not.found" with arguments [42]. A null
     * argument gives the array [null], not a null array.
     */
    public static final Message errorAlarmActionRuleActionidNotFound(Object actionid) {
        return new Message(MessageUtil.ERROR_ALARM_ACTION_RULE_ACTIONID_NOT_FOUND, new Object[] { actionid });
    }

    /**
     * Same pattern as above: one argument, wrapped in a new single-element array under the
     * action-rule alarm-type key.
     */
    public static final Message errorAlarmActionRuleAlarmtypeprogrammaticnameNotFound(Object alarmTypeProgrammaticName) {
        return new Message(MessageUtil.ERROR_ALARM_ACTION_RULE_ALARMTYPEPROGRAMMATICNAME_NOT_FOUND,
                           new Object[] { alarmTypeProgrammaticName });
    }

    /**
     * One-argument factory for the action-rule device key; the argument is stored unchanged at
     * index 0.
     */
    public static final Message errorAlarmActionRuleDeviceidNotFound(Object deviceid) {
        return new Message(MessageUtil.ERROR_ALARM_ACTION_RULE_DEVICEID_NOT_FOUND, new Object[] { deviceid });
    }

    /**
     * Takes no argument, unlike the note-missing and required-property errors below, so it returns
     * the shared cached instance.
     */
    public static final Message errorAlarmNoteDifferentOwner() {
        return MESSAGE_ERROR_ALARM_NOTE_DIFFERENT_OWNER;
    }

    /**
     * The note id becomes index 0 of a new array on each call, so two calls with the same id still
     * give distinct Message objects.
     */
    public static final Message errorAlarmNoteMissing(Object alarmnoteid) {
        return new Message(MessageUtil.ERROR_ALARM_NOTE_MISSING, new Object[] { alarmnoteid });
    }

    /**
     * Wraps the property argument as index 0; the shutdown required-property factory further down
     * follows the same shape under its own key.
     */
    public static final Message errorAlarmNoteRequiredProperty(Object property) {
        return new Message(MessageUtil.ERROR_ALARM_NOTE_REQUIRED_PROPERTY, new Object[] { property });
    }

    /**
     * Declared over two lines only because of the method name's length; the behaviour matches the
     * other one-argument factories.
     */
    public static final Message
            errorAlarmRuleConditionAlarmtypeprogrammaticnameNotFound(Object alarmTypeProgrammaticName) {
        return new Message(MessageUtil.ERROR_ALARM_RULE_CONDITION_ALARMTYPEPROGRAMMATICNAME_NOT_FOUND,
                           new Object[] { alarmTypeProgrammaticName });
    }

    /**
     * One-argument factory for the rule-condition resource key; the argument is stored as index 0
     * of a new array.
     */
    public static final Message errorAlarmRuleConditionResourceidNotFound(Object resourceid) {
        return new Message(MessageUtil.ERROR_ALARM_RULE_CONDITION_RESOURCEID_NOT_FOUND, new Object[] { resourceid });
    }

    /**
     * Returns the cached not-installed error with no arguments, while the shutdown
     * required-property error just below is built per call with one argument.
     */
    public static final Message errorAlarmShutdownNotInstalled() {
        return MESSAGE_ERROR_ALARM_SHUTDOWN_NOT_INSTALLED;
    }

    /**
     * Wraps the missing property argument at index 0 of a fresh array, under the shutdown
     * required-property key.
     */
    public static final Message errorAlarmShutdownRequiredProperty(Object property) {
        return new Message(MessageUtil.ERROR_ALARM_SHUTDOWN_REQUIRED_PROPERTY, new Object[] { property });
    }

    /**
     * The four action-specific executed comments below take no arguments and return shared cached
     * instances with a null argument array.
     */
    public static final Message alarmactionhistoryCommentCancelshutdownActionExecuted() {
        return MESSAGE_ALARMACTIONHISTORY_COMMENT_CANCELSHUTDOWN_ACTION_EXECUTED;
    }

    public static final Message alarmactionhistoryCommentEmailActionExecuted() {
        return MESSAGE_ALARMACTIONHISTORY_COMMENT_EMAIL_ACTION_EXECUTED;
    }

    public static final Message alarmactionhistoryCommentShutdownActionExecuted() {
        return MESSAGE_ALARMACTIONHISTORY_COMMENT_SHUTDOWN_ACTION_EXECUTED;
    }

    public static final Message alarmactionhistoryCommentSmsActionExecuted() {
        return MESSAGE_ALARMACTIONHISTORY_COMMENT_SMS_ACTION_EXECUTED;
    }

    /**
     * Generic executed comment that names the action through its single argument, while the email,
     * SMS, shutdown and cancel-shutdown variants above carry their action in the key and take no
     * argument.
     */
    public static final Message alarmactionhistoryCommentActionExecuted(Object actionName) {
        return new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_ACTION_EXECUTED, new Object[] { actionName });
    }

    /**
     * Produces a two-element array in fixed order, actionName at index 0 and exceptionMessage at
     * index 1. That position is the only link between an argument and its slot, so passing them in
     * the other order swaps them in the result.
     */
    public static final Message alarmactionhistoryCommentFailedToCancelAction(Object actionName, Object exceptionMessage) {
        return new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_FAILED_TO_CANCEL_ACTION,
                           new Object[] { actionName, exceptionMessage });
    }

    /**
     * Same two-element layout as the failed-to-cancel factory above, actionName then
     * exceptionMessage, but under the failed-to-execute key.
     */
    public static final Message alarmactionhistoryCommentFailedToExecuteAction(Object actionName,
                                                                               Object exceptionMessage) {
        return new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_FAILED_TO_EXECUTE_ACTION,
                           new Object[] { actionName, exceptionMessage });
    }

    /**
     * One-argument counterpart of the failed-to-cancel comment: only the action name is stored, at
     * index 0 of a new array.
     */
    public static final Message alarmactionhistoryCommentAttemptToCancelAction(Object actionName) {
        return new Message(MessageUtil.ALARMACTIONHISTORY_COMMENT_ATTEMPT_TO_CANCEL_ACTION,
                           new Object[] { actionName });
    }

}
