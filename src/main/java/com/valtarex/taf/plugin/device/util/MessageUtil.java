/*
 * Supplies the device plugin's localization keys and wraps them as Message objects that pair a key
 * with optional arguments. A key that takes no arguments is built once into a private static
 * Message, and its accessor returns that same instance on every call. A key that takes arguments
 * gets a fresh Message on each call, with the arguments packed into an array in the order the
 * caller passes them. Callers read the key and arguments back through Message's getters, and
 * Message itself does no formatting.
 */
package com.valtarex.taf.plugin.device.util;

public class MessageUtil {
    /**
     * The public key strings stay visible so code can refer to a raw key. The first three use the
     * prefix taf-device-plugin and the rest use taf-plugin-device, and each string is used exactly
     * as written, so keep it character for character when editing.
     */
    public final static String TAF_DEVICE_PLUGIN_ERROR_MISSING_ALARMPROGRAMMATICNAME_INFO = "taf-device-plugin.error.missing.alarmprogrammaticname.info";
    public final static String TAF_DEVICE_PLUGIN_ERROR_MISSING_PAYLOAD = "taf-device-plugin.error.missing.payload";
    public final static String TAF_DEVICE_PLUGIN_ERROR_MISSING_SERVICE = "taf-device-plugin.error.missing.service";
    public final static String CLASSIFICATION_DEVICECATEGORY = "taf-plugin-device.classification.deviceCategory";
    public final static String DEVICES_CREATE = "taf-plugin-device.devices.create";
    public final static String DEVICES_DELETE = "taf-plugin-device.devices.delete";
    public final static String DEVICES_DOWNSTREAMDEVICES = "taf-plugin-device.devices.downstreamdevices";
    public final static String DEVICES_ENABLEMONITORING = "taf-plugin-device.devices.enablemonitoring";
    public final static String DEVICES_READ = "taf-plugin-device.devices.read";
    public final static String DEVICES_UPDATE = "taf-plugin-device.devices.update";
    public final static String ERROR_INCORRECT_CATEGORY = "taf-plugin-device.error.incorrect.category";
    public final static String ERROR_INVALID_CATEGORY = "taf-plugin-device.error.invalid.category";
    public final static String ERROR_MISSING_CATEGORY = "taf-plugin-device.error.missing.category";
    public final static String ERROR_MISSING_EXTENSION = "taf-plugin-device.error.missing.extension";
    public final static String ERROR_SERVICE_FAILURE = "taf-plugin-device.error.service.failure";
    public final static String ERROR_TEMPLATEUPGRADE_TEMPLATE_MISSING_SAMPLE = "taf-plugin-device.error.templateupgrade.template.missing.sample";
    public final static String ERROR_TEMPLATEUPGRADE_TEMPLATE_NOT_FOUND = "taf-plugin-device.error.templateupgrade.template.not.found";
    public final static String ERROR_TEMPLATEUPGRADE_TEMPLATE_NOTCOMPATIBLE = "taf-plugin-device.error.templateupgrade.template.notcompatible";
    public final static String ERROR_TEMPLATEUPGRADE_TEMPLATE_UNSUPPORTED = "taf-plugin-device.error.templateupgrade.template.unsupported";
    /**
     * These category keys carry no plugin prefix and use underscores rather than dots.
     */
    public final static String TRELLIS_DPOINT_CAT_BATTERY = "trellis_dpoint_cat_battery";
    public final static String TRELLIS_DPOINT_CAT_BYPASS = "trellis_dpoint_cat_bypass";
    public final static String TRELLIS_DPOINT_CAT_INPUT = "trellis_dpoint_cat_input";
    public final static String TRELLIS_DPOINT_CAT_INVERTER = "trellis_dpoint_cat_inverter";
    public final static String TRELLIS_DPOINT_CAT_OUTPUT = "trellis_dpoint_cat_output";
    public final static String TRELLIS_DPOINT_CAT_OVERVIEW = "trellis_dpoint_cat_overview";
    public final static String TRELLIS_DPOINT_CAT_SYSTEM = "trellis_dpoint_cat_system";

