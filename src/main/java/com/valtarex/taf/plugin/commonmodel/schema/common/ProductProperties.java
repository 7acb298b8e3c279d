/*
 * String constants naming the Product entity and its seven attribute keys, covering type
 * identifier tag, manufacturer, description, classification, model, model qualifier and product
 * line.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class ProductProperties {

	public static final String ENTITY_NAME = "Product";
	
	public static final String ATTR_TYPE_IDENTIFIER_TAG = "typeIdentifierTag";
	public static final String ATTR_MANUFACTURER = "manufacturer";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_CLASSIFICATION = "classification";
	public static final String ATTR_MODEL = "model";
	public static final String ATTR_MODEL_QUALIFIER = "modelQualifier";
	public static final String ATTR_PRODUCT_LINE = "productLine";
	
	protected ProductProperties() {
		// prevent instantiation
	}
}
