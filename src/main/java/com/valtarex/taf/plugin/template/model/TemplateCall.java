/*
 * Holds the target of a template-to-template call: the called template's name and version. Each is
 * stored under a TemplateCallProperties key and left out of the output when null.
 */
package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Calls another resource template, found by its name and version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ TemplateCallProperties.TEMPLATE_NAME, TemplateCallProperties.TEMPLATE_VERSION })
public class TemplateCall {
	// There are no setters, so Jackson sets these fields directly through their annotations.
	@JsonProperty(TemplateCallProperties.TEMPLATE_NAME)
	private String templateName;
	@JsonProperty(TemplateCallProperties.TEMPLATE_VERSION)
	private String templateVersion;

	@JsonProperty(TemplateCallProperties.TEMPLATE_NAME)
	public String getTemplateName() {
		return templateName;
	}

	@JsonProperty(TemplateCallProperties.TEMPLATE_VERSION)
	public String getTemplateVersion() {
		return templateVersion;
	}
}
