/*
 * String constants for registry entries: the path segment, the property names an entry carries,
 * the category names, the entry value kinds and the encrypted flag field.
 */
package com.valtarex.taf.plugin.sms.util;

public class RegistryConstants {

    public static final String REGISTRY_PATH = "registry";

    public static final String CATEGORY_PROPERTY = "category";
    public static final String KEY_PROPERTY = "key";
    public static final String TYPE_PROPERTY = "type";
    public static final String INSTANCE_PROPERTY = "instanceId";
    public static final String ENTRY_TYPE_PROPERTY = "entryType";
    public static final String ENTRY_VALUE_PROPERTY = "entryValue";

    /**
     * Category values that go with CATEGORY_PROPERTY.
     */
    public static final String CATEGORY_GLOBALS = "Globals";
    public static final String CATEGORY_CLASSES = "Classes";
    public static final String CATEGORY_INSTANCES = "Instances";

    /**
     * Value kinds that go with ENTRY_TYPE_PROPERTY.
     */
    public static final String ENTRY_TYPE_NUMBER = "Number";
    public static final String ENTRY_TYPE_STRING = "String";
    public static final String ENTRY_TYPE_BOOLEAN = "Boolean";
    public static final String ENTRY_TYPE_ARRAY = "Array";
    public static final String ENTRY_TYPE_VALUE = "Value";
    public static final String ENTRY_TYPE_OBJECT = "Object";

    public static final String IS_ENCRYPTED_FIELD = "encrypted";

    /**
     * The private constructor blocks instances, so only the static fields are usable.
     */
    private RegistryConstants() {
    }
}
