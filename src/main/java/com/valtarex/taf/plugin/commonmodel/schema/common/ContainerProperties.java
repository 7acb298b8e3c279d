/*
 * Container entity name only; every attribute key comes from BaseObjectProperties and
 * CategoryProperties.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class ContainerProperties extends BaseObjectProperties implements CategoryProperties {

	public static final String ENTITY_NAME = "Container";
	
	protected ContainerProperties() {
		// prevent instantiation
	}
}
