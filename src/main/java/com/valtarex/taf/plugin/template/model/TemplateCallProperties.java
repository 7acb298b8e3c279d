/*
 * Holds the entity name and JSON keys of a template call: a template name and a template version.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class TemplateCallProperties {
	public final static String ENTITY_NAME = "TemplateCall";
	public final static String TEMPLATE_NAME = "templateName";
	public final static String TEMPLATE_VERSION = "templateVersion";

	protected TemplateCallProperties() {
	}
}
