package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

public class AuditEventService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventService.class);

    private static final String TIMESTAMP = "timestamp";
    private static final String ORIGIN_ID = "originId";
    private static final String EVENTS = "events";
    private static final String RESOURCE_ID = "resourceId";
    private static final String RESOURCE_NAME = "resourceName";
    private static final String PARAMETERS = "parameters";
    private static final String ALARM_NAME_PARAMETER = "alarmName";
    private static final String MANUAL_CLEAR_ALARM_EVENT_JSON_PATH = "/templates/manualClearAlarmEvent.json";
    private ObjectNode manualClearAlarmEventNode;

    private DomainServiceFactory factory;

    public AuditEventService(DomainServiceFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    @PostConstruct
    private void init() {
        InputStream inputStream = null;
        try {
            // If the template resource is missing, getResource returns null and this throws a
            // NullPointerException, which the IOException handler does not catch.
            inputStream = AuditEventService.class.getResource(MANUAL_CLEAR_ALARM_EVENT_JSON_PATH).openStream();
            // The stream is not closed here; the template is loaded once and kept as the base for
            // every event.
            manualClearAlarmEventNode = (ObjectNode) JsonUtil.loadJson(inputStream);
        } catch (IOException e) {
            // On failure the template stays null, so each later fireEventManualClearAlarm call
            // fails at the deep copy.
            LOGGER.error("Unable to load the template for manual clear alarm event", e);
        }
    }

    /**
     * Fire an event for a manual dismissal of an alarm.
     *
     * @param deviceId an identifier of the device associated with this alarm
     * @param deviceName the name of the device associated with this alarm
     * @param alarmName the display name of the alarm to dismiss
     */
    public void fireEventManualClearAlarm(String deviceId, String deviceName, String alarmName) {
        // The copy keeps the shared template unchanged between calls, since the fields below are
        // overwritten on each event.
        ObjectNode event = (ObjectNode) JsonUtil.deepCopyJsonNode(manualClearAlarmEventNode);

        // The timestamp is ISO 8601 in UTC with milliseconds, for example
        // "2000-01-01T12:00:00.000Z".
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
        String dateString = fmt.print(new Date().getTime());

        // With no authenticated caller, the origin is an empty string rather than null.
        String originId = "";
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null) {
            originId = authentication.getName();
        }

        // update event with the right timestamp and originId
        event.put(TIMESTAMP, dateString);
        event.put(ORIGIN_ID, originId);

        // replace resourceId and resourceName with the right deviceId and deviceName
        event.put(RESOURCE_ID, deviceId);
        event.put(RESOURCE_NAME, deviceName);

        // add parameter to the event to provide the alarmName as a parameter
        ObjectNode parameters = JsonNodeFactory.instance.objectNode();
        parameters.put(ALARM_NAME_PARAMETER, alarmName);
        // Any "parameters" object in the template is replaced as a whole, not merged.
        event.set(PARAMETERS, parameters);

        LOGGER.debug("About to publish Event : {}", event);

        DomainService service = factory.get(EVENTS);
        service.create(event);

        LOGGER.debug("Successfully created Event : {}", event);
    }

}
