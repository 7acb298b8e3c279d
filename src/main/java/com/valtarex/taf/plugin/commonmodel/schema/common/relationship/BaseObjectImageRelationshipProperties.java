/*
 * Adds an image type key to the inherited source, target and context keys, and hides ENTITY_NAME.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class BaseObjectImageRelationshipProperties extends AbstractRelationshipProperties {

	public static final String ENTITY_NAME = "BaseObjectImageRelationship";
	
	public static final String ATTR_IMAGE_TYPE = "imageType";
	
	protected BaseObjectImageRelationshipProperties() {
		// prevent instantiation
	}
}
