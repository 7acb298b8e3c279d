/*
 * Holds the entity name "CategoryExtMapping" and two property keys, one for a category name and
 * one for an extension name.
 */
package com.valtarex.taf.plugin.device.model;

public abstract class CategoryExtMappingProperties {

    public static final String ENTITY_NAME = "CategoryExtMapping";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String EXTENSION_NAME = "extensionName";

    protected CategoryExtMappingProperties() {
    }

}
