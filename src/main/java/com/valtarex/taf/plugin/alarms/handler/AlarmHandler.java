/*
 * Adapts alarm query results and deletions. After a query, every returned alarm is handed to
 * AlarmAssemblyService.processSingleNode, whether the result is an array or a single object, and
 * the same node is returned. Before a delete, the alarm's _id is passed to
 * AlarmService.clearAlarm, and the data continues unchanged.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.service.AlarmAssemblyService;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AlarmHandler implements OnAfterQuery, OnBeforeDelete {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmHandler.class);

    private AlarmAssemblyService alarmAssemblyService;

    private AlarmService alarmService;

    /**
     * The factory is only checked for null; it is not stored.
     */
    public AlarmHandler(DomainServiceFactory factory, AlarmAssemblyService alarmAssemblyService,
            AlarmService alarmService) {
        Assert.notNull(factory);
        Assert.notNull(alarmAssemblyService);
        Assert.notNull(alarmService);

        this.alarmService = alarmService;
        this.alarmAssemblyService = alarmAssemblyService;
    }

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        LOGGER.debug("AlarmHandler.onAfterQuery called.");
        if (dataIn.isArray()) {
            for (int i = 0; i < dataIn.size(); i++) {
                // Each element is cast to ObjectNode, so an array that holds a non-object element
                // throws ClassCastException.
                alarmAssemblyService.processSingleNode((ObjectNode) dataIn.get(i));
            }
        } else {
            alarmAssemblyService.processSingleNode((ObjectNode) dataIn);
        }

        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
       clearAlarm(dataIn);
       return dataIn;
    }

    private void clearAlarm(JsonNode alarmNode)
    {
        // A node without _id yields an empty string, and that empty string is still passed to
        // clearAlarm.
        String alarmId = alarmNode.path("_id").asText();

        alarmService.clearAlarm(alarmId);
    }

}
