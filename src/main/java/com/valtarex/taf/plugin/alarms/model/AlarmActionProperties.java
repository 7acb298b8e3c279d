package com.valtarex.taf.plugin.alarms.model;

/**
 * AlarmAction properties. An alarm action represents an action to be taken based on some actionable event. An action may consist of short-circuiting the current action plan associated with the event, sending an SMS message
 * or an email, invoking a command, etc. The alarm action contains the information to perform a particular action.
 * 
 *
 */
public abstract class AlarmActionProperties {

    /**
     * The name of the resource that will be saved to the G2 resource manager. Values: AlarmAction
     */
    public static final String ENTITY_NAME = "AlarmAction";
    /**
     * Programmatic name of the action. This attribute is set automatically and ignored on POST and PUT.
     */
    public static final String ACTION_PROGRAMMATIC_NAME = "actionProgrammaticName";
    /**
     * Type of the alarm action. 
     * Values - CommandAlarmAction, EmailAlarmAction, SMSAlarmAction 
     */
    public static final String ACTION_TYPE = "actionType";
    /**
     * Comment associated with this AlarmAction. This field is user editable and can be set on POST or PUT.
     */
    public static final String COMMENT = "comment";
    /**
     * Data that identifies which action should be taken. For action type of "SMS" or "EMAIL", specificAction will be a specific type of SMS or EmailActionDefinition. For action type of "Command" specificAction will be an
     * Object of name/value pairs, which is used when the execution framework attempts to invoke a specific command.
     */
    public static final String SPECIFIC_ACTION = "specificAction";

    /**
     * Data that identifies which email addresses should receive the alerting type. 
     */
    public static abstract class EmailActionDefinitionProperties {
        /**
         * List of user names that will be blind carbon copied with the email. 
         * Values: [string] 
         * Validation: The string must match the pattern:  ^[a-zA-Z_0-9-+\\.]+@[a-zA-Z_0-9-+]+\\.[a-zA-Z_]+$
         */
        public static final String BCC_USER_NAMES = "bccUserNames";
        /**
         * Body text of the email message.
         * Values: string<br>
         * Maximum length: 250
         */
        public static final String BODY_TEXT = "bodyText";
        /**
         * Subject text of the email message.
         * Values: string<br>
         * Maximum length: 78
         */
        public static final String SUBJECT_TEST = "subjectTest";
        /**
         * List of user names that will receive an email message. 
         * Values: [string] 
         * Validation: The string must match the pattern: ^[a-zA-Z_0-9-+\\.]+@[a-zA-Z_0-9-+]+\\.[a-zA-Z_]+$
         */
        public static final String USER_NAMES = "userNames"; 

        /**
         * Protected constructor so this constants holder is not instantiated directly.
         */
        protected EmailActionDefinitionProperties() {
        }    
    }
    
    /**
     * Data that identifies which SMS user or group should receive the alerting type.
     */
    public static abstract class SMSActionDefinitionProperties {
        /**
         * Body text of the message text. 
         * Values: string 
         * Maximum length: 78 
         */
        public static final String MESSAGE_TEXT = "messageText";
        /**
         * List of user names and/or group names that will receive an SMS message. 
         * Values: [string]
         */
        public static final String PHONE_NUMBERS = "phoneNumbers";

        /**
         * Protected constructor so this constants holder is not instantiated directly.
         */
        protected SMSActionDefinitionProperties() {
        }    
    }

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmActionProperties() {
    }    
}
