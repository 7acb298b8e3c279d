/*
 * Shared string constants for the SMS gateway plugin: schema identifiers, service paths, the
 * top-level configuration and message field names, the gateway setting names, the SMS provider
 * model names and one error message key.
 */
package com.valtarex.taf.plugin.sms.util;

public abstract class SMSConstants {

    public static final String SMS_SERVER_SCHEMA = "http://vendor.example/schemas/sms/sms-gateway-configuration-definition-schema-v1";
    public static final String SMS_MESSAGE_SCHEMA = "http://vendor.example/schemas/sms-definition-schema-v1";
    public static final String SMS_SERVICE_PATH = "smsmessages";
    public static final String SMS_CONFIGURATION_SERVICE_PATH = "smsgatewayconfiguration";

    public static final String CONFIGURATION = "configuration";
    public static final String MESSAGE = "message";

    /**
     * Each of these gateway field names equals the last segment of the matching key in
     * RegistrySettingsConstants, for example SERVICE_TYPE "servicetype" and "taf.sms.servicetype".
     */
    public static final String SERVER_HOST = "host";
    public static final String SERVER_PORT = "port";
    public static final String SYSTEM_ID = "systemId";
    public static final String SERVER_PASSWORD = "password";
    public static final String SOURCE_NUMBER = "sourceNumber";
    public static final String SERVICE_TYPE = "servicetype";
    public static final String SYSTEM_TYPE = "systemtype";
    public static final String SSL = "ssl";

    public static final String SMS_PROVIDER_MODEL_TYPE = "SmsProvider";
    public static final String SMS_PROVIDER_PATH = "smsproviders";
    public static final String SMS_PROVIDER_ENABLED_ATTR = "enabled";
    public static final String SMS_PROVIDER_SERVICE_PATH_ATTR = "servicePath";
    public static final String SMS_PROVIDER_GATEWAY_SERVICE = "gatewaysmsmessages";

    /**
     * A lookup key for the message text, not the text itself.
     */
    public static final String SMS_ERROR_CONFIGURATION_ALREADY_EXISTS = "taf-plugin-sms-gateway.error.configuration.already.exists";

    /**
     * Together with the abstract class, this blocks direct instances but lets a subclass extend
     * the holder and inherit the constants.
     */
    protected SMSConstants() {
    }
}