    /**
     * The private constructor keeps the class from being instantiated, so it is reached only
     * through its static members.
     */
    private MessageUtil() {
    }

    /**
     * Built once when the class initialises and shared by every caller of the accessor below.
     * Message's fields are package-private and not final, so a change made to them from this
     * package would be seen by all callers.
     */
    private static final Message MESSAGE_TAF_DEVICE_PLUGIN_ERROR_MISSING_ALARMPROGRAMMATICNAME_INFO = new Message(TAF_DEVICE_PLUGIN_ERROR_MISSING_ALARMPROGRAMMATICNAME_INFO);

    /**
     * Returns the cached instance, whose parameter array is null because the one-argument
     * constructor never sets it.
     */
    public static final Message tafDevicePluginErrorMissingAlarmprogrammaticnameInfo() {
        return MESSAGE_TAF_DEVICE_PLUGIN_ERROR_MISSING_ALARMPROGRAMMATICNAME_INFO;
    }

    private static final Message MESSAGE_TAF_DEVICE_PLUGIN_ERROR_MISSING_PAYLOAD = new Message(TAF_DEVICE_PLUGIN_ERROR_MISSING_PAYLOAD);

    public static final Message tafDevicePluginErrorMissingPayload() {
        return MESSAGE_TAF_DEVICE_PLUGIN_ERROR_MISSING_PAYLOAD;
    }

    /**
     * Builds a new Message on each call, with the service as the only parameter. A null argument
     * still yields a one-element array holding null, not a null array.
     */
    public static final Message tafDevicePluginErrorMissingService(Object service) {
        return new Message(TAF_DEVICE_PLUGIN_ERROR_MISSING_SERVICE, new Object[]{service});
    }

    private static final Message MESSAGE_CLASSIFICATION_DEVICECATEGORY = new Message(CLASSIFICATION_DEVICECATEGORY);

    public static final Message classificationDevicecategory() {
        return MESSAGE_CLASSIFICATION_DEVICECATEGORY;
    }

    private static final Message MESSAGE_DEVICES_CREATE = new Message(DEVICES_CREATE);

    public static final Message devicesCreate() {
        return MESSAGE_DEVICES_CREATE;
    }

    private static final Message MESSAGE_DEVICES_DELETE = new Message(DEVICES_DELETE);

    public static final Message devicesDelete() {
        return MESSAGE_DEVICES_DELETE;
    }

    private static final Message MESSAGE_DEVICES_DOWNSTREAMDEVICES = new Message(DEVICES_DOWNSTREAMDEVICES);

    public static final Message devicesDownstreamdevices() {
        return MESSAGE_DEVICES_DOWNSTREAMDEVICES;
    }

    private static final Message MESSAGE_DEVICES_ENABLEMONITORING = new Message(DEVICES_ENABLEMONITORING);

    public static final Message devicesEnablemonitoring() {
        return MESSAGE_DEVICES_ENABLEMONITORING;
    }

    private static final Message MESSAGE_DEVICES_READ = new Message(DEVICES_READ);

    public static final Message devicesRead() {
        return MESSAGE_DEVICES_READ;
    }

    private static final Message MESSAGE_DEVICES_UPDATE = new Message(DEVICES_UPDATE);

    public static final Message devicesUpdate() {
        return MESSAGE_DEVICES_UPDATE;
    }

    /**
     * The arguments keep their order, so errorIncorrectCategory("ups", "pdu") yields the
     * parameters ["ups", "pdu"]. Swapping them at the call site swaps them in the result.
     */
    public static final Message errorIncorrectCategory(Object category, Object allowedCategory) {
        return new Message(ERROR_INCORRECT_CATEGORY, new Object[]{category, allowedCategory});
    }

    /**
     * Like the other single-argument factories, this one gives a one-element parameter array
     * holding whatever value is passed.
     */
    public static final Message errorInvalidCategory(Object category) {
        return new Message(ERROR_INVALID_CATEGORY, new Object[]{category});
    }

    public static final Message errorMissingCategory(Object category) {
        return new Message(ERROR_MISSING_CATEGORY, new Object[]{category});
    }

