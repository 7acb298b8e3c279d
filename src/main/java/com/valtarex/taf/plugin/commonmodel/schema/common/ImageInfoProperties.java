/*
 * Names the ImageInfo entity and its filename and elevation attribute keys as shared string
 * constants.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class ImageInfoProperties {

	public static final String ENTITY_NAME = "ImageInfo";
	
	public static final String ATTR_FILENAME = "filename";
	public static final String ATTR_ELEVATION = "elevation";

	protected ImageInfoProperties() {
		// prevent instantiation
	}
}
