/*
 * Entry point that serialises status work per resource under a distributed lock and dispatches by
 * trigger type. An EVENT is turned into a communication status by EventStatusProcessor, refined by
 * OverallStatusProcessor, published to "AssetStatusTopic", and, for assets whose hierarchy
 * includes Engine, followed by a fire-and-forget propagation job. An ALARM is handed to
 * AlarmResourceRulesProcessor. init must run after injection, because the topic publisher needs
 * the injected DomainServiceFactory.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.taf.plugin.assetstatus.common.TopicPublisher;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.EventStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.OverallStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.exception.PluginAssetStatusException;
import com.valtarex.taf.plugin.assetstatus.rules.AlarmResourceRulesProcessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AssetStatusManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssetStatusManager.class);

    public static final String INVALID_COMMUNICATION_STATUS_MSG = "taf-plugin-asset-status.error.invalid.commStatus";

    @Autowired
    private EventStatusProcessor eventEvaluator;
    @Autowired
    private OverallStatusProcessor overallStatusEvaluator;
    @Autowired
    private DomainServiceFactory factory;
    @Autowired
    private JobService jobService;
    @Autowired
    private DistributedLockService distributedLockService;
    @Autowired
    private AlarmResourceRulesProcessor rulesProcessor;


    /**
     * Created in init rather than at field declaration because factory is still null until
     * injection completes.
     */
    private TopicPublisher assetStatusTopicPublisher;

    @PostConstruct
    public void init() {
        assetStatusTopicPublisher = new TopicPublisher(factory, "AssetStatusTopic");
    }

    /**
     * Silently returns when either argument is null; otherwise it holds the lock for the whole
     * dispatch, including publishing and the job submission.
     */
    public void calculateStatus(JsonNode node, TriggerType type) {

        if (node == null || type == null ) {
            LOGGER.debug("calculateStatus invoked with null parameters, node={}, type={}", node, type);
            return;
        }

        JsonNode statusNode = null;
        // A missing resourceId gives an empty string, so every such node shares the single key
        // "AssetStatusManagerKey"; resource "abc" gets "AssetStatusManagerKeyabc".
        final String resourceId = node.path("resourceId").asText();
        final String distributedLockKey = "AssetStatusManagerKey" + resourceId;
        try {
            // The 60-second duration is passed to the lock service, and work on the same
            // resourceId in other calls waits on this key.
            distributedLockService.lock(distributedLockKey, 60L, TimeUnit.SECONDS);
            if(type.equals(TriggerType.EVENT)) {
                statusNode = processEvent(node);

                // Nothing is published and no engine check runs when evaluation failed or the
                // asset was not found.
                if (statusNode != null) {
                    assetStatusTopicPublisher.publish(statusNode);
                    checkEngineEvents(node);
                }
            }

            // The two checks are independent ifs, but a TriggerType holds one value, so only one
            // branch runs per call.
            if (type.equals(TriggerType.ALARM)) {
                LOGGER.debug("Processing Alarm rules......");
                rulesProcessor.processAlarm(node);
            }
        } finally {
            // Unlocking in finally releases the key even when rule processing or publishing
            // throws.
            distributedLockService.unlock(distributedLockKey);
        }
    }

    /**
     * Same two-stage shape as AssetAlarmOverallEvaluator but with the event stage; exceptions
     * become null, which calculateStatus treats as nothing to publish.
     */
    private JsonNode processEvent(JsonNode eventNode) {
        try {
            JsonNode statusNode = eventEvaluator.calculateStatus(eventNode);

            if (statusNode == null)
                return null;

            return overallStatusEvaluator.calculateStatus(statusNode);

        } catch (Exception e) {
            LOGGER.error("Error calculating resource status {} ", eventNode, e);
        }
        return null;
    }

    public enum TriggerType {
        ALARM("alarm"),
        EVENT("event");

        private final String name;

        TriggerType(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Matches case-insensitively against "alarm" and "event"; any other value, including null,
         * throws PluginAssetStatusException carrying the value.
         */
        public static TriggerType getEnum(String value) {
            for (TriggerType v : values())
                if (v.getName().equalsIgnoreCase(value)) return v;
            throw new PluginAssetStatusException(null, INVALID_COMMUNICATION_STATUS_MSG,
                                                 value);
        }
    }


    private void checkEngineEvents(JsonNode node) {

        if (isEngineEvent(node)) {
            ObjectNode request = buildPropagationRequest(node);
            sendPropagationRequest(request);
        }

    }

    /**
     * True only when node.data.data._hierarchy is an array containing "Engine" in any letter case;
     * a missing path or a non-array gives false.
     */
    private boolean isEngineEvent(JsonNode node) {
        boolean isEngine = false;
        if (node.has("data") &&  node.get("data").has("data")) {
                ObjectNode data = (ObjectNode) node.get("data").get("data");
                JsonNode hierarchyNode = data.path("_hierarchy");
                if (hierarchyNode.isArray()) {
                    for (JsonNode typeName : hierarchyNode) {
                        if (typeName.asText().equalsIgnoreCase("Engine")) {
                            isEngine = true;
                            break;
                        }
                    }
                }
        }
        return isEngine;
    }

    /**
     * Builds an async job request for the communication path propagation command, with runOnCreate
     * false and parameterData holding engineId and type.
     */
    private ObjectNode buildPropagationRequest(JsonNode node) {
        ObjectNode propRequest = JsonNodeFactory.instance.objectNode();
        propRequest.put("runMode", "async");
        propRequest.set("runOnCreate", BooleanNode.FALSE);
        propRequest.put("commandProgrammaticName", "taf-plugin-asset-status.communicationpathpropagation");

        // with() creates parameterData on its first call and returns the same object on the
        // second, so both values end up in one nested object.
        propRequest.with("parameterData").put("engineId", node.get("resourceId").asText());
        propRequest.with("parameterData").put("type", node.path("type").asText());
        return propRequest;

    }

    /**
     * Returns whatever the job service hands back, cast to ObjectNode; the job itself runs without
     * being awaited.
     */
    public ObjectNode sendPropagationRequest(JsonNode payload) {
        return (ObjectNode) jobService.executeJobFireAndForget(payload);
    }
}
