/*
 * Holds the entity name "ConnectorMapping" and four property-name strings as constants.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class ConnectorMappingProperties {

    public static final String ENTITY_NAME = "ConnectorMapping";
    /**
     * Keys come in from-side and to-side pairs with matching suffixes, so renaming one side leaves
     * the pair mismatched unless both change.
     */
    public static final String FROM_SIDE_CONNECTOR_P_NAME = "fromSideConnectorPName";
    public static final String FROM_SIDE_LEGS = "fromSideLegs";
    public static final String TO_SIDE_CONNECTOR_P_NAME = "toSideConnectorPName";
    public static final String TO_SIDE_LEGS = "toSideLegs";

    protected ConnectorMappingProperties() {
    }

}
