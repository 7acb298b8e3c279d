/*
 * Derives one overall status for a resource from the actual communication-path, communication and
 * alarm values under its "status" object. It writes that status back into the same object as
 * "overallStatusActual" and patches the resource through the "assets" domain service. The order of
 * the checks sets the priority: a not-operational path comes first, then an empty or
 * non-communicating communication status, then a communication value that maps to an
 * OverallStatus, then the alarm value, with NORMAL as the fallback. The input node is changed in
 * place and returned.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators.common;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.assetstatus.common.OverallStatus;
import com.valtarex.taf.plugin.assetstatus.common.ResourceDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class OverallStatusProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(OverallStatusProcessor.class);

    @Autowired
    private DomainServiceFactory factory;

    /**
     * Fetched again from the factory on each calculateStatus call, not once at injection.
     */
    private DomainService assetsService;

    @Autowired
    private ResourceDetailsAccessor resourceDetailsAccessor;

    public JsonNode calculateStatus(JsonNode statusNode) {
        assetsService = factory.get("assets");
        // path(...).asText() yields an empty string for a missing field, so absent values land in
        // the empty-string checks below instead of failing.
        String resourceId = statusNode.path("_id").asText();
        JsonNode statusInnerNode = statusNode.path("status");
        String actualResAlarmStatus = statusNode.path("status").path("alarmStatusActual").asText();
        String actualCommunicationStatus = statusNode.path("status").path("communicationStatusActual").asText();
        String actualCommunicationPathStatus = statusNode.path("status").path("communicationPathStatusActual").asText();
        OverallStatus overallStatus = null;
        // The comparison ignores case, so "notoperational" also wins here, even when the
        // communication status is empty.
        if (!actualCommunicationPathStatus.isEmpty() && actualCommunicationPathStatus.equalsIgnoreCase("NotOperational")) {
            LOGGER.debug("Communication Path Status indicates path down");
            overallStatus = OverallStatus.COMMUNICATON_PATH_DOWN;
        } else if (actualCommunicationStatus.isEmpty()) {
            LOGGER.debug("Communication Status is Empty, assuming attempting to communicate");

            overallStatus = OverallStatus.ATTEMPTING_TO_COMMUNICATE;
        } else if (actualCommunicationStatus != null && actualCommunicationStatus.equalsIgnoreCase("Not Communicating")) {
            LOGGER.debug("Communication Status is set to not communicating");

            overallStatus = OverallStatus.COMMUNICATION_LOST;
        } else {
            // Reached only for a non-empty value other than "Not Communicating"; a null result
            // means the value has no overall-status counterpart.
            overallStatus = OverallStatus.getEnum("communication", actualCommunicationStatus);
            if (overallStatus == null) {
                LOGGER.debug("Communication Status was not found as valid Overall Status {}, checking alarms status", actualCommunicationStatus);
                overallStatus = OverallStatus.getEnum("alarm", actualResAlarmStatus);
                if (overallStatus == null) {
                    LOGGER.debug("Alarm status not found as valid Overall Status, propably is informational {}, assuming Normal", actualResAlarmStatus);
                    overallStatus = OverallStatus.NORMAL;
                }
            }
        }
        ((ObjectNode) statusInnerNode).put("overallStatusActual", overallStatus.getName());
        assetsService.patchUpdate(resourceId, resourceDetailsAccessor.generateSimplifiedAssetVersion(statusNode));
        LOGGER.debug("Updating status in DB for resource {} {}", resourceId, statusNode);
        return statusNode;
    }

}
