/*
 * String constants naming the CorrelationInformation entity and its system id, resource id and
 * data attributes.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class CorrelationInformationProperties {

	public static final String ENTITY_NAME = "CorrelationInformation";
	
	public static final String ATTR_SYSTEM_ID = "systemId";
	public static final String ATTR_RESOURCE_ID = "resourceId";
	public static final String ATTR_DATA = "data";
	
	protected CorrelationInformationProperties() {
		// prevent instantiation
	}
}
