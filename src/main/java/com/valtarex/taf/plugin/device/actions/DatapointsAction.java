/*
 * Returns a device's data points. With no category it returns everything from the data point
 * service; with a category it returns only that category's list, wrapped in an object keyed by the
 * category name.
 */
package com.valtarex.taf.plugin.device.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.taf.plugin.device.services.DataPointService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Device Datapoints action.
 */
public class DatapointsAction implements OnExecuteCustomAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceShutdownAction.class);

    @Autowired
    private DataPointService dataPointService;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        // A missing id gives an empty string rather than null, because path returns a missing node
        // whose text is empty.
        String deviceId = dataIn.path("id").asText();

        LOGGER.debug("deviceId:" + deviceId);

        final JsonNode paramNode = dataIn.path("parameter");
        // Extract datapoint category from parameter payload
        JsonNode dataPointCategory = paramNode.path("dataPointCategory");
        // Only an absent field takes this branch. An explicit JSON null is present, and its text,
        // "null", is used as the category.
        if (dataPointCategory.isMissingNode()) {
            LOGGER.debug("Category not specified, so getting all available datapoints categories");
            return dataPointService.getDataPoints(deviceId);
        } else {
            JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

            ObjectNode objectNode = nodeFactory.objectNode();
            // The list is attached to objectNode under the category's name.
            ArrayNode nodes = objectNode.putArray(dataPointCategory.asText());
            // Example: category "power" with two results yields {"power": [dp1, dp2]}; with no
            // results it yields {"power": []}.
            List<JsonNode> dps = dataPointService.getDataPoints(deviceId, dataPointCategory.asText());
            dps.forEach((dpNode) -> nodes.add(dpNode));

            return objectNode;
        }
    }
}
