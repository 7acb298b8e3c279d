/*
 * Setting keys under the taf.sms prefix for the SMPP gateway: system id, password, host, port,
 * source number, service type, system type and SSL flag.
 */
package com.valtarex.taf.plugin.sms.util;

public final class RegistrySettingsConstants {

    public final static String TAF_SMS_SYSTEM_ID = "taf.sms.systemId";

    public final static String TAF_SMS_PASSWORD = "taf.sms.password";

    public final static String TAF_SMS_HOST = "taf.sms.host";

    public final static String TAF_SMS_PORT = "taf.sms.port";

    public final static String TAF_SMS_SOURCENUMBER = "taf.sms.sourceNumber";

    public final static String TAF_SMS_SERVICE_TYPE = "taf.sms.servicetype";

    public final static String TAF_SMS_SYSTEM_TYPE = "taf.sms.systemtype";

    public final static String TAF_SMS_SSL = "taf.sms.ssl";

    /**
     * With the class final and this constructor private, only the static keys are usable.
     */
    private RegistrySettingsConstants() {
    }
}
