/*
 * Adds a parent ids key to the keys inherited through OneToManyRelationshipProperties, and hides
 * ENTITY_NAME.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class HierarchyRelationshipProperties extends OneToManyRelationshipProperties {

	public static final String ENTITY_NAME = "HierarchyRelationship";
	
	public static final String ATTR_PARENT_IDS = "parentIds";
	
	protected HierarchyRelationshipProperties() {
		// prevent instantiation
	}
}
