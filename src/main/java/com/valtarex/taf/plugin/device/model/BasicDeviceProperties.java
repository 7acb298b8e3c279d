/*
 * Holds the entity name "BasicDevice" and four property-name strings as compile-time constants, so
 * other code can refer to these names without repeating the literals.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class BasicDeviceProperties {

    public static final String ENTITY_NAME = "BasicDevice";
    public static final String EQUIPMENT_SERVICE_TAG = "equipmentServiceTag";
    public static final String INSTALL_DATE = "installDate";
    public static final String LICENSE_TIER_TAG = "licenseTierTag";
    public static final String OBWI_URL = "obwiUrl";

    protected BasicDeviceProperties() {
    }

}
