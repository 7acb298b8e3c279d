/*
 * Holds the entity name "Connector" and two property-name strings as constants with no behavior.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ConnectorProperties {

    public static final String ENTITY_NAME = "Connector";
    public static final String CONNECTOR_PROPERTIES = "connectorProperties";
    public static final String CONNECTOR_TYPE = "connectorType";

    protected ConnectorProperties() {
    }

}
