/*
 * Holds the entity name and JSON keys of a JSON command: an action and a "jpath" value.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class TemplateJsonCommandProperties {
	public final static String ENTITY_NAME = "TemplateJsonCommand";
	public final static String ACTION = "action";
	public final static String JPATH = "jpath";

	protected TemplateJsonCommandProperties() {
	}
}
