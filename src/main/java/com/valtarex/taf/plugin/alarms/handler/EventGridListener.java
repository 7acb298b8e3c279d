/*
 * Turns device events into alarm changes. onEntryAdded hands each event to processEvent, which
 * skips events whose category is not Device or that lack a type or resource id, then finds the
 * alarm type whose event programmatic name matches the event type. The condition comes from the
 * first transition rule of that type naming the event type, and createOrUpdateAlarm uses it to
 * activate or clear the asset's active alarm, or to create a new one. All state lives in the two
 * injected services, and the event is returned unchanged.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.taf.plugin.alarms.model.AlarmProperties;
import com.valtarex.taf.plugin.alarms.model.EventProperties;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.valtarex.taf.plugin.alarms.service.AlarmTypeService;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Process events posted from G2 event-grid.
 *
 */
public class EventGridListener implements OnEntryAdded {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventGridListener.class);
    
    private AlarmService alarmService;

    private AlarmTypeService alarmTypeService;
    
    /**
     * Both services are required: Assert.notNull throws IllegalArgumentException on a null
     * argument, so a listener never exists without them.
     */
    public EventGridListener(AlarmService alarmService, AlarmTypeService alarmTypeService) {
        Assert.notNull(alarmService);
        Assert.notNull(alarmTypeService);
        this.alarmService = alarmService;
        this.alarmTypeService = alarmTypeService;
    }

    public JsonNode onEntryAdded(JsonNode event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("onEntryAdded event={}", event);
        }
        processEvent(event);
        return event;
    }

    private void processEvent(JsonNode event) {
        // path().asText() yields an empty string for a missing field, so an event without a
        // category is skipped here instead of failing.
        if (!"Device".equals(event.path(EventProperties.CATEGORY).asText())) {
            LOGGER.debug("not a device event, skip the event");
            return;
        }

        String type = event.path(EventProperties.TYPE).asText();
        String assetId = event.path(EventProperties.RESOURCE_ID).asText();
        String assetName = event.path(EventProperties.RESOURCE_NAME).asText();
        // The resource name is not checked and may be empty when it is passed on to alarm
        // creation.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(assetId)) {
            LOGGER.debug("missing event type, skip the event");
            return;
        }
        
        JsonNode alarmType = alarmTypeService.getAlarmTypeByEventProgrammaticName(type);
        if (alarmType == null) {
            LOGGER.debug("can't find alarm type based on the type, skip the event");
            return;
        }
        
        String alarmCondition = getAlarmCondition(type, alarmType);
        
        createOrUpdateAlarm(event, assetId, assetName, alarmType, alarmCondition);
        
    }

    private void createOrUpdateAlarm(JsonNode event, String assetId, String assetName, JsonNode alarmType,
            String alarmCondition) {
        // The lookup key is the alarm type name, the asset id and the component, and a missing
        // componentIdentifier falls back to Base; only _id, state and transitions are fetched.
        ObjectNode alarm = alarmService.getActiveAlarm(alarmType.path("programmaticName").asText(), 
                assetId, 
                event.path("componentIdentifier").asText("Base"), 
                ProjectionUtil.includeFields(new String[] { "_id", 
                        AlarmProperties.ALARM_STATE, 
                        AlarmProperties.ALARM_TRANSITIONS }));
        String eventId = event.path("_id").asText();
 
        // Example: with no active alarm and a rule mapping the event type to Active, createAlarm
        // runs, while Clear does nothing; any other condition, including null, changes nothing in
        // either branch.
        if (alarm != null) {
            //there is an active alarm, update the alarm status
            if ("Active".equals(alarmCondition)) {
                alarmService.activateAlarmByEvent(alarm, event);
            } else if ("Clear".equals(alarmCondition)) {
                alarmService.clearAlarmByEvent(alarm, event);
            }
        } else {
            //no active alarm, if alarmCondition is Active, create a new alarm
            if ("Active".equals(alarmCondition)) {
                alarmService.createAlarm(eventId, alarmType, assetId, assetName, event);
            }
        }
    }

    /**
     * Finds the alarm condition of the transition rule matching the event type.
     *
     * @return the alarm condition, or null if no transition rule matches
     */
    private String getAlarmCondition(String type, JsonNode alarmType) {
        final ArrayNode transitionRules = (ArrayNode)alarmType.get("transitionRules");
        for(int i = 0; i < transitionRules.size(); i++) {
            if (type.equals(transitionRules.get(i).get("eventTypeProgrammaticName").asText())) {
                return transitionRules.get(i).get("alarmCondition").asText();
            }
        }
        return null;
    }
}
