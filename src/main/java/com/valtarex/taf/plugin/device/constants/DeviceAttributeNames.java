/*
 * String constants shared by the device actions and handlers: JSON field names, domain service
 * names and category values. The private constructor keeps the class from being instantiated.
 */
package com.valtarex.taf.plugin.device.constants;

/**
 * A class that provides some important structure names.
 *
 */
public class DeviceAttributeNames {

    private DeviceAttributeNames() {
        //hides public constructor
    }

    public static final String PRIMARY_CAT_PROG_NAME = "primaryCategoryProgrammaticName";
    /**
     * Field holding an array of category names; DeviceTemplateUpgradeAction reads it into a set,
     * keeping only textual entries.
     */
    public static final String CATEGORIES_PROP = "categories";
    public static final String DEVICE_VALUE = "DEVICE";
    public static final String ASSET_VALUE = "ASSET";

    /**
     * Devices service
     */
    public static final String DEVICE_PATH = "devices";

    public static final String BASIC_DEVICES_PATH = "basicdevices";
    public static final String CAT_EXT_PATH = "categoryexts";
    /**
     * Document id field, used by DeviceAfterHandler both as a rack's own id and to look up the
     * stored device before an update.
     */
    public static final String ID = "_id";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String EXT_NAME = "extensionName";
    public static final String SPECIFIC_PROPS = "specificProperties";
    public static final String DICTIONARY_SERVICE = "dictionaryterms";
    public static final String DICTIONARY_PROG_NAME = "programmaticName";

    public static final String OVERALL_STATUS = "overallStatusActual";
    public static final String STATUS = "status";
    public static final String COMMUNICATION_ATTEMPT = "CommunicationAttempt";
    public static final String USER_DEFINED_PROPERTIES = "userDefinedProperties";

}
