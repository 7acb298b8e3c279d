/*
 * Holds the entity name "DeviceComponent" and eight property-name strings as public compile-time
 * constants, most of them prefixed with "component".
 */
package com.valtarex.taf.plugin.device.model;

public abstract class DeviceComponentProperties {

    public static final String ENTITY_NAME = "DeviceComponent";
    public static final String COMPONENT_ASSET = "componentAsset";
    public static final String COMPONENT_CONNECTORS = "componentConnectors";
    public static final String COMPONENT_ID = "componentId";
    public static final String COMPONENT_NAME = "componentName";
    public static final String COMPONENT_PRODUCT = "componentProduct";
    public static final String COMPONENT_PROGRAMMATIC_NAME = "componentProgrammaticName";
    public static final String COMPONENT_STATUS = "componentStatus";
    /**
     * The value matches BasicDeviceProperties.INSTALL_DATE, so both constants name the same key
     * string.
     */
    public static final String INSTALL_DATE = "installDate";

    protected DeviceComponentProperties() {
    }

}
