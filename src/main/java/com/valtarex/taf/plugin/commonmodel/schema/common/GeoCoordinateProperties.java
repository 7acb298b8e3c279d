/*
 * Names the GeoCoordinate entity and its latitude and longitude attribute keys as shared string
 * constants.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class GeoCoordinateProperties {

	public static final String ENTITY_NAME = "GeoCoordinate";
	
	public static final String ATTR_LATITUDE = "latitude";
	public static final String ATTR_LONGITUDE = "longitude";
	
	protected GeoCoordinateProperties() {
		// prevent instantiation
	}

}
