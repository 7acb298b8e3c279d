/*
 * Before a named hierarchy relationship is created, its hierarchyNameId is copied as text into the
 * "context" field. Input that is not a JSON object is returned unchanged.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class NamedHierarchyRelationshipHandler implements OnBeforeCreate {
	
	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		if(dataIn.isObject()) {
		    ObjectNode node = ((ObjectNode)dataIn);
    		String hierarchyNameId = node.path("hierarchyNameId").asText();
    		node.set("context", new TextNode(hierarchyNameId));
		}

		return dataIn;
	}

}
