/*
 * Names the AgentIdentification entity and its two attribute keys, type and address, as shared
 * string constants.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class AgentIdentificationProperties {

	public static final String ENTITY_NAME = "AgentIdentification";
	
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_ADDRESS = "address";
	
	protected AgentIdentificationProperties() {
		// prevent instantiation
	}
}
