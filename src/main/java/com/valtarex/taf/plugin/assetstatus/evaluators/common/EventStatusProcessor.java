/*
 * Sets an asset's communicationStatusActual from a communication event and saves it through the
 * "assets" service. The event's "type" picks an AssetCommunicationStatus, the asset is loaded by
 * resourceId, its status object gets the mapped value, and a simplified copy from
 * ResourceDetailsAccessor is patched back. The returned asset, with "_id" added, is what
 * AssetStatusManager passes on to OverallStatusProcessor.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators.common;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.assetstatus.common.ResourceDetailsAccessor;
import com.valtarex.taf.plugin.assetstatus.exception.PluginAssetStatusException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EventStatusProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventStatusProcessor.class);

    public static final String INVALID_COMMUNICATION_STATUS_MSG = "taf-plugin-asset-status.error.invalid.commStatus";

    /**
     * Field names read from the event node and the path used to fetch the assets service.
     */
    public static final String EVENT_TYPE = "type";
    public static final String EVENT_RESOURCE_ID = "resourceId";
    public static final String ASSETS_SERVICE_PATH = "assets";
    public static final String ASSET_STATUS_GRID = "assetstatusgrid";

    private DomainService assetsService;
    @Autowired
    private DomainServiceFactory factory;
    @Autowired
    private ResourceDetailsAccessor resourceDetailsAccessor;

    /**
     * An unrecognised event type throws from getEnum before any database access, so no asset is
     * touched.
     */
    public JsonNode calculateStatus(JsonNode eventNode) {
        LOGGER.debug("Calculating communication status based on event {}", eventNode);
        String eventType = eventNode.path(EVENT_TYPE).asText();
        String resourceId = eventNode.path(EVENT_RESOURCE_ID).asText();

        AssetCommunicationStatus communicationStatus = AssetCommunicationStatus.getEnum(eventType);

        assetsService = factory.get(ASSETS_SERVICE_PATH);
        return updateAssetStatusInDB(resourceId, communicationStatus);
    }

    private JsonNode updateAssetStatusInDB(String resourceId, AssetCommunicationStatus communicationStatus) {
        // The second argument to getById is passed as null.
        JsonNode assetFromDB = assetsService.getById(resourceId, null);
        LOGGER.debug("Getting status from DB {}", assetFromDB);
        if (assetFromDB == null) {
            LOGGER.debug("Resource not found with ID {}", resourceId);
            return null;
        }

        JsonNode statusDBInnerNode = assetFromDB.path("status");
        // Creates the status object when the stored asset has none, so the put below always
        // succeeds.
        if (statusDBInnerNode.isMissingNode()) {
            statusDBInnerNode = ((ObjectNode) assetFromDB).putObject("status");
        }
        ((ObjectNode) statusDBInnerNode).put("communicationStatusActual",
                communicationStatus.getCommunicationStatus());

        // Patched with a simplified copy of the asset; "_id" is added only afterwards, to the
        // returned node.
        assetsService.patchUpdate(resourceId, resourceDetailsAccessor.generateSimplifiedAssetVersion(assetFromDB));
        ((ObjectNode) assetFromDB).put("_id", resourceId);
        LOGGER.debug("Updating status in DB for resource {} {}", resourceId, assetFromDB);

        return assetFromDB;
    }

    /**
     * Maps an event type code to the stored status text: "t_evt_app_deviceCommLost" gives
     * "NotCommunicating" and its "_clr" counterpart gives "Normal".
     */
    public enum AssetCommunicationStatus {
        COMMUNICATION_ESTABLISHED("t_evt_app_deviceCommLost_clr", "Normal"),
        COMMUNICATION_LOST("t_evt_app_deviceCommLost", "NotCommunicating");

        private final String name;
        private final String communicationStatus;

        private AssetCommunicationStatus(String name, String commStatus) {
            this.name = name;
            this.communicationStatus = commStatus;
        }

        public String getCommunicationStatus() {
            return this.communicationStatus;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Case-insensitive lookup on the event type code; any other value, null included, throws
         * PluginAssetStatusException with the value.
         */
        public static AssetCommunicationStatus getEnum(String value) {
            for (AssetCommunicationStatus v : values())
                if (v.getName().equalsIgnoreCase(value)) return v;
            throw new PluginAssetStatusException(null, INVALID_COMMUNICATION_STATUS_MSG,
                                                 value);
        }
    }
}
