/*
 * Turns each alarm topic message into a third-party payload and hands it to every receiver whose
 * API key record is enabled. onMessage loads the receivers once per message, picks the cleared or
 * raised payload from alarmState, and calls AlarmThirdNotifyHelper once per receiver to POST and
 * record the outcome.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.model.AlarmToThird;
import com.valtarex.taf.plugin.alarms.model.ClearedAlarmToThird;
import com.valtarex.taf.plugin.alarms.util.RestTemplateHelper;
import com.valtarex.taf.plugin.rdum.commons.utils.DomainServiceHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * A listener for alarm topic messages.
 * Each incoming alarm (or cleared alarm) is forwarded to every enabled third-party receiver.
 */
public class AlarmNotifyVMListener implements OnTopicMessage {
    @Autowired
    private DomainServiceFactory factory;
    @Autowired
    private RestTemplateHelper restTemplateHelper;
    @Autowired
    private AlarmThirdNotifyHelper alarmThirdNotifyHelper;

    @Override
    public JsonNode onMessage(JsonNode dataIn) {
        // Jackson path() never returns null, so missing fields come through asText() as empty
        // strings; a message without alarmState takes the raised-alarm branch.
        String alarmState = dataIn.path("alarmState").asText();
        List<JsonNode> receivers = findReceivers();
        // Matching ignores case, so "CLEARED" also selects the cleared payload; any other value,
        // including empty, counts as raised.
        if ("Cleared".equalsIgnoreCase(alarmState)) {
            // The only mapping difference from the raised branch is that timestamp is taken from
            // clearedTime instead of timestamp.
            ClearedAlarmToThird clearedAlarmToThird = ClearedAlarmToThird.builder()
                    .alarmTypeProgrammaticName(dataIn.path("alarmTypeProgrammaticName").asText())
                    .originalEventId(dataIn.path("originalEventId").asText())
                    .alarmState(dataIn.path("alarmState").asText())
                    .resourceId(dataIn.path("resourceId").asText())
                    .resourceName(dataIn.path("resourceName").asText())
                    .timestamp(dataIn.path("clearedTime").asText())
                    .primaryCategoryProgrammaticName(dataIn.path("data").path("data").path("primaryCategoryProgrammaticName").asText())
                    .build();
            receivers.forEach(receiver -> alarmThirdNotifyHelper.sendClearAlarm(receiver,clearedAlarmToThird));
        } else {
            AlarmToThird alarmToThird = assemblyAlarmToThird(dataIn);
            receivers.forEach(receiver -> alarmThirdNotifyHelper.sendAlarm(receiver,alarmToThird));
        }
        return dataIn;
    }

    /**
     * Builds the raised-alarm payload; primaryCategoryProgrammaticName is read two levels down,
     * under data.data, as in the cleared branch.
     */
    private AlarmToThird assemblyAlarmToThird(JsonNode dataIn) {
        return AlarmToThird.builder()
                .alarmTypeProgrammaticName(dataIn.path("alarmTypeProgrammaticName").asText())
                .originalEventId(dataIn.path("originalEventId").asText())
                .alarmState(dataIn.path("alarmState").asText())
                .resourceId(dataIn.path("resourceId").asText())
                .resourceName(dataIn.path("resourceName").asText())
                .timestamp(dataIn.path("timestamp").asText())
                .primaryCategoryProgrammaticName(dataIn.path("data").path("data").path("primaryCategoryProgrammaticName").asText())
                .build();
    }
    /**
     * Queries the apikey domain service for records with ifEnable true; the four field names are
     * exactly those AlarmThirdNotifyHelper reads from each receiver.
     */
    private List<JsonNode> findReceivers(){
        DomainService apiKeyService = factory.get("apikey");
        String queryString = Criteria.where("ifEnable").is(true).getCriteriaObject().toString();
        return DomainServiceHelper.getAllByQuery(apiKeyService,queryString,"callbackAddress","thirdSecret","apiId","apiKey");
    }
}
