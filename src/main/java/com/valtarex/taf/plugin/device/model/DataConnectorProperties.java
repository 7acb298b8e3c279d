/*
 * Holds the entity name "DataConnector" and five property-name strings as public compile-time
 * constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class DataConnectorProperties {

    public static final String ENTITY_NAME = "DataConnector";
    /**
     * Holds the same string as ConnectorProperties.CONNECTOR_TYPE, so the two constants compare
     * equal and are interchangeable as keys.
     */
    public static final String CONNECTOR_TYPE = "connectorType";
    public static final String MAX_CONNECTIONS = "maxConnections";
    public static final String MEDIA = "media";
    public static final String PORT_TYPE = "portType";
    public static final String TEAMING = "teaming";

    protected DataConnectorProperties() {
    }

}
