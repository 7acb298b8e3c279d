/*
 * Custom action that turns monitoring off for one device: it reads the device id from the
 * request's "id" field, runs the inherited disable logic, and echoes the request back unchanged.
 */
package com.valtarex.taf.plugin.commonmodel.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class DeviceDisableMonitoringAction extends DeviceMonitoringAction implements OnExecuteCustomAction {
    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        String deviceId = dataIn.get("id").asText();

        disableMonitoring(deviceId);
        return (ObjectNode) dataIn;
    }

}
