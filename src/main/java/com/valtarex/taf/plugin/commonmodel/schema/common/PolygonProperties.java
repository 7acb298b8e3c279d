/*
 * Names the Polygon entity and its vertices reference as string constants.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class PolygonProperties {

	public static final String ENTITY_NAME = "Polygon";
	
	public static final String REF_VERTICES = "vertices";
	
	protected PolygonProperties() {
		// prevent instantiation
	}
}
