/*
 * Only redefines ENTITY_NAME; its keys all come from ConstraintRelationshipProperties and
 * AbstractRelationshipProperties.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class OneToManyRelationshipProperties extends ConstraintRelationshipProperties {

	public static final String ENTITY_NAME = "OneToManyRelationship";
	
	protected OneToManyRelationshipProperties() {
		// prevent instantiation
	}
}
