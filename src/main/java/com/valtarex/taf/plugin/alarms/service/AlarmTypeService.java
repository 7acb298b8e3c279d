package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

/**
 * Looks up alarm type records through the "alarmtypes" domain service; every lookup returns the
 * first match or null.
 */
public class AlarmTypeService {

    private DomainServiceFactory factory;

    public AlarmTypeService(DomainServiceFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    /**
     * Gets an AlarmType provided an event programmatic name
     *
     * @param eventProgrammaticName The name of the event programmatic to query the alarm type
     * @return JsonNode with the AlarmType configuration
     */
    public JsonNode getAlarmTypeByEventProgrammaticName(String eventProgrammaticName) {
        DomainService alarmTypes = factory.get("alarmtypes");
        Filter filter = new Filter();
        Criteria query = Criteria.where("transitionRules.eventTypeProgrammaticName").is(eventProgrammaticName);
        filter.setQuery(query.getCriteriaObject().toString());
        // Only the first page of size one is read, so when several alarm types share the event
        // name, the first one returned is the one used.
        Page<JsonNode> page = alarmTypes.getPage(new PageRequest(0, 1), filter);

        if (page.hasContent()) {
            JsonNode alarmType = page.iterator().next();
            // We have an AlarmType
            if (alarmType.path("isAlarmEvent").asBoolean()) {
                return alarmType;
            }
        }
        return null;
    }

    /**
     * Gets an AlarmType provided an alarm programmatic name
     *
     * @param alarmProgrammaticName The name of the alarm programmatic to query the alarm type
     * @return JsonNode with the AlarmType configuration
     */
    public JsonNode getAlarmType(String alarmProgrammaticName) {
        return getAlarmTypeImpl(alarmProgrammaticName, null);
    }

    /**
     * Determines if the provided alarm programmatic name corresponds to a valid AlarmType
     *
     * @param alarmProgrammaticName The name of the alarm programmatic to query the alarm type
     * @return true if the AlarmType exists
     */
    public boolean alarmTypeExist(String alarmProgrammaticName) {
        // Only "_id" is requested because the caller only tests for existence, not content.
        return getAlarmTypeImpl(alarmProgrammaticName, ProjectionUtil.includeFields("_id")) != null;
    }

    /**
     * Gets an AlarmType provided an alarm programmatic name
     *
     * @param alarmProgrammaticName The name of the alarm programmatic to query the alarm type
     * @param propertynames The fields to return
     * @return JsonNode with the AlarmType configuration
     */
    private JsonNode getAlarmTypeImpl(String alarmProgrammaticName, String propertynames) {
        DomainService alarmTypes = factory.get("alarmtypes");
        Filter filter = new Filter();

        // A null property list, as passed by getAlarmType, is handed through unchanged for the
        // full record.
        filter.setPropertyNames(propertynames);
        Criteria query = Criteria.where("programmaticName").is(alarmProgrammaticName)
                .and("classification").is("alarmType");
        filter.setQuery(query.getCriteriaObject().toString());
        Page<JsonNode> page = alarmTypes.getPage(new PageRequest(0, 1), filter);

        if (page.hasContent()) {
            return page.iterator().next();
        }
        return null;
    }

}
