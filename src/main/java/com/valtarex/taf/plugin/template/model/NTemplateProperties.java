/*
 * Holds the entity name "NTemplate" and its JSON keys: classifier, name, parameter data, response
 * content type, template and version. Code can use these constants instead of repeating the
 * strings.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class NTemplateProperties {
	public final static String ENTITY_NAME = "NTemplate";
	public final static String CLASSIFIER = "classifier";
	public final static String NAME = "name";
	public final static String PARAMETER_DATA = "parameterData";
	public final static String RESPONSE_CONTENT_TYPE = "responseContentType";
	public final static String TEMPLATE = "template";
	public final static String VERSION = "version";
	protected NTemplateProperties() {
	}
}
