/*
 * Key names for a polygon vertex: its ordinal and its own x and y, declared here rather than
 * inherited from Point2DProperties.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class PolygonVertexProperties {

	public static final String ENTITY_NAME = "PolygonVertex";
	
	public static final String ATTR_ORDINAL = "ordinal";
	public static final String ATTR_X = "x";
	public static final String ATTR_Y = "y";
	
	protected PolygonVertexProperties() {
		// prevent instantiation
	}
}
