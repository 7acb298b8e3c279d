/*
 * Checks an alarm rule's condition before the rule is created or updated, handing four reference
 * lists to HandlerHelper along with the domain that holds them. Alarm type programmatic names are
 * checked against alarmtypes, resource alarm counts and resource ids against assets, and
 * configuration instance ids against configurationinstances. Both hooks run the same checks and
 * return the node they received.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.util.HandlerHelper;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AlarmRuleEventHandler implements OnBeforeCreate, OnBeforeUpdate {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmRuleEventHandler.class);
    private DomainServiceFactory factory;

    public AlarmRuleEventHandler(DomainServiceFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        verifyRelationships(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        verifyRelationships(dataIn);
        return dataIn;
    }

    /**
     * path() returns missing nodes instead of null. A rule with no condition, or without any of
     * these fields, therefore still reaches HandlerHelper with a missing node rather than throwing
     * here.
     */
    private void verifyRelationships(JsonNode data) {
        //verify alarmtypes
        JsonNode alarmProgrammaticNamesNode = data.path("condition")
                                                  .path("alarmTypeProgrammaticName")
                                                  .path("specific");

        // The final flag is false only for alarm types; the asset id and configuration instance id
        // checks pass true.
        HandlerHelper.removeNonExistedEntityId(alarmProgrammaticNamesNode,
                factory, "alarmtypes", false);


        //verify assets
        JsonNode resourceIdCountsNode = data.path("condition")
                                            .path("resourceAlarmCount");

        // Resource alarm counts go through a separate helper method that takes no such flag.
        HandlerHelper.removeNonExistResourceIdCount(resourceIdCountsNode,
                factory, "assets");


        //verify assets
        JsonNode resourceIdsNode = data.path("condition")
                                       .path("resourceId")
                                       .path("specific");

        HandlerHelper.removeNonExistedEntityId(resourceIdsNode,
                factory, "assets", true);


        //verify configurationinstances
        JsonNode configIdNodes = data.path("condition")
                                     .path("configurationInstanceId")
                                     .path("specific");

        HandlerHelper.removeNonExistedEntityId(configIdNodes,
                factory, "configurationinstances", true);
    }
}
