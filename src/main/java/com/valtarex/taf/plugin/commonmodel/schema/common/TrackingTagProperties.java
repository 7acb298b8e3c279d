/*
 * Names the TrackingTag entity and its tag id, tag type and tag placement attribute keys.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class TrackingTagProperties {

	public static final String ENTITY_NAME = "TrackingTag";
	
	public static final String ATTR_TAG_ID = "tagId";
	public static final String ATTR_TAG_TYPE = "tagType";
	public static final String ATTR_TAG_PLACEMENT = "tagPlacement";
	
	protected TrackingTagProperties() {
		// prevent instantiation
	}
}
