/*
 * Starts a shutdown or cancel job from a payload built by the device actions. It first checks that
 * the shutdownprofiles service exists, which this class takes as the sign that the shutdown
 * manager is installed.
 */
package com.valtarex.taf.plugin.device.actions;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class DeviceCommonShutdown {

    @Autowired
    DomainServiceFactory serviceFactory;

    @Autowired
    private JobService jobService;

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceCommonShutdown.class);

    public ObjectNode sendShutdownRequest(final JsonNode payload) {
        DomainService shutdownprofiles = serviceFactory.get("shutdownprofiles");
        // Without that service the request fails as a bad request, with the service name as the
        // message argument, and no job is started.
        if (shutdownprofiles == null) {
            LOGGER.error("Shutdown Manager not installed");
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                    "taf-device-plugin.error.missing.service", new Object[] { "shutdownprofiles" });
        }
        // The job runs fire and forget; its returned node is cast to ObjectNode and sent back to
        // the caller.
        return (ObjectNode) jobService.executeJobFireAndForget(payload);
    }

}
