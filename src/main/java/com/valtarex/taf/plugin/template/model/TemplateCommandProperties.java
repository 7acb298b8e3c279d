/*
 * Holds the entity name and eleven JSON keys of a template command. Each key string equals a
 * @JsonProperty name in Command, which uses literals. A change made here alone would leave the two
 * out of step.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class TemplateCommandProperties {
	public final static String ENTITY_NAME = "TemplateCommand";

	public final static String COMMAND_CALL = "commandCall";
	public final static String COMMAND_TYPE = "commandType";
	public final static String DOMAIN_SERVICE_CALL = "domainServiceCall";
	public final static String JSON_COMMAND = "jsonCommand";
	public final static String NAME = "name";
	public final static String POST_SCRIPT = "postScript";
	public final static String PRE_SCRIPT = "preScript";
	public final static String PROCESSOR = "processor";
	public final static String SAMPLE_COMMAND = "sampleCommand";
	public final static String SEQUENCE = "sequence";
	public final static String TEMPLATE_CALL = "templateCall";

	protected TemplateCommandProperties() {
	}
}
