/*
 * Derives an overall status from an asset change event that carries both new and old asset
 * documents under data.data and data.oldData. Both are reduced with ResourceDetailsAccessor, then
 * one transition is detected: communication status newly set to lost while overall status is empty
 * or Normal. Only that case writes ATTEMPTING_TO_COMMUNICATE to the "assets" service and returns
 * the node; everything else returns null.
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

public class DBOverallStatusProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DBOverallStatusProcessor.class);

    @Autowired
    private DomainServiceFactory factory;
    private DomainService assetsService;
    @Autowired
    private ResourceDetailsAccessor resourceDetailsAccessor;

    public JsonNode calculateStatus(JsonNode eventNode) {

        assetsService = factory.get("assets");
        // Uses get, not path, so the event must carry a data object containing both data and
        // oldData.
        JsonNode assetFromDB = eventNode.get("data").get("data");
        JsonNode statusNode = resourceDetailsAccessor.generateSimplifiedAssetVersion(assetFromDB);


        // The resource id comes from "_id" of the simplified version, not from the event itself.
        String resourceId = statusNode.path("_id").asText();

        JsonNode statusInnerNode = statusNode.path("status");
        String actualCommunicationStatus = statusNode.path("status").path("communicationStatusActual").asText();
        String currOverallStatus = statusNode.path("status").path("overallStatusActual").asText();

        JsonNode oldAssetFromDB = eventNode.get("data").get("oldData");
        JsonNode oldStatusNode = resourceDetailsAccessor.generateSimplifiedAssetVersion(oldAssetFromDB);
        String oldCommunicationStatus = oldStatusNode.path("status").path("communicationStatusActual").asText();

        OverallStatus overallStatus = null;

        // Example: new communication status resolves to COMMUNICATION_LOST, old one is empty,
        // overall is empty; all conditions hold and the asset is marked attempting to communicate.
        // Had the old document already carried any communication status, nothing would change.
        if (!actualCommunicationStatus.isEmpty() && oldCommunicationStatus.isEmpty() &&
                 OverallStatus.getEnum("communication", actualCommunicationStatus) == OverallStatus.COMMUNICATION_LOST &&
                (currOverallStatus.isEmpty()  || OverallStatus.getEnum("alarm", currOverallStatus) == OverallStatus.NORMAL)) {
            LOGGER.debug("Communication Status is Empty, assuming attempting to communicate");
            overallStatus = OverallStatus.ATTEMPTING_TO_COMMUNICATE;
        }

        // The patch body is simplified once more after the overall status is set, while the
        // unsimplified node is the one returned.
        if (overallStatus != null) {
            ((ObjectNode) statusInnerNode).put("overallStatusActual", overallStatus.getName());
            assetsService.patchUpdate(resourceId, resourceDetailsAccessor.generateSimplifiedAssetVersion(statusNode));

            LOGGER.debug("Overall Updating status in DB for resource {} {}", resourceId, statusNode);
            return statusNode;
        }

        return null;
    }
}
