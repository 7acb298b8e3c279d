/*
 * Collection action that re-monitors every device whose monitored-object mappings match a
 * caller-supplied pattern. onExecuteCollectionAction checks that parameter.filter is present and
 * not blank. reMonitor then queries the "monitoredobjects" service with that pattern as a regex,
 * and each match is switched off and back on through the "assets" service's disablemonitoring and
 * enablemonitoring actions. The response is a fixed Success status once the loop completes.
 */
package com.valtarex.taf.plugin.commonmodel.actions;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

public class DeviceReMonitorAction implements OnExecuteCollectionAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceReMonitorAction.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    private static final String MONOBJ_DEP_FIELD_PATH = "dependencies.productMonitoringMappings";
    private static final String ASSET_OBJ_ID = "objectId";
    private static final String OBJECT_NAME = "objectName";
    /**
     * Only one page of this size (page 0) is fetched, so at most this many monitored objects are
     * processed per call.
     */
    private static final int PAGE_SIZE = 1000000;


    @Override
    public ObjectNode onExecuteCollectionAction(JsonNode dataIn) {

        JsonNode parameterNode = dataIn.get("parameter");

        // hasNonNull rejects both a missing filter and an explicit JSON null with the "not
        // provided" error; a non-text value such as a number is converted by asText.
        if (parameterNode != null && parameterNode.hasNonNull("filter")) {
            String filterStr = parameterNode.path("filter").asText();

            // Example: a filter of "  " trims to empty and is rejected as empty, while "abc" goes
            // on to the query.
            if ((filterStr != null) && (!filterStr.trim().isEmpty())) {
                return this.reMonitor(filterStr);
            } else {
                throw new MtpRuntimeException((String)null, HttpStatus.BAD_REQUEST, "filter parameter is empty. dataIn is: " + dataIn, new Object[0]);
            }
        } else {
            throw new MtpRuntimeException((String)null, HttpStatus.BAD_REQUEST, "filter parameter not provided.", new Object[0]);
        }

    }

    private ObjectNode reMonitor(String filterStr) {
        DomainService monitoredObjectsService = domainServiceFactory.get("monitoredobjects");
        DomainService assetService = domainServiceFactory.get("assets");

        Filter filter = new Filter();
        // The filter string is used as a regular expression, not a literal, so characters such as
        // dots or brackets keep their regex meaning; the query is passed on as the criteria
        // document's string form.
        Criteria criteria =  Criteria.where(MONOBJ_DEP_FIELD_PATH).regex(filterStr);
        String queryStr =  criteria.getCriteriaObject().toString();
        filter.setQuery(queryStr);

        Page<JsonNode> monitoredObjects = monitoredObjectsService.getPage(new PageRequest(0, PAGE_SIZE), filter);

        if (monitoredObjects.getNumberOfElements() == 0) {
            LOGGER.info("No devices to re monitor found matching query: " + queryStr);
        } else {
            LOGGER.info(String.format("Found %d devices to re monitor (from query: %s)", monitoredObjects.getNumberOfElements(), queryStr));
        }

        ObjectNode results = JsonNodeFactory.instance.objectNode();

        // Objects are processed one at a time; an exception from getDeviceId or either action
        // stops the loop, leaving earlier devices already re-monitored and later ones untouched.
        for (JsonNode monitoredObj : monitoredObjects) {
            String deviceId = getDeviceId(monitoredObj);

            // Disable must run before enable so the device ends up monitored again.
            assetService.executeAction(deviceId, "disablemonitoring", null);
            assetService.executeAction(deviceId, "enablemonitoring", null);
            LOGGER.info(String.format("   Re-monitored asset %s (id: %s)", monitoredObj.get(OBJECT_NAME), deviceId));
        }

        results.put("statusMessage", "Success");
        return results;
    }


    /**
     * Reads objectId from the monitored object; a missing field or blank text leaves the id empty
     * and raises a RuntimeException carrying the whole object.
     */
    private String getDeviceId(JsonNode monitoredObj) {
        String deviceId = "";

        if (monitoredObj.get(ASSET_OBJ_ID)!= null) {
            deviceId = monitoredObj.get(ASSET_OBJ_ID).asText();
        }

        if ((deviceId == null) || (deviceId.trim().isEmpty())) {
            throw new RuntimeException("Asset id not found for monitored object: " + monitoredObj.toString());
        }
        return deviceId;
    }

}
