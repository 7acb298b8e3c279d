/*
 * After a query, attaches datapoint values and definitions to each returned record when the
 * current web request asks for the metricsview projection. onAfterQuery sends an array through
 * processMultipleNodes, which runs processSingleNode on each element. A single record goes
 * straight to processSingleNode, which subclasses may override.
 */
package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.taf.plugin.device.services.DataPointService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * OnAfterQuery handler. This will be invoked after an resource is queried from
 * the database. This allows post-processing of the data read from the database.
 */
public class MetricsViewHandler implements OnAfterQuery {

    protected static final String METRICS_PROPERTY = "metrics";
    protected static final String PROJECTION_PARAMETER = "projection";
    /**
     * METRICS_PROPERTY and DP_NAMES_PARAMETER hold the same text, metrics. One names the response
     * field and the other names the request parameter.
     */
    protected static final String DP_NAMES_PARAMETER = "metrics";
    protected static final String METRICSVIEW_PROJECTION = "metricsview";

    @Autowired
    protected DataPointService dataPointService;

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        if (dataIn.isArray()) {
            return processMultipleNodes(dataIn);
        } else {
            return processSingleNode(dataIn);
        }
    }

    protected JsonNode processSingleNode(JsonNode dataIn) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request, with no request bound to the thread, the record is returned
        // unchanged.
        if (attributes instanceof ServletRequestAttributes) {

            String projection = ((ServletRequestAttributes) attributes).getRequest().getParameter(PROJECTION_PARAMETER);

            // Add metrics data to response
            if (METRICSVIEW_PROJECTION.equals(projection)) {
                String resId = dataIn.path("_id").asText();
                String datapointNames = ((ServletRequestAttributes) attributes).getRequest().getParameter(DP_NAMES_PARAMETER);
                ObjectNode metrics = dataPointService.getDataPointValuesAndDefinitions(resId, "Base", datapointNames);
                ((ObjectNode) dataIn).set(METRICS_PROPERTY, metrics);
            }
        }
        return dataIn;
    }

    private JsonNode processMultipleNodes(JsonNode dataIn) {
        ArrayNode array = (ArrayNode) dataIn;
        for (int i = 0; i < array.size(); i++) {
            JsonNode currNode = array.get(i);
            // Elements are replaced in place, so the returned node is the same array that came in.
            array.set(i, processSingleNode(currNode));
        }
        return dataIn;
    }

}
