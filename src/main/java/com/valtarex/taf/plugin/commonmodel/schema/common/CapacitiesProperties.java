/*
 * Interface holding the Capacities entity name and its capacities reference key.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public interface CapacitiesProperties {

	public static final String ENTITY_NAME = "Capacities";
	
	public static final String REF_CAPACITIES = "capacities";
	
}
