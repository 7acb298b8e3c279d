/*
 * Holds a template command's call on a domain service: the service's name and one of four actions.
 * Both are read from and written to JSON under the keys in TemplateDomainServiceCallProperties,
 * and null fields are left out of the output.
 */
package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Calls one action of a domain service, named by its path.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ TemplateDomainServiceCallProperties.SERVICE_NAME, TemplateDomainServiceCallProperties.ACTION })
public class DomainServiceCall {
	// There are no setters, so Jackson fills these private fields directly through their
	// annotations.
	@JsonProperty(TemplateDomainServiceCallProperties.SERVICE_NAME)
	private String serviceName;
	@JsonProperty(TemplateDomainServiceCallProperties.ACTION)
	private Action action;

	@JsonProperty(TemplateDomainServiceCallProperties.SERVICE_NAME)
	public String getServiceName() {
		return serviceName;
	}

	@JsonProperty(TemplateDomainServiceCallProperties.ACTION)
	public Action getAction() {
		return action;
	}

	// Serialized by constant name, e.g. "CREATE".
	public enum Action {
		CREATE, DELETE, UPDATE, QUERY
	}
}
