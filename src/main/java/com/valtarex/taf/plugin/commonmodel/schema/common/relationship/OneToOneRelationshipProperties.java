/*
 * Only redefines ENTITY_NAME as OneToOneRelationship; source, target and context keys are
 * inherited.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common.relationship;

public abstract class OneToOneRelationshipProperties extends ConstraintRelationshipProperties {

	public static final String ENTITY_NAME = "OneToOneRelationship";
	
	protected OneToOneRelationshipProperties() {
		// prevent instantiation
	}
}
