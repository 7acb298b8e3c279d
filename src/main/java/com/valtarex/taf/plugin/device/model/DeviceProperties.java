/*
 * Holds the entity name "Device" and eight property-name strings as constants, with no state or
 * methods.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class DeviceProperties {

    /**
     * Each value is a compile-time constant, so code that uses it gets the literal copied in at
     * compile time and must be recompiled if a value here changes.
     */
    public static final String ENTITY_NAME = "Device";
    public static final String COMPONENTS = "components";
    public static final String CONNECTORS = "connectors";
    public static final String DATAPOINTS = "datapoints";
    /**
     * This key and the next differ only in their "Data" or "Power" word.
     */
    public static final String INTERNAL_DATA_CONNECTOR_MAPPINGS = "internalDataConnectorMappings";
    public static final String INTERNAL_POWER_CONNECTOR_MAPPINGS = "internalPowerConnectorMappings";
    public static final String SLOTS = "slots";
    public static final String SPECIFIC_PROPERTIES = "specificProperties";
    public static final String USER_DEFINED_PROPERTIES = "userDefinedProperties";

    protected DeviceProperties() {
    }

}
