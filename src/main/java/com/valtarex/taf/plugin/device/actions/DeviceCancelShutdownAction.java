/*
 * Turns a device's cancel-shutdown request into an asynchronous job payload for the shutdown
 * manager's cancel command. It then passes that payload to DeviceCommonShutdown, which checks that
 * the shutdown manager is present and starts the job.
 */
package com.valtarex.taf.plugin.device.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.device.DeviceConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class DeviceCancelShutdownAction implements OnExecuteCustomAction {

    @Autowired
    DeviceCommonShutdown commonShutdown;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceCancelShutdownAction.class);

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        // The input must carry an id field. get returns null for an absent field, so unlike path
        // there is no empty-string default here.
        String deviceId = dataIn.get("id").asText();

        LOGGER.debug("deviceId:" + deviceId);

        final JsonNode paramNode = dataIn.get("parameter");
        // A missing parameter object is rejected as a bad request, with the missing payload
        // message key, before any job is built.
        if (paramNode != null) {
            ObjectNode shutdownReq = buildCancelRequest(deviceId, paramNode);
            return commonShutdown.sendShutdownRequest(shutdownReq);
        } else {
            LOGGER.error("Device shutdown missing payload.");
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                    "taf-device-plugin.error.missing.payload");
        }
    }

    private ObjectNode buildCancelRequest(String deviceId, final JsonNode paramNode) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        LOGGER.debug("cancel shutdown payload:{}", paramNode);

        ObjectNode shutdownReq = nodeFactory.objectNode();
        shutdownReq.put("runMode", "async");
        shutdownReq.set("runOnCreate", BooleanNode.FALSE);
        shutdownReq.put("commandProgrammaticName", DeviceConstants.COMMAND_CANCEL_SHUTDOWN);
        // with returns the existing parameterData object or creates it, so these puts fill one
        // nested object. Example: id d1 and alarm name A give {"deviceId": "d1",
        // "alarmProgrammaticName": "A"} there.
        shutdownReq.with(DeviceConstants.PARAMETER_DATA).put(DeviceConstants.SHUTDOWN_MANAGER_DEVICE_ID_FIELD,
                deviceId);
        // Cancel does not require an alarm programmatic name; path turns an absent one into an
        // empty string.
        shutdownReq.with(DeviceConstants.PARAMETER_DATA).put(
                DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD,
                paramNode.path(DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD).asText());
        // The alarm id is copied only when it is present with non-empty text.
        if (paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD) != null
                && !paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD).asText().isEmpty()) {
            shutdownReq.with(DeviceConstants.PARAMETER_DATA).put(
                    DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD,
                    paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD).asText());
        }
        return shutdownReq;
    }
}
