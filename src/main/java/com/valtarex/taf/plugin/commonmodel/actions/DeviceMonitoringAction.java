/*
 * Shared logic for switching a device's monitoring on or off, used by the enable and disable
 * actions. A change first loads the asset from the "assets" domain service and patches its
 * monitoringConfiguration.monitoringState to the requested value. It then runs the
 * changeMonitoring job synchronously with the device id and an "Enable" or "Disable" verb. If the
 * job reports Failed, the asset is patched to the opposite state and a BAD_REQUEST error is
 * thrown, so the stored state is written before the job and corrected after it.
 */
package com.valtarex.taf.plugin.commonmodel.actions;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public abstract class DeviceMonitoringAction {

    /**
     * Injected by Spring; used only to run the changeMonitoring job and read its result.
     */
    @Autowired
    private JobService jobService;

    /**
     * Injected by Spring; resolves the "assets" domain service here and, through getFactory, in
     * subclasses.
     */
    @Autowired
    private DomainServiceFactory factory;

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceMonitoringAction.class);

    /**
     * The three arguments must agree: the stored state, the job verb, and the error to raise if
     * the asset is already in that state.
     */
    public void enableMonitoring(String deviceId) {
        changeMonitoringState(deviceId, "Enabled", "Enable", MessageUtil.serviceErrorMonitoringStateAlreadyEnabled(deviceId));
    }

    /**
     * The already-in-state message is built here but never thrown, since changeMonitoringState
     * only throws it when the requested state is Enabled.
     */
    public void disableMonitoring(String deviceId) {
        changeMonitoringState(deviceId, "Disabled", "Disable", MessageUtil.serviceErrorMonitoringStateAlreadyDisabled(deviceId));
    }

    /**
     * An enable of an asset already Enabled is refused with the already-in-state error, before
     * any patch or job. An asset already Disabled is not patched on a disable, but the job still
     * runs so both sides end up consistent.
     */
    private void changeMonitoringState(String deviceId, String state, String jobState, MessageUtil.Message errorAlreadyInThisState) {
        LOGGER.debug("deviceId {}", deviceId);
        DomainService assetService = factory.get("assets");
        // The second argument is passed as null; a null result is reported as asset not found.
        JsonNode asset = assetService.getById(deviceId, null);
        if (asset == null) {
            LOGGER.error("Cannot find device information.");
            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorAssetNotFound(deviceId));
        } else {
            // path never returns null, so a missing monitoringConfiguration or monitoringState
            // yields an empty string, which matches neither state and leads to a patch.
            String monitoringState = asset.path("monitoringConfiguration").path("monitoringState").asText();
            // The comparison is case-sensitive: a stored "enabled" does not match "Enabled", so an
            // enable would patch and proceed rather than be refused.
            if (monitoringState.contentEquals(state)) {
                LOGGER.error("Device {} is already in monitoring state {}.", deviceId, state);
                if ("Enabled".equals(state)) {
                    throw new PluginMtpBusinessLogicException(errorAlreadyInThisState);
                }
            } else {
                // The patch is applied before the job runs, so the stored state leads the job and
                // is reverted below if the job fails.
                updateMonitoringState(assetService, deviceId, state);
            }
            //payload will create this: {"deviceId":"0c052f33-e4ee-4f18-8b63-7e5688fecaff","state":"Enable"}

            JsonNode result = jobService.executeJobSynchronously(buildJob(deviceId, jobState));
            // Absent status anywhere on the path defaults to "Failed", an empty "results" included.
            String status = result.path("results").path(0).path("outcome").path("returnedData").path("data").path("status").asText("Failed");

            // Example: a disable whose job returns no results leaves status as "Failed", so the
            // asset is written back to Enabled and the call throws.
            if ("Failed".equals(status)) {
                LOGGER.debug("Failed to change monitoring status of device {}.", deviceId);
                // Rollback writes the opposite of the requested state.
                if ("Disabled".compareToIgnoreCase(state) == 0) {
                    //In order to keep both side on sync, we wanna reflect the exactly opposite operation if the first one fails
                    updateMonitoringState(assetService, deviceId, "Enabled");
                } else {
                    // Reached for any requested state other than Disabled (ignoring case), so a
                    // failed enable writes Disabled. The rollback depends only on the requested
                    // state, not on whether the earlier patch happened.
                    updateMonitoringState(assetService, deviceId, "Disabled");
                }
                // The message comes from the job's statusMessage when present, and the device id
                // is passed as the message argument.
                throw new MtpRuntimeException((String)null, HttpStatus.BAD_REQUEST,
                    result.path("results").path(0).path("outcome").path("returnedData").path("data").path("statusMessage").asText("Failed to change monitoring status of device"),
                    new Object[]{deviceId});
            }
        }
    }

    /**
     * Builds the job's parameterData; state here is the job verb ("Enable" or "Disable"), not the
     * stored value.
     */
    private JsonNode buildPayload(String deviceId, String state) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode payload = nodeFactory.objectNode();
        payload.set("deviceId", new TextNode(deviceId));
        payload.set("state", new TextNode(state));
        return payload;
    }

    /**
     * Wraps the payload in a job description naming the changeMonitoring command, with runMode
     * sync and runOnCreate false, for executeJobSynchronously.
     */
    private ObjectNode buildJob(String deviceId, String state) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode job = nodeFactory.objectNode();
        job.set("runMode", new TextNode("sync"));
        job.set("runOnCreate", BooleanNode.FALSE);
        job.set("commandProgrammaticName", new TextNode("taf-plugin-monitoring.changeMonitoring"));
        JsonNode payload = buildPayload(deviceId, state);
        job.set("parameterData", payload);
        LOGGER.debug("Executing job: {} for device: {}", "taf-plugin-monitoring.changeMonitoring", payload.get("deviceId"));
        return job;
    }

    /**
     * The patch carries only monitoringConfiguration.monitoringState; every caller in this class
     * ignores the returned node.
     */
    private JsonNode updateMonitoringState(DomainService assetService, String deviceId, String state) {
        ObjectNode patchAsset = JsonNodeFactory.instance.objectNode();
        ObjectNode monitoringConfig = patchAsset.putObject("monitoringConfiguration");
        monitoringConfig.set("monitoringState", new TextNode(state));
        return assetService.patchUpdate(deviceId, patchAsset);
    }


    /**
     * Exposes the injected factory to subclasses, which cannot read the private field; the enable
     * action uses it to hand the assets service to the licensing enforcer.
     */
    protected DomainServiceFactory getFactory() {
        return this.factory;
    }
}
