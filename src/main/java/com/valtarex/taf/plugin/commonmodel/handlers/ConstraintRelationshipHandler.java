package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

/**
 * This class is the event handler for constraint relationship entities.
 */
public class ConstraintRelationshipHandler implements OnBeforeCreate {

    public JsonNode onBeforeCreate(JsonNode dataIn) {
        if (dataIn.isObject()) {
            ObjectNode node = (ObjectNode) dataIn;
            // the instance type is stored as the 'context'
            String instanceType = node.path("_type").asText();
            // Any existing context value is overwritten by the _type; a missing _type gives an
            // empty context.
            node.set("context", new TextNode(instanceType));
        }

        return dataIn;
    }

}
