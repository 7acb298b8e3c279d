/*
 * Recomputes a resource's alarmStatusActual from one incoming alarm and saves it to the "assets"
 * service. It reads the current status through ResourceDetailsAccessor, compares severities with
 * AlarmSeverityUtil, and on a clear of the current top severity queries the "alarms" service for
 * still-active alarms and takes the highest. Only "Active" and "Cleared" alarm states lead to any
 * work. The returned node, with "_id" set, feeds OverallStatusProcessor.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators.common;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.assetstatus.common.AlarmSeverityUtil;
import com.valtarex.taf.plugin.assetstatus.common.ResourceDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AlarmStatusProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmStatusProcessor.class);

    @Autowired
    private DomainServiceFactory factory;
    /**
     * Reassigned from the factory on every calculateStatus call rather than at construction, so
     * its value is whatever the latest call fetched.
     */
    private DomainService assetsService;
    @Autowired
    private ResourceDetailsAccessor resourceDetailsAccessor;

    public JsonNode calculateStatus(JsonNode alarmNode) {
        LOGGER.debug("Calculating status based on alarm {}", alarmNode);
        String alarmState = alarmNode.path("alarmState").asText();
        // Severity is normalised before comparison so incoming names match the vocabulary stored
        // on the resource.
        String alarmSeverity = mapStatus(alarmNode.path ("alarmSeverityProgrammaticName").asText());
        // Exact, case-sensitive match; any other state, including a missing one (empty text),
        // returns null with no database access.
        if (!(alarmState.equals("Active") || alarmState.equals("Cleared")))
          return null;

        assetsService = factory.get("assets");
        String resourceId = alarmNode.path("resourceId").asText();
        LOGGER.debug("Calculating status for resource {}", resourceId);
        // When the resource has no current status, nothing is written and null is returned.
        JsonNode statusNode = resourceDetailsAccessor.getResourceCurrentStatus(resourceId);
        LOGGER.debug("Current Resource status node {}", statusNode);
        if (statusNode != null) {
            String actualResAlarmStatus = statusNode.path("status").path("alarmStatusActual").asText();
            LOGGER.debug("Current Resource actual alarm status {}", actualResAlarmStatus);

            String effectiveStatus = calculateEffectiveStatus(resourceId, actualResAlarmStatus, alarmState, alarmSeverity);
            LOGGER.debug("Newly calculated alarm status is {}", effectiveStatus);
            JsonNode statusInnerNode = statusNode.path("status");
            // Creates the status object when absent so the put below always has an ObjectNode to
            // write into.
            if (statusInnerNode.isMissingNode()) {
                statusInnerNode = ((ObjectNode) statusNode).putObject("status");
            }

            ((ObjectNode) statusInnerNode).put("alarmStatusActual", effectiveStatus);
            // The patch goes out before "_id" is added, so the id is only present in the returned
            // node, not in the update body.
            assetsService.patchUpdate(resourceId, statusNode);
            ((ObjectNode) statusNode).put("_id", resourceId);
            LOGGER.debug("Updating status in DB for resource {} {}", resourceId, statusNode);
        }
       return statusNode;
    }

    /**
     * Maps "Information" to "Informational" and "Severe Warning" to "Warning"; every other value
     * passes through unchanged.
     */
    private String mapStatus(String status){
        String mappedStatus = status;
        if("Information".equals(status)){
            mappedStatus="Informational";
        }
        if("Severe Warning".equals(status)){
            mappedStatus="Warning";
        }
        return mappedStatus;
    }

    /**
     * A cleared alarm whose severity equals the current status triggers a recomputation from
     * remaining active alarms; an active alarm comparing above the current status replaces it;
     * every other case keeps the current status. For example, a cleared alarm of a different
     * severity from the current status leaves it unchanged.
     */
    private String calculateEffectiveStatus(String resourceId, String actualResAlarmStatus, String alarmState, String alarmSeverity) {
        if (alarmState.equals("Cleared") && AlarmSeverityUtil.compare(actualResAlarmStatus, alarmSeverity) == 0) {
            return recalculateStatus(findActiveAlarms(resourceId));
        } else if (alarmState.equals("Active") && AlarmSeverityUtil.compare(actualResAlarmStatus, alarmSeverity) < 0)
            return alarmSeverity;
        return actualResAlarmStatus;
    }

    /**
     * Backslashes are escaped before quotes so an escape added for a quote is not itself doubled.
     */
    private Iterable<JsonNode> findActiveAlarms(String resourceId) {
        DomainService service = factory.get("alarms");
        Filter filter = new Filter();
        // escape the id so it cannot break out of the quoted query value
        String safeResourceId = resourceId.replace("\\", "\\\\").replace("'", "\\'");
        filter.setQuery("{$and:[{resourceId: '" + safeResourceId + "'},  {alarmState : 'Active'}]}");
        return service.getPage(null, filter);
    }

    /**
     * Each active alarm's severity goes through mapStatus first, then AlarmSeverityUtil picks the
     * highest of the list.
     */
    private String recalculateStatus(Iterable<JsonNode> alarms) {
        List<String> alarmsList = StreamSupport.stream(alarms.spliterator(), false)
                .map(alarm -> mapStatus(alarm.path("alarmSeverityProgrammaticName").asText()))
                .collect(Collectors.toList());
        return AlarmSeverityUtil.getHighestAlarm(alarmsList);
    }
}
