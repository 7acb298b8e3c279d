/*
 * Adds the z key to the inherited x and y keys and hides ENTITY_NAME with Point3D.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class Point3DProperties extends Point2DProperties {

	public static final String ENTITY_NAME = "Point3D";
	
	public static final String ATTR_Z = "z";
	
	protected Point3DProperties() {
		// prevent instantiation
	}
}