    public static final Message errorMissingExtension(Object extension) {
        return new Message(ERROR_MISSING_EXTENSION, new Object[]{extension});
    }

    /**
     * Unlike the other error keys apart from the missing-payload and alarm-name ones, the
     * service-failure message takes no argument, so it can be cached and shared.
     */
    private static final Message MESSAGE_ERROR_SERVICE_FAILURE = new Message(ERROR_SERVICE_FAILURE);

    public static final Message errorServiceFailure() {
        return MESSAGE_ERROR_SERVICE_FAILURE;
    }

    /**
     * Each template-upgrade factory takes one template argument and returns a new Message holding
     * it as its only parameter.
     */
    public static final Message errorTemplateupgradeTemplateMissingSample(Object template) {
        return new Message(ERROR_TEMPLATEUPGRADE_TEMPLATE_MISSING_SAMPLE, new Object[]{template});
    }

    public static final Message errorTemplateupgradeTemplateNotFound(Object template) {
        return new Message(ERROR_TEMPLATEUPGRADE_TEMPLATE_NOT_FOUND, new Object[]{template});
    }

    public static final Message errorTemplateupgradeTemplateNotcompatible(Object template) {
        return new Message(ERROR_TEMPLATEUPGRADE_TEMPLATE_NOTCOMPATIBLE, new Object[]{template});
    }

    public static final Message errorTemplateupgradeTemplateUnsupported(Object template) {
        return new Message(ERROR_TEMPLATEUPGRADE_TEMPLATE_UNSUPPORTED, new Object[]{template});
    }

    /**
     * Each data-point category message is cached and returned as a shared instance, the same way
     * as the device operation messages.
     */
    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_BATTERY = new Message(TRELLIS_DPOINT_CAT_BATTERY);

    public static final Message trellisDpointCatBattery() {
        return MESSAGE_TRELLIS_DPOINT_CAT_BATTERY;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_BYPASS = new Message(TRELLIS_DPOINT_CAT_BYPASS);

    public static final Message trellisDpointCatBypass() {
        return MESSAGE_TRELLIS_DPOINT_CAT_BYPASS;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_INPUT = new Message(TRELLIS_DPOINT_CAT_INPUT);

    public static final Message trellisDpointCatInput() {
        return MESSAGE_TRELLIS_DPOINT_CAT_INPUT;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_INVERTER = new Message(TRELLIS_DPOINT_CAT_INVERTER);

    public static final Message trellisDpointCatInverter() {
        return MESSAGE_TRELLIS_DPOINT_CAT_INVERTER;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_OUTPUT = new Message(TRELLIS_DPOINT_CAT_OUTPUT);

    public static final Message trellisDpointCatOutput() {
        return MESSAGE_TRELLIS_DPOINT_CAT_OUTPUT;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_OVERVIEW = new Message(TRELLIS_DPOINT_CAT_OVERVIEW);

    public static final Message trellisDpointCatOverview() {
        return MESSAGE_TRELLIS_DPOINT_CAT_OVERVIEW;
    }

    private static final Message MESSAGE_TRELLIS_DPOINT_CAT_SYSTEM = new Message(TRELLIS_DPOINT_CAT_SYSTEM);

    public static final Message trellisDpointCatSystem() {
        return MESSAGE_TRELLIS_DPOINT_CAT_SYSTEM;
    }

    /**
     * Pairs a key with optional localization arguments. Its constructors are private, but Java
     * lets the enclosing class call them, so only MessageUtil can create instances.
     */
    public static class Message {
        /**
         * Package-private and not final, so code in this package can change a Message, including
         * the shared cached ones.
         */
        String key;
        Object[] localizationParameters;

        private Message(String key) {
            this.key = key;
        }

        /**
         * Stores the caller's array by reference without copying it. Every factory here passes a
         * newly built array, so no two Messages share one.
         */
        private Message(String key, Object[] localizationParameters) {
            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Returns the stored array itself, not a copy, so changes a caller makes to it alter this
         * Message. It is null for messages built without parameters, so check for null before
         * indexing.
         */
        public Object[] getLocalizationParameters() {
            return this.localizationParameters;
        }
    }
}
