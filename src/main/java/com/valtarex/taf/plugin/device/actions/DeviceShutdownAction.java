/*
 * Turns a device shutdown request into an asynchronous job payload for the shutdown manager's
 * shutdown command and passes it to DeviceCommonShutdown. Unlike cancel, it requires an alarm
 * programmatic name, and rejects the request before building anything when that name is absent or
 * empty.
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

public class DeviceShutdownAction implements OnExecuteCustomAction {

    @Autowired
    DeviceCommonShutdown commonShutdown;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceShutdownAction.class);

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        // The input must carry an id field; get gives null for an absent one.
        String deviceId = dataIn.get("id").asText();

        LOGGER.debug("deviceId:" + deviceId);

        final JsonNode paramNode = dataIn.get("parameter");
        // Without a parameter object, execution falls through to the bad-request exception below.
        if (paramNode != null) {
            ObjectNode shutdownReq = buildShutdownRequest(deviceId, paramNode);
            return commonShutdown.sendShutdownRequest(shutdownReq);
        }
        LOGGER.error("Device shutdown missing payload.");

        throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                "taf-device-plugin.error.missing.payload");
    }

    private ObjectNode buildShutdownRequest(String deviceId, final JsonNode paramNode) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

        LOGGER.debug("shutdown payload:" + paramNode.toString());

        // Both an absent field and one with empty text fail here with the missing alarm
        // programmatic name key. A JSON null value reads as the text "null" and passes.
        if (paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD) == null
                || paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD)
                        .asText().isEmpty()) {
            LOGGER.error("Alarm programmatic name field not specified");
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                    "taf-device-plugin.error.missing.alarmprogrammaticname.info");
        }
        ObjectNode shutdownReq = nodeFactory.objectNode();
        // runMode async and runOnCreate false match the cancel payload; only the command name and
        // the validation differ between the two builders.
        shutdownReq.put("runMode", "async");

        shutdownReq.set("runOnCreate", BooleanNode.FALSE);
        shutdownReq.put("commandProgrammaticName", DeviceConstants.COMMAND_SHUTDOWN);
        // with creates parameterData on first use and returns the same object afterwards, so
        // device id, alarm name and optional alarm id end up side by side.
        shutdownReq.with(DeviceConstants.PARAMETER_DATA).put(DeviceConstants.SHUTDOWN_MANAGER_DEVICE_ID_FIELD,
                deviceId);
        shutdownReq.with(DeviceConstants.PARAMETER_DATA)
                .put(DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD,
                        paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD)
                                .asText());

        // The alarm id is added only when it is present, as in cancel.
        if (paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD) != null) {
            // An alarm id present with empty text is still copied here, since only its presence is
            // checked.
            shutdownReq.with(DeviceConstants.PARAMETER_DATA).put(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD,
                    paramNode.get(DeviceConstants.SHUTDOWN_MANAGER_ALARM_ID_FIELD).asText());
        }
        return shutdownReq;
    }
}
