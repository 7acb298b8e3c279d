/*
 * Ties template records into the create, update and delete hooks by delegating to TemplateService.
 * Before a create or update, the incoming JSON is validated. After a create or update, the same
 * JSON is passed to addTemplate. Every hook returns the node it received, and the delete hook does
 * nothing else.
 */
package com.valtarex.taf.plugin.template.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.taf.plugin.template.TemplateService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("templateCrudEventHandler")
public class TemplateCrudEventHandler implements OnBeforeCreate, OnBeforeDelete, OnAfterCreate, OnBeforeUpdate,
		OnAfterUpdate {

	@Autowired
	private TemplateService templateService;

	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		templateService.validateTemplate(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onAfterCreate(JsonNode dataIn) {
		templateService.addTemplate(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onBeforeUpdate(JsonNode dataIn) {
		templateService.validateTemplate(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onAfterUpdate(JsonNode dataIn) {
		// Update calls addTemplate just as create does, so both paths end in the same method.
		templateService.addTemplate(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onBeforeDelete(JsonNode dataIn) {
		return dataIn;
	}

}
