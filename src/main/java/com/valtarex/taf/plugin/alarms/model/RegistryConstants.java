/*
 * Registry field names, the registry service name and two dotted keys under taf.alarms.init; the
 * private constructor prevents instantiation.
 */
package com.valtarex.taf.plugin.alarms.model;

public class RegistryConstants { 
    public static final String KEY = "key";
    public static final String CATEGORY = "category";
    public static final String ENTRY_TYPE = "entryType";
    public static final String ENTRY_VALUE = "entryValue";
    public static final String REGISTRY_SERVICE = "registry";
    public static final String CREATE_DEFAULT_SET_REGISTRY = "taf.alarms.init.create_default_set";
    public static final String DEFAULT_ALARM_RULES_REGISTRY = "taf.alarms.init.create_default_alarm_rules";
    private RegistryConstants() {

    }
}
