/*
 * Declares the template operations: evaluating a template object with parameter data into a
 * String, validating and adding JSON templates, and fetching a ResourceTemplate by id.
 */
package com.valtarex.taf.plugin.template;

import com.valtarex.taf.plugin.template.model.ResourceTemplate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public interface TemplateService {
	
	public String evaluateTemplate(ObjectNode template, 
		 								ObjectNode parameter);
	
	public void validateTemplate(JsonNode template);
	
	public void addTemplate(JsonNode template);

	public ResourceTemplate getResourceTemplate(String id);
}
