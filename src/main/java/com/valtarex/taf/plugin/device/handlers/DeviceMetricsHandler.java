/*
 * Overrides the single-record step of MetricsViewHandler. A queried device gains a metrics object
 * when the request names metrics parameters and does not ask for the metricsview projection.
 * Values and definitions fetched for the named datapoints are paired by name, merged, and stored
 * under that name.
 */
package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * OnAfterQuery handler for devices
 */
public class DeviceMetricsHandler extends MetricsViewHandler {

    @Override
    protected JsonNode processSingleNode(JsonNode dataIn) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {

            // Only the first projection value is compared, and case does not matter. Any value
            // other than metricsview, or no projection at all, lets metrics be added.
            String[] projection = ((ServletRequestAttributes) attributes).getRequest()
                    .getParameterValues("projection");

            String[] datapointNames = ((ServletRequestAttributes) attributes).getRequest().getParameterValues("metrics");

            // Add metrics data to response
            if ((projection == null || !METRICSVIEW_PROJECTION.equalsIgnoreCase(projection[0])) && datapointNames != null
                    && datapointNames.length > 0) {
                String resId = dataIn.path("_id").asText();
                // Repeated metrics parameters are joined with commas, so ?metrics=a&metrics=b asks
                // the service for a,b.
                ObjectNode dataPointValuesAndDefinitions = dataPointService
                        .getDataPointValuesAndDefinitions(resId, "Base", StringUtils.join(datapointNames, ','));
                ObjectNode metrics = JsonUtil.createObjectNode();
                for (JsonNode dpValue : dataPointValuesAndDefinitions.get("datapoint_values")) {
                    String cid = dpValue.get("cid").asText();
                    // Keeps the text after the last ::, so x::y::power becomes power. A cid
                    // without :: becomes null, and its value is skipped.
                    cid = (cid != null && cid.contains("::")) ? cid.substring(cid.lastIndexOf("::") + "::".length()) : null;
                    if (cid != null) {
                        for (JsonNode dpDef : dataPointValuesAndDefinitions.get("datapoint_definitions")) {
                            // Names match without regard to case, and the first matching
                            // definition wins. The merged definition and value are stored under
                            // the cid.
                            if (cid.equalsIgnoreCase(dpDef.get("programmaticName").asText())) {
                                metrics.set(cid, JsonUtil.merge(dpDef, dpValue));
                                break;
                            }
                        }
                    }
                }
                ((ObjectNode) dataIn).set("metrics", metrics);
            }
        }
        return dataIn;
    }
}
