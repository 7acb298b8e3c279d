/*
 * Custom action that turns monitoring on for one device, routed through the licensing enforcer
 * under the ENABLE.MONITORED.ASSET operation key rather than run directly.
 */
package com.valtarex.taf.plugin.commonmodel.actions;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.licensing.LicensingEnforcer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;

public class DeviceEnableMonitoringAction extends DeviceMonitoringAction implements OnExecuteCustomAction {

    private static final String ACTION_LICENSED_OPERATION = "ENABLE.MONITORED.ASSET";

    @Autowired
    private LicensingEnforcer licensingEnforcer;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {

        Criteria criteria = Criteria.where("monitoringConfiguration.monitoringState").is("Enabled");
        // The filter selects assets whose monitoringState is already Enabled. The enable is passed
        // as a lambda instead of being run here, so it executes only when the enforcer invokes it,
        // and whatever the enforcer returns becomes this action's result.
        return licensingEnforcer.reserveAndEnforceLicensedOperation(getFactory().get("assets"),
            Filter.create(criteria.getCriteriaObject().toString()),
            ACTION_LICENSED_OPERATION,
            (() -> this.enableMonitoring(dataIn))
        );

    }

    /**
     * Reads the device id from "id", runs the inherited enable, and returns the request itself as
     * the result.
     */
    private ObjectNode enableMonitoring(JsonNode dataIn) {
        String deviceId = dataIn.get("id").asText();

        enableMonitoring(deviceId);
        return (ObjectNode) dataIn;
    }

}
