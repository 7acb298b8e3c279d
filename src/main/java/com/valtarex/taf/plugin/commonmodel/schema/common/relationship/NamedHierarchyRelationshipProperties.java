/*
 * Deepest class in the relationship chain: adds a hierarchy name id key on top of the parent ids,
 * source, target and context keys.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class NamedHierarchyRelationshipProperties extends HierarchyRelationshipProperties {

	public static final String ENTITY_NAME = "NamedHierarchyRelationship";
	
	public static final String ATTR_HIERARCHY_NAME_ID = "hierarchyNameId";
	
	protected NamedHierarchyRelationshipProperties() {
		// prevent instantiation
	}
}
