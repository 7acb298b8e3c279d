/*
 * Manages the lifecycle of stored alarm documents: creating them from events, clearing,
 * activating, suspending and acknowledging them, and keeping their notes, shutdown device list and
 * action history. Each operation either reads the alarm by id with a narrow field projection or
 * takes it from the caller. It then builds a small ObjectNode patch, sends it through the "alarms"
 * domain service's patchUpdate, and publishes the returned document. Array-valued fields are
 * copied from the read alarm into the patch and extended there, so each patch carries the whole
 * list. Timestamps come from the event or from the current UTC clock, and user names come from the
 * Spring Security context.
 */
package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.alarms.util.MessageUtil;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.valtarex.taf.plugin.alarms.util.TopicPublisher;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

public class AlarmService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmService.class);

    /**
     * Source of the "alarms" domain service and of both topic publishers; it is looked up on every
     * call, not cached.
     */
    private DomainServiceFactory factory;

    private AuditEventService auditEventService;

    /**
     * Receives the updated alarm after every write in this class except updateAlarmHistory.
     */
    private TopicPublisher alarmTopicPublisher;

    /**
     * Receives the alarm only when its state actually moves: on creation, on either kind of clear,
     * and on a suspend that changes the stored state.
     */
    private TopicPublisher alarmStateChangeTopicPublisher;

    /**
     * Both dependencies are required, and Assert fails fast if either is null. Both publishers are
     * built from the same factory and differ only by topic name.
     */
    public AlarmService(DomainServiceFactory factory, AuditEventService auditEventService)
    {
        Assert.notNull(factory);
        Assert.notNull(auditEventService);
        this.factory = factory;
        this.auditEventService = auditEventService;
        alarmTopicPublisher = new TopicPublisher(factory, "AlarmTopic");
        alarmStateChangeTopicPublisher = new TopicPublisher(factory, "AlarmStateChangeTopic");
    }

    /**
     * Manual clear by the signed-in user. It runs only when the alarm exists and is Active or
     * Supressed; otherwise it just logs. It always returns null, so callers get no document back.
     */
    public JsonNode clearAlarm(String alarmId)
    {
        Filter filter = new Filter();
        // alarmTypeShortDescription, the name the audit event takes, is filled on read from the
        // type, resource, component and data.overrideDisplayName fields.
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmState",
                "alarmTransitions", "alarmTypeProgrammaticName", "resourceId", "componentIdentifier", "data.overrideDisplayName"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null && isActive(alarm))
        {
            // The name is read from the stored alarm before patching, because it feeds the audit
            // event below.
            String alarmName = alarm.path("alarmTypeShortDescription").asText();
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            // The existing transitions are copied into the patch first so the new "Cleared" entry
            // is appended to the full history rather than replacing it.
            if (alarm.has("alarmTransitions"))
            {
                alarmPatch.set("alarmTransitions", alarm.get("alarmTransitions"));
            }
            LOGGER.debug("clear active alarm {}", alarmId);
            String userName = getCurrentUserName();
            // One timestamp is shared by the transition entry and clearedTime so the two always
            // match exactly.
            String transitionTime = ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime());
            ObjectNode alarmTransition = updateAlarmStateAndTransition(alarmPatch, "Cleared", transitionTime);
            alarmPatch.set("clearedBy", new TextNode(userName));
            alarmPatch.set("clearedTime", new TextNode(transitionTime));
            alarmPatch.set("clearedByDevice", BooleanNode.FALSE);
            // createdBy is attached after the helper returns. This works because the helper hands
            // back the same node it appended to the array.
            alarmTransition.set("createdBy", new TextNode(userName));
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            // The state-change topic is published before the general alarm topic. The audit event
            // then uses resourceId and resourceName from the updated document, which the initial
            // projection did not load.
            alarmStateChangeTopicPublisher.publish(updatedAlarm);
            alarmTopicPublisher.publish(updatedAlarm);
            String deviceId = updatedAlarm.path("resourceId").asText();
            String deviceName = updatedAlarm.path("resourceName").asText();
            auditEventService.fireEventManualClearAlarm(deviceId, deviceName, alarmName);
        }
        else
        {
            LOGGER.debug("clear alarm not executed because the alarm is not found or it is not active, alarm={}, alarmId={}", alarm, alarmId);
        }
        return null;
    }

    /**
     * Sets alarmState and appends a matching transition in one step. It returns the new transition
     * so callers can add fields such as createdBy or transitionEventId.
     */
    private ObjectNode updateAlarmStateAndTransition(ObjectNode alarm, String alarmState, String transitionTime)
    {
        alarm.set("alarmState", new TextNode(alarmState));
        return updateTransition(alarm, alarmState, transitionTime);
    }

    /**
     * Appends an entry with state and time to the alarm's alarmTransitions array, creating the
     * array when it is absent or not an array. It does not touch alarmState.
     */
    private ObjectNode updateTransition(ObjectNode alarm, String alarmState, String transitionTime)
    {
        ArrayNode transitionsArray = getOrCreateAlarmTransitionsArray(alarm);
        ObjectNode alarmTransition = JsonNodeFactory.instance.objectNode();
        alarmTransition.set("alarmTransitionState", new TextNode(alarmState));
        alarmTransition.set("transitionTime", new TextNode(transitionTime));
        transitionsArray.add(alarmTransition);
        return alarmTransition;
    }

    /**
     * Device-driven clear. Unlike clearAlarm it neither rereads the alarm nor checks that it is
     * active; the caller supplies the alarm. The event must carry "_id" and "timestamp", since
     * get() on a missing field returns null and asText() on it would throw.
     */
    public void clearAlarmByEvent(ObjectNode alarm, JsonNode event)
    {
        LOGGER.debug("clearAlarmByEvent alarm={}, eventId={}", alarm, event.get("_id").asText());
        DomainService alarms = factory.get("alarms");

        ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
        if (alarm.has("alarmTransitions"))
        {
            alarmPatch.set("alarmTransitions", alarm.get("alarmTransitions"));
        }
        // The event's timestamp, not the current time, becomes both clearedTime and the transition
        // time, so the clear reflects when the device reported it.
        String clearedTime = event.get("timestamp").asText();
        ObjectNode alarmTransition = updateAlarmStateAndTransition(alarmPatch, "Cleared", clearedTime);
        alarmPatch.set("clearedTime", new TextNode(clearedTime));
        alarmPatch.set("clearedByDevice", BooleanNode.TRUE);
        // For device clears, clearedBy holds the event's resource name, and clearedByDevice=true
        // distinguishes it from a user clear.
        alarmPatch.set("clearedBy", new TextNode(event.path("resourceName").asText()));
        alarmTransition.set("transitionEventId", event.get("_id"));

        String alarmId = alarm.path("_id").asText();
        JsonNode updatedAlarm = alarms.patchUpdate(alarmId, alarmPatch);
        alarmStateChangeTopicPublisher.publish(updatedAlarm);
        alarmTopicPublisher.publish(updatedAlarm);
    }

    /**
     * Records a re-activation from an event as a new "Active" transition only. alarmState is not
     * written here, and only the general alarm topic is notified, not the state-change topic.
     */
    public void activateAlarmByEvent(ObjectNode alarm, JsonNode event)
    {
        LOGGER.debug("activateAlarmByEvent alarm={}, eventId={}", alarm, event.get("_id"));
        DomainService alarms = factory.get("alarms");
        ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
        if (alarm.has("alarmTransitions"))
        {
            alarmPatch.set("alarmTransitions", alarm.get("alarmTransitions"));
        }
        ObjectNode alarmTransition = updateTransition(alarmPatch, "Active", event.get("timestamp").asText());
        alarmTransition.set("transitionEventId", event.get("_id"));

        String alarmId = alarm.path("_id").asText();
        JsonNode updatedAlarm = alarms.patchUpdate(alarmId, alarmPatch);
        alarmTopicPublisher.publish(updatedAlarm);
    }

    /**
     * User suspension. The alarm must be Active or already Supressed, so suspending an already
     * suspended alarm still appends another "Supressed" transition. The state "Supressed" is
     * spelled as stored and matched elsewhere in this class.
     */
    public JsonNode suspendAlarm(String alarmId)
    {
        LOGGER.debug("suspendAlarm alarmId={}", alarmId);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmState", "alarmTransitions"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null && isActive(alarm))
        {
            String userName = getCurrentUserName();
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            if (alarm.has("alarmTransitions"))
            {
                alarmPatch.set("alarmTransitions", alarm.get("alarmTransitions"));
            }
            ObjectNode alarmTransition = updateAlarmStateAndTransition(alarmPatch, "Supressed",
                    ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime()));
            alarmTransition.set("createdBy", new TextNode(userName));
            // Decided from the alarm as read, before the patch. For example, a stored state of
            // "Active" gives true and a state-change publish, while "Supressed" gives false and
            // only the general topic.
            boolean stateChanged = !"Supressed".equals(alarm.path("alarmState").asText());
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            if (stateChanged)
            {
                alarmStateChangeTopicPublisher.publish(updatedAlarm);
            }
            alarmTopicPublisher.publish(updatedAlarm);
        }
        else
        {
            LOGGER.debug("suspend alarm not executed because the alarm is not found or it is not active, alarm={}, alarmId={}", alarm,
                    alarmId);
        }
        return null;
    }

    private ArrayNode getOrCreateAlarmTransitionsArray(ObjectNode alarm)
    {
        return getOrCreateArray(alarm, "alarmTransitions");
    }

    /**
     * Returns the array under arrayName when it already is one. Otherwise it puts a fresh empty
     * array there, replacing a missing, null or non-array value, so callers can always append to
     * the result.
     */
    private ArrayNode getOrCreateArray(ObjectNode alarm, String arrayName)
    {
        ArrayNode array;
        JsonNode existing = alarm.path(arrayName);
        if (existing instanceof ArrayNode)
        {
            array = (ArrayNode) existing;
        }
        else
        {
            array = JsonNodeFactory.instance.arrayNode();
            alarm.set(arrayName, array);
        }
        return array;
    }

    /**
     * Marks an active alarm acknowledged by the current user. An alarm whose acknowledged flag is
     * already truthy is left unchanged, so repeated calls keep the first user and time. Returns
     * null in every case.
     */
    public JsonNode acknowledgeAlarm(String alarmId)
    {
        LOGGER.debug("acknowledgeAlarm alarmId={}", alarmId);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "acknowledged",
                "acknowledgedBy", "acknowledgedTime",
                "acknowledgmentType", "alarmState"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null && isActive(alarm))
        {
            // A missing field gives null here and skips to the patch. A present false value also
            // falls through to acknowledge.
            JsonNode acknowledged = alarm.get("acknowledged");
            if (acknowledged != null && acknowledged.asBoolean())
            {
                LOGGER.debug("alarm already acknowledged, alarm={}, alarmId={}", alarm, alarmId);
            }
            else
            {
                ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
                alarmPatch.set("acknowledged", BooleanNode.TRUE);
                alarmPatch.set("acknowledgedBy", new TextNode(getCurrentUserName()));
                alarmPatch.set("acknowledgedTime",
                        new TextNode(ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime())));
                alarmPatch.set("acknowledgmentType", new TextNode("Normal"));
                JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
                alarmTopicPublisher.publish(updatedAlarm);
            }
        }
        else
        {
            LOGGER.debug("acknowledge alarm not executed because the alarm is not found or it is not active, alarm={}, alarmId={}", alarm,
                    alarmId);
        }
        return null;
    }

    /**
     * Appends a note owned by the current user and returns the new note node, or null when the
     * alarm does not exist. Each note gets a random UUID id, which updateAlarmNote and
     * deleteAlarmNote later use to find it.
     */
    public ObjectNode addAlarmNote(String alarmId, String note)
    {
        LOGGER.debug("addAlarmNote alarmId={}, note={}", alarmId, note);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmNotes"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null)
        {
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            if (alarm.has("alarmNotes"))
            {
                alarmPatch.set("alarmNotes", alarm.get("alarmNotes"));
            }
            // path() yields a missing node when the alarm had no notes, and a stored non-array
            // value is also replaced. Either way an empty array starts the list.
            JsonNode alarmNotesNode = alarmPatch.path("alarmNotes");
            if (!(alarmNotesNode instanceof ArrayNode))
            {
                alarmNotesNode = JsonNodeFactory.instance.arrayNode();
                alarmPatch.set("alarmNotes", alarmNotesNode);
            }
            ArrayNode alarmNotes = (ArrayNode) alarmNotesNode;
            ObjectNode noteNode = JsonNodeFactory.instance.objectNode();
            noteNode.set("id", new TextNode(UUID.randomUUID().toString()));
            noteNode.set("noteTime", new TextNode(ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime())));
            noteNode.set("createdBy", new TextNode(getCurrentUserName()));
            noteNode.set("note", new TextNode(note));
            alarmNotes.add(noteNode);
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            alarmTopicPublisher.publish(updatedAlarm);
            return noteNode;
        }
        LOGGER.debug("Unable to add alarm note, alarm does not exist, alarmId={}", alarmId);
        return null;
    }

    /**
     * Replaces the text and refreshes noteTime of one existing note in place inside the copied
     * array, then saves the whole array. An unknown noteId raises NOT_FOUND, and a note owned by
     * someone else raises FORBIDDEN. Both are thrown before any write.
     */
    public ObjectNode updateAlarmNote(String alarmId, String noteId, String note)
    {
        LOGGER.debug("updateAlarmNote alarmId={}, note={}", alarmId, note);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmNotes"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null)
        {
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            if (alarm.has("alarmNotes"))
            {
                alarmPatch.set("alarmNotes", alarm.get("alarmNotes"));
            }
            JsonNode alarmNotesNode = alarmPatch.path("alarmNotes");
            if (!(alarmNotesNode instanceof ArrayNode))
            {
                alarmNotesNode = JsonNodeFactory.instance.arrayNode();
                alarmPatch.set("alarmNotes", alarmNotesNode);
            }
            ArrayNode alarmNotes = (ArrayNode) alarmNotesNode;
            ObjectNode noteNode = findAlarmNoteById(noteId, alarmNotes);
            if (noteNode == null)
            {
                throw new PluginMtpBusinessLogicException(HttpStatus.NOT_FOUND, MessageUtil.errorAlarmNoteMissing(noteId));
            }
            // The owner check runs after the lookup, so a missing note reports NOT_FOUND rather
            // than FORBIDDEN.
            checkAlarmNoteOwner(noteNode);
            noteNode.set("noteTime", new TextNode(ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime())));
            noteNode.set("note", new TextNode(note));
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            alarmTopicPublisher.publish(updatedAlarm);
            return noteNode;
        }
        LOGGER.debug("Unable to update alarm note, alarm does not exist, alarmId={}", alarmId);
        return null;
    }

    /**
     * Thin wrapper over the index search that turns the -1 sentinel into null.
     */
    private ObjectNode findAlarmNoteById(String noteId, ArrayNode alarmNotes)
    {
        int index = findAlarmNoteIndexById(noteId, alarmNotes);
        if (index != -1)
        {
            return (ObjectNode) alarmNotes.get(index);
        }
        return null;
    }

    /**
     * Linear scan that returns the index of the first object entry whose "id" text equals noteId,
     * or -1. Non-object entries are skipped. noteId must be non-null, since equals is called on
     * it.
     */
    private int findAlarmNoteIndexById(String noteId, ArrayNode alarmNotes)
    {
        for (int i = 0; i < alarmNotes.size(); i++)
        {
            JsonNode node = alarmNotes.get(i);
            if (node instanceof ObjectNode)
            {
                if (noteId.equals(node.path("id").asText()))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes one note by id and returns the removed node so the caller can echo it. The same
     * NOT_FOUND and FORBIDDEN rules as for update apply, and both checks run before the array is
     * changed.
     */
    public ObjectNode deleteAlarmNote(String alarmId, String noteId)
    {
        LOGGER.debug("deleteAlarmNote alarmId={}", alarmId);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmNotes"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null)
        {
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            if (alarm.has("alarmNotes"))
            {
                alarmPatch.set("alarmNotes", alarm.get("alarmNotes"));
            }
            JsonNode alarmNotesNode = alarmPatch.path("alarmNotes");
            if (!(alarmNotesNode instanceof ArrayNode))
            {
                alarmNotesNode = JsonNodeFactory.instance.arrayNode();
                alarmPatch.set("alarmNotes", alarmNotesNode);
            }
            ArrayNode alarmNotes = (ArrayNode) alarmNotesNode;
            int index = findAlarmNoteIndexById(noteId, alarmNotes);
            if (index == -1)
            {
                throw new PluginMtpBusinessLogicException(HttpStatus.NOT_FOUND, MessageUtil.errorAlarmNoteMissing(noteId));
            }
            ObjectNode noteNode = (ObjectNode) alarmNotes.get(index);
            checkAlarmNoteOwner(noteNode);
            // Removal happens only after the owner check passes. A thrown FORBIDDEN therefore
            // leaves the copied array intact and nothing is saved.
            alarmNotes.remove(index);
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            alarmTopicPublisher.publish(updatedAlarm);
            return noteNode;
        }
        LOGGER.debug("Unable to delete alarm note, alarm does not exist, alarmId={}", alarmId);
        return null;
    }

    /**
     * Compares the current user name to the note's createdBy without regard to case, so "Ann" may
     * edit a note by "ann". With a signed-in user, a note lacking createdBy gives "" and is
     * rejected. With no authentication, only notes whose createdBy is absent or JSON null pass.
     */
    private void checkAlarmNoteOwner(ObjectNode noteNode)
    {
        String username = getCurrentUserName();
        if (((username != null && !username.equalsIgnoreCase(noteNode.path("createdBy").asText()))
            || (username == null && noteNode.hasNonNull("createdBy"))))
        {
            throw new PluginMtpBusinessLogicException(HttpStatus.FORBIDDEN, MessageUtil.errorAlarmNoteDifferentOwner());
        }
    }

    /**
     * Treats both "Active" and "Supressed" as active. A null alarm or a missing alarmState (empty
     * text) gives false.
     */
    public boolean isActive(JsonNode alarm)
    {
        if (alarm != null)
        {
            String alarmState = alarm.path("alarmState").asText();
            if ("Active".equals(alarmState) || "Supressed".equals(alarmState))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds one alarm that is Active or Supressed for the exact type, resource and component. A
     * null includeProperties leaves the projection unset. Only the first page of size one is
     * fetched, so if several alarms match, just one is returned; with no match the result is null.
     */
    public ObjectNode getActiveAlarm(String alarmTypeProgrammaticName, String resourceId, String componentIdentifier,
            String includeProperties)
    {
        DomainService alarms = factory.get("alarms");
        Filter filter = new Filter();
        Criteria query = Criteria.where("alarmTypeProgrammaticName").is(alarmTypeProgrammaticName)
                .and("componentIdentifier").is(componentIdentifier).and("resourceId")
                .is(resourceId).and("alarmState").in("Active", "Supressed");
        if (includeProperties != null)
        {
            filter.setPropertyNames(includeProperties);
        }
        // The Mongo criteria are rendered to their JSON text form, because the filter takes the
        // query as a string.
        filter.setQuery(query.getCriteriaObject().toString());
        Page<JsonNode> page = alarms.getPage(new PageRequest(0, 1), filter);
        if (page.hasContent())
        {
            return (ObjectNode) page.iterator().next();
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds a new Active alarm from an event and its alarm type. The first transition is already
     * in place, pointing at eventId and the event time. Both topics receive the document returned
     * by create, not the locally built one.
     */
    public void createAlarm(String eventId, JsonNode alarmType, String assetId, String assetName, JsonNode event)
    {
        LOGGER.debug("createAlarm eventId={}, alarmType={}, assetId={}, assetName={}", eventId, alarmType, assetId, assetName);
        DomainService alarms = factory.get("alarms");
        ObjectNode alarm = JsonNodeFactory.instance.objectNode();
        alarm.set("alarmTypeProgrammaticName", new TextNode(alarmType.path("programmaticName").asText()));
        alarm.set("originalEventId", new TextNode(eventId));
        alarm.set("alarmState", new TextNode("Active"));
        alarm.set("resourceId", new TextNode(assetId));
        alarm.set("resourceName", new TextNode(assetName));
        alarm.set("timestamp", event.get("timestamp"));
        // asText("Base") supplies "Base" when the event has no componentIdentifier or holds null,
        // so getActiveAlarm lookups always have a component to match.
        alarm.put("componentIdentifier", event.path("componentIdentifier")
                .asText("Base"));
        // An event flagged overrideAlarmSeverity supplies its own severity. Otherwise the alarm
        // type's effective severity is used.
        if (event.path("overrideAlarmSeverity").asBoolean())
        {
            alarm.set("alarmSeverityProgrammaticName",
                    new TextNode(event.path("severityProgrammaticName").asText()));
        }
        else
        {
            alarm.set("alarmSeverityProgrammaticName",
                    new TextNode(alarmType.path("effectiveSeverityProgrammaticName").asText()));
        }
        ObjectNode alarmTransition = JsonNodeFactory.instance.objectNode();
        alarmTransition.set("alarmTransitionState", new TextNode("Active"));
        alarmTransition.set("transitionEventId", new TextNode(eventId));
        alarmTransition.set("transitionTime", event.get("timestamp"));
        alarm.set("alarmTransitions", JsonNodeFactory.instance.arrayNode().add(alarmTransition));
        JsonNode data = event.get("data");
        if (data != null)
        {
            // The event's data is deep-copied so later changes to either document do not show up
            // in the other.
            alarm.set("data", JsonUtil.deepCopyJsonNode(data));
        }
        alarm = (ObjectNode) alarms.create(alarm);
        alarmStateChangeTopicPublisher.publish(alarm);
        alarmTopicPublisher.publish(alarm);
    }

    public DomainService getAlarmDomainService()
    {
        return factory.get("alarms");
    }

    /**
     * Returns the authenticated principal's name, or null when the thread has no authentication,
     * as in event-driven paths. Callers store that null as the user.
     */
    private String getCurrentUserName()
    {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null)
        {
            return authentication.getName();
        }
        return null;
    }

    /**
     * Adds or merges per-device shutdown states and returns the resulting "shutdown" object from
     * the patch, or null when the alarm does not exist.
     */
    public ObjectNode addShutdownInfo(String alarmId, ArrayNode shutdownInfo)
    {
        LOGGER.debug("addShutdownInfo alarmId={}, shutdownInfo={}", alarmId, shutdownInfo);
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "shutdown"));
        ObjectNode alarm = (ObjectNode) factory.get("alarms").getById(alarmId, filter);
        if (alarm != null)
        {
            ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
            if (alarm.has("shutdown"))
            {
                alarmPatch.set("shutdown", alarm.get("shutdown"));
            }
            JsonNode alarmShutdownInfo = alarmPatch.get("shutdown");
            // A missing shutdown field starts a new object around the incoming array. An existing
            // one is merged entry by entry.
            if (alarmShutdownInfo == null)
            {
                createShutdownInfo(alarmPatch, shutdownInfo);
            }
            else
            {
                mergeShutdownInfo(alarmPatch, shutdownInfo);
            }
            JsonNode updatedAlarm = getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
            alarmTopicPublisher.publish(updatedAlarm);
            return (ObjectNode) alarmPatch.get("shutdown");
        }
        LOGGER.debug("Unable to add shutdown info, alarm does not exist, alarmId={}", alarmId);
        return null;
    }

    private void createShutdownInfo(ObjectNode alarm, ArrayNode shutdownInfo)
    {
        ObjectNode shutdownNode = JsonNodeFactory.instance.objectNode();
        shutdownNode.set("devices", shutdownInfo);
        alarm.set("shutdown", shutdownNode);
    }

    /**
     * Requires the stored shutdown object to hold a "devices" array, and every entry on both sides
     * to have a deviceId. Entries are keyed by deviceId text; a later duplicate in the stored list
     * wins the map slot.
     */
    private void mergeShutdownInfo(ObjectNode alarm, ArrayNode shutdownInfo)
    {
        JsonNode shutdownNode = alarm.get("shutdown");
        ArrayNode devices = (ArrayNode) shutdownNode.get("devices");
        Map<String, ObjectNode> devicesById = new HashMap<String, ObjectNode>();
        for (JsonNode deviceStatus : devices)
        {
            devicesById.put(deviceStatus.get("deviceId").asText(), (ObjectNode) deviceStatus);
        }
        // Some devices may exist in the existing list and shutdownInfo so they
        // need to be updated
        for (JsonNode newDeviceStatus : shutdownInfo)
        {
            // For a known device only shutdownState is overwritten, and other incoming fields are
            // ignored. For example, stored [{a,X}] merged with [{a,Y},{b,Z}] gives [{a,Y},{b,Z}].
            ObjectNode node = devicesById.get(newDeviceStatus.get("deviceId").asText());
            if (node != null)
            {
                node.set("shutdownState", newDeviceStatus.get("shutdownState"));
            }
            else
            {
                // Registering the new device also matters: a second incoming entry with the same
                // deviceId then updates this one instead of appending a duplicate.
                devicesById.put(newDeviceStatus.get("deviceId").asText(), (ObjectNode) newDeviceStatus);
                devices.add(newDeviceStatus);
            }
        }
    }

    /**
     * Appends one action record with user, UTC time, message key, optional params and the action
     * node. It returns silently when the alarm is missing, and publishes to neither topic.
     */
    public void updateAlarmHistory(String alarmId, JsonNode action, String messageKey, String... messageParams)
    {
        Filter filter = new Filter();
        filter.setPropertyNames(ProjectionUtil.includeFields("_id", "alarmActionHistory"));
        DomainService alarms = factory.get("alarms");
        JsonNode alarm = alarms.getById(alarmId, filter);
        if (null == alarm)
        {
            return;
        }
        String userName = getCurrentUserName();
        String actionTime = ISODateTimeFormat.dateTime().withZoneUTC().print(new DateTime());
        ObjectNode alarmPatch = JsonNodeFactory.instance.objectNode();
        if (alarm.has("alarmActionHistory"))
        {
            alarmPatch.set("alarmActionHistory", alarm.get("alarmActionHistory"));
        }
        ArrayNode alarmActionHistoryArray = getOrCreateArray(alarmPatch, "alarmActionHistory");
        ObjectNode alarmActionHistory = JsonNodeFactory.instance.objectNode();
        alarmActionHistory.set("associatedUser", new TextNode(userName));
        alarmActionHistory.set("actionTime", new TextNode(actionTime));
        alarmActionHistory.set("commentKey", new TextNode(messageKey));
        // Calling with no varargs still yields an empty commentParams array. Only an explicit null
        // array omits the field, and null entries inside are dropped, so ("k", "a", null, "b")
        // stores ["a","b"].
        if (messageParams != null)
        {
            ArrayNode params = JsonNodeFactory.instance.arrayNode();
            alarmActionHistory.set("commentParams", params);
            for (String param : messageParams)
            {
                if (null != param)
                {
                    params.add(new TextNode(param));
                }
            }
        }
        alarmActionHistory.set("alarmAction", action);
        alarmActionHistoryArray.add(alarmActionHistory);
        getAlarmDomainService().patchUpdate(alarmId, alarmPatch);
    }
}
