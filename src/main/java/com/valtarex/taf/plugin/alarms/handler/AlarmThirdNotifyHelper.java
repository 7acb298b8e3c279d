/*
 * Delivers one alarm or cleared-alarm payload to one receiver and stores a push record describing
 * the result. sendAlarm and sendClearAlarm follow the same steps: build a Bearer Authorization
 * header from the receiver's thirdSecret, POST the payload over HTTPS to the receiver's
 * callbackAddress plus an endpoint suffix, then create a pushrecordsthird document through
 * pushAlarmRecord marked Success or Failed. They differ only in the suffix (api/alarms or
 * api/alarmsclear) and the businessType (alarm or clearAlarm).
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.model.AlarmToThird;
import com.valtarex.taf.plugin.alarms.model.ClearedAlarmToThird;
import com.valtarex.taf.plugin.alarms.util.Constants;
import com.valtarex.taf.plugin.alarms.util.RestTemplateHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;

/**
 * Pushes alarms and cleared alarms to third-party receivers and records the result of each push.
 */
public class AlarmThirdNotifyHelper {
    private static final Logger log  = LoggerFactory.getLogger(AlarmThirdNotifyHelper.class);
    @Autowired
    private DomainServiceFactory factory;
    @Autowired
    private RestTemplateHelper restTemplateHelper;
    /**
     * Send a POST request to the third party when an alarm arrives.
     * @param receiver the receiver record holding callback address, secret and api credentials
     * @param alarmToThird the alarm to send
     */
    @Async
    public void sendAlarm(JsonNode receiver,AlarmToThird alarmToThird){
        Map<String,String> headers = new HashMap<>();
        // Fetched before the try so the catch block can still write the failure record.
        DomainService pushService = factory.get("pushrecordsthird");
        headers.put("Authorization","Bearer "+receiver.path("thirdSecret").asText());
        try {
            // The response is requested as an ObjectNode but discarded; only whether the call
            // throws decides the outcome.
            restTemplateHelper.post(RestTemplateHelper.assemblyUrl("https", receiver.path("callbackAddress").asText(),Constants.HTTPS_PORT_INT)+"api/alarms", alarmToThird, ObjectNode.class, null, headers);
            // This create sits inside the try, so if storing the success record throws, the catch
            // writes a second, Failed record for the same push.
            pushService.create(pushAlarmRecord(receiver.path("apiId").asText(),receiver.path("apiKey").asText(),"Success","alarm",JsonUtil.toJsonNode(alarmToThird),"Success"));
        } catch (Exception e) {
            // Any exception is caught, so a failed POST does not propagate to the caller; the
            // exception message, which can be null, becomes pushResultInfo.
            e.printStackTrace();
            log.error(e.getMessage());
            // If this create itself throws, the exception escapes the method unhandled.
            pushService.create(pushAlarmRecord(receiver.path("apiId").asText(),receiver.path("apiKey").asText(),"Failed","alarm",JsonUtil.toJsonNode(alarmToThird),e.getMessage()));
        }
    }

    /**
     * Send a POST request to the third party when an alarm cleared
     * @param receiver the receiver record holding callback address, secret and api credentials
     * @param clearedAlarmToThird the cleared alarm to send
     */
    @Async
    public void sendClearAlarm(JsonNode receiver,ClearedAlarmToThird clearedAlarmToThird){
        Map<String,String> headers = new HashMap<>();
        DomainService pushService = factory.get("pushrecordsthird");
        headers.put("Authorization","Bearer "+receiver.path("thirdSecret").asText());
        try {
            restTemplateHelper.post(RestTemplateHelper.assemblyUrl("https", receiver.path("callbackAddress").asText(),Constants.HTTPS_PORT_INT)+"api/alarmsclear", clearedAlarmToThird, ObjectNode.class, null, headers);
            pushService.create(pushAlarmRecord(receiver.path("apiId").asText(),receiver.path("apiKey").asText(),"Success","clearAlarm",JsonUtil.toJsonNode(clearedAlarmToThird),"Success"));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            pushService.create(pushAlarmRecord(receiver.path("apiId").asText(),receiver.path("apiKey").asText(),"Failed","clearAlarm",JsonUtil.toJsonNode(clearedAlarmToThird),e.getMessage()));
        }
    }

    /**
     * Assembles the stored record: result becomes pushResults, and the payload converted to JSON
     * by the caller is nested as businessInfo.
     */
    private ObjectNode pushAlarmRecord(String apiId, String apiKey, String result,String businessType,JsonNode businessInfo,String pushResultInfo){
        ObjectNode pushAlarmRecord = JsonUtil.createObjectNode();
        pushAlarmRecord.put("apiId",apiId);
        pushAlarmRecord.put("apiKey",apiKey);
        pushAlarmRecord.put("businessType",businessType);
        pushAlarmRecord.set("businessInfo",businessInfo);
        pushAlarmRecord.put("pushResults",result);
        pushAlarmRecord.put("pushResultInfo",pushResultInfo);
        return pushAlarmRecord;
    }
}
