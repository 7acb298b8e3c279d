/*
 * Root of the relationship key classes: the source id, target id and context keys declared here
 * are inherited by its subclasses in this package.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class AbstractRelationshipProperties {

	public static final String ENTITY_NAME = "AbstractRelationship";
	
	public static final String ATTR_SOURCE_ID = "sourceId";
	public static final String ATTR_TARGET_ID = "targetId";
	public static final String ATTR_CONTEXT = "context";
	
	protected AbstractRelationshipProperties() {
		// prevent instantiation
	}
}
