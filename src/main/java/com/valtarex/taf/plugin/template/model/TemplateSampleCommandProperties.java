/*
 * Holds the entity name and the single "sample" key, the same key that SampleCommand maps.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class TemplateSampleCommandProperties {
	public final static String ENTITY_NAME = "TemplateSampleCommand";
	public final static String SAMPLE = "sample";

	protected TemplateSampleCommandProperties() {
	}
}
