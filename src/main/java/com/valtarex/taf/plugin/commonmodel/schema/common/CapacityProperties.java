/*
 * String constants naming the Capacity entity and its programmatic name and capacity value
 * attributes.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class CapacityProperties {

	public static final String ENTITY_NAME = "Capacity";
	
	public static final String ATTR_PROGRAMMATIC_NAME = "programmaticName";
	public static final String ATTR_CAPACITY_VALUE = "capacityValue";
	
	protected CapacityProperties() {
		// prevent instantiation
	}
}
