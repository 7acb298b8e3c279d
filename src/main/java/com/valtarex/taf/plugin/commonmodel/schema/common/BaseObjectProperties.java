/*
 * Shared key names for the base object entity, inherited by AssetProperties and
 * ContainerProperties, with the REF_ constants kept apart from the ATTR_ ones.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class BaseObjectProperties implements CategoryProperties {

	/**
	 * Hides CategoryProperties.ENTITY_NAME, so this class gives BaseObject rather than Category.
	 */
	public static final String ENTITY_NAME = "BaseObject";
	
	public static final String ATTR_NAME = "name";
	public static final String ATTR_COMMENT = "comment";
	public static final String ATTR_USER_DEFINED_PROPERTIES = "userDefinedProperties";
	public static final String REF_IMAGES = "images";

	public static final String REF_CORRELATIONS = "correlations";
	public static final String REF_STATUS = "status";

	protected BaseObjectProperties() {
		// prevent instantiation
	}
}
