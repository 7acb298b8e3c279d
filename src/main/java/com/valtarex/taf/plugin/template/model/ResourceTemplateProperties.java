/*
 * Holds the entity name "ResourceTemplate" and its JSON keys; CLASSIFIER is the same "classifier"
 * key that the resource template handler checks.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class ResourceTemplateProperties {
	public final static String ENTITY_NAME = "ResourceTemplate";
	public final static String CLASSIFIER = "classifier";
	public final static String COMMANDS = "commands";
	public final static String COMMENT = "comment";
	public final static String NAME = "name";
	public final static String VERSION = "version";
	protected ResourceTemplateProperties() {
	}
}
