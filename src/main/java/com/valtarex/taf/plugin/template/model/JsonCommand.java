package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * A JSON transformation of the request and the dotted paths it uses.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ TemplateJsonCommandProperties.ACTION, TemplateJsonCommandProperties.JPATH })
public class JsonCommand {
	@JsonProperty(TemplateJsonCommandProperties.ACTION)
	private Action action;
	// Stays null when the key is absent; there is no empty-list default, and NON_NULL leaves it
	// out again on output.
	@JsonProperty(TemplateJsonCommandProperties.JPATH)
	private List<String> jpath;

	@JsonProperty(TemplateJsonCommandProperties.ACTION)
	public Action getAction() {
		return action;
	}

	@JsonProperty(TemplateJsonCommandProperties.JPATH)
	public List<String> getJpath() {
		return jpath;
	}

	// Serialized by constant name, e.g. "MERGE".
	public enum Action {
		MERGE, FILTER, JPATH, CLONE
	}
}
