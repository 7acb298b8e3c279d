/*
 * Holds the entity name and JSON keys of a domain service call: a service name and an action.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class TemplateDomainServiceCallProperties {
	public final static String ENTITY_NAME = "TemplateDomainServiceCall";
	public final static String ACTION = "action";
	public final static String SERVICE_NAME = "serviceName";

	protected TemplateDomainServiceCallProperties() {
	}
}
