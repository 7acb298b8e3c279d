/*
 * Key names for the Asset entity, adding dimension attributes and references to the keys inherited
 * from BaseObjectProperties and CategoryProperties.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class AssetProperties extends BaseObjectProperties implements CategoryProperties {

	/**
	 * Hides both inherited ENTITY_NAME values; without it a simple reference to ENTITY_NAME
	 * through this class would be ambiguous and fail to compile.
	 */
	public static final String ENTITY_NAME = "Asset";
	
	public static final String ATTR_HEIGHT = "height";
	public static final String ATTR_WIDTH = "width";
	public static final String ATTR_DEPTH = "depth";
	public static final String ATTR_WEIGHT = "weight";
	
	public static final String REF_ASSET = "asset";
	public static final String REF_PRODUCT = "product";
	public static final String REF_TRACKING_TAGS = "trackingTags";
	public static final String REF_AGENT_IDENTIFICATIONS = "agentIdentifications";
	
	protected AssetProperties() {
		// prevent instantiation
	}
}
