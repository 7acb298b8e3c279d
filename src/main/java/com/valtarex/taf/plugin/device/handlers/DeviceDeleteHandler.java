/*
 * Before a device is deleted, starts every command whose name contains cleanupdevice as an
 * asynchronous job, and gives each job a payload that names the device. onBeforeDelete first
 * builds that payload from the record's _id and the request's recursive flag. It then reads the
 * matching commands through the commands service and hands one job per command to the job service.
 * The record is returned unchanged, so the delete itself goes ahead as requested.
 */
package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * OnBeforeDelete handler. This will be invoked before a device resource is
 * deleted. It starts the cleanup jobs for the device.
 */

public class DeviceDeleteHandler implements OnBeforeDelete {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceDeleteHandler.class);

    @Autowired
    private DomainServiceFactory serviceFactory;

    @Autowired
    private JobService jobService;

    /**
     * Built once in the static block and shared by every call. The regex matches any command whose
     * name contains cleanupdevice anywhere, not only a name that is exactly that.
     */
    private static final Filter COMMAND_AVAILABLE_FILTER = new Filter();

    static {
        COMMAND_AVAILABLE_FILTER.setQuery("{\"name\": { $regex: 'cleanupdevice' } }");
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        // The payload is built before any job starts, so every job started for this delete gets
        // the same node instance.
        JsonNode payload = buildPayload(dataIn);
        executeJobs(payload);
        return dataIn;
    }

    /**
     * Method to identify all available commands whose name contains the string
     * "cleanupdevice" and execute those commands
     */
    private void executeJobs(JsonNode payload) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        DomainService commandService = serviceFactory.get("commands");
        // Only the first page of 100 commands is read, so at most 100 cleanup jobs start for one
        // delete.
        Page<JsonNode> commands = commandService.getPage(new PageRequest(0, 100), COMMAND_AVAILABLE_FILTER);
        String cmdPName;
        ObjectNode job;
        for (JsonNode command : commands) {
            cmdPName = command.get("programmaticName").asText();
            job = nodeFactory.objectNode();
            job.set("runMode", new TextNode("async"));
            job.set("runOnCreate", BooleanNode.FALSE);
            job.set("commandProgrammaticName", new TextNode(cmdPName));
            // Example: deleting device abc without the recursive flag gives parameterData
            // {deviceId: abc, recursiveDelete: false}.
            job.set("parameterData", payload);
            LOGGER.debug("Executing job: {} for device: {}", cmdPName, payload.get("deviceId"));
            jobService.executeJobAsynchronously(job);
        }
    }

    /**
     * Method to build payload for invoking the cleanup job
     */
    private JsonNode buildPayload(JsonNode dataIn) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        // Requires an _id on the record being deleted.
        String deviceId = dataIn.get("_id").asText();
        ObjectNode payload = nodeFactory.objectNode();
        payload.set("deviceId", new TextNode(deviceId));
        // settings for recursive deletion
        if (RequestContext.isFlagOn("recursive")) {
            payload.put("recursiveDelete", true);
        } else {
            payload.put("recursiveDelete", false);
        }
        return payload;
    }
}
