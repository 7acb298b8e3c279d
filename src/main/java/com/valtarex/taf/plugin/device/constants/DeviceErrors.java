/*
 * Error message keys for the device plugin, held as string constants that all share the
 * taf-device-plugin.error prefix.
 */
package com.valtarex.taf.plugin.device.constants;

public class DeviceErrors {

    private DeviceErrors() {
        //hides public constructor
    }

    /**
     * Keys are plain strings, so a misspelt key compiles fine and only shows up when the key is
     * used.
     */
    public static final String DEVICE_SERVICE_FAILURE = "taf-device-plugin.error.service.failure";
    public static final String INCORRECT_CATEGORY = "taf-device-plugin.error.incorrect.category";
    public static final String MISSING_EXTENSION = "taf-device-plugin.error.missing.extension";
    public static final String MISSING_CATEGORY = "taf-device-plugin.error.missing.category";
    public static final String INVALID_CATEGORY = "taf-device-plugin.error.invalid.category";
    public static final String BASIC_DEVICE_ERROR = "taf-device-plugin.error.basicdevice";
    public static final String MISSING_ALARM_PROGRAMMATIC_NAME_INFO = "taf-device-plugin.error.missing.alarmprogrammaticname.info";
    public static final String MISSING_PAYLOAD = "taf-device-plugin.error.missing.payload";
    public static final String MISSING_SERVICE = "taf-device-plugin.error.missing.service";
    public static final String INVALID_DEVICE = "taf-device-plugin.error.unable.to.retrieve.device.info";

}
