/*
 * Key names for the Point2D entity's x and y attributes.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class Point2DProperties {

	public static final String ENTITY_NAME = "Point2D"; 
	
	public static final String ATTR_X = "x";
	public static final String ATTR_Y = "y";
	
	/**
	 * Protected, not private, so the Point3DProperties constructor can call it.
	 */
	protected Point2DProperties() {
		// prevent instantiation
	}
}
