/*
 * Adds no keys, only its own ENTITY_NAME, and is the parent of the one-to-one and one-to-many key
 * classes.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class ConstraintRelationshipProperties extends AbstractRelationshipProperties {

	public static final String ENTITY_NAME = "ConstraintRelationship";
	
	protected ConstraintRelationshipProperties() {
		// prevent instantiation
	}
}
