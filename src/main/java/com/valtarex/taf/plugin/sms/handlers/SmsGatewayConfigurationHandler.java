/*
 * Pre-create hook for the "smsgatewayconfiguration" collection that rejects a new record when any
 * record already exists. This keeps the collection to one entry for creates made through this
 * hook, and that entry is the one SMSSender reads with findFirst. The collection's DomainService
 * is looked up lazily and cached after the first successful lookup.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpStatus;

public class SmsGatewayConfigurationHandler implements OnBeforeCreate {

    private DomainServiceFactory domainServiceFactory;
    /**
     * Filled on first successful lookup; it stays null while the factory cannot supply the
     * service.
     */
    private DomainService smsConfigurationDomainService;

    public SmsGatewayConfigurationHandler(DomainServiceFactory domainServiceFactory) {
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        // If the service cannot be found, the create fails with
        // SERVICE_DEFINITION_NOT_FOUND_FOR_PATH instead of passing through unchecked.
        DomainService domainService = this.getSmsConfigurationDomainService().orElseThrow(() ->
                new MtpRuntimeException(null, MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getHttpStatus(),
                        MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getProgrammaticErrorCode(), "smsgatewayconfiguration"));

        // count(null) counts all records, so any existing configuration blocks the create with
        // METHOD_NOT_ALLOWED; for example, with one stored record, the count is 1 and the second
        // create fails.
        if (domainService.count(null) > 0) {
            throw new MtpRuntimeException(null, HttpStatus.METHOD_NOT_ALLOWED, "taf-plugin-sms-gateway.error.configuration.already.exists");
        }

        return dataIn;
    }

    private Optional<DomainService> getSmsConfigurationDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(this.smsConfigurationDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(this.domainServiceFactory.get("smsgatewayconfiguration"));
            this.smsConfigurationDomainService = optional.isPresent() ? optional.get() : null;
        }

        return optional;
    }
}
