/*
 * Holds the entity name "Slot" and two property keys for the slot type and its programmatic name.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class SlotProperties {

    public static final String ENTITY_NAME = "Slot";
    public static final String SLOT_TYPE = "slotType";
    public static final String SLOT_TYPE_PROGRAMMATIC_NAME = "slotTypeProgrammaticName";

    protected SlotProperties() {
    }

}
