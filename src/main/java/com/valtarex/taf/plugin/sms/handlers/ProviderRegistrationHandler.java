/*
 * Plugin lifecycle hooks that keep one provider record for this gateway in the "smsproviders"
 * collection. On start, the record whose servicePath is "gatewaysmsmessages" is created with
 * enabled set to true, unless one is already there. On stop, every record with that servicePath is
 * removed. Both hooks resolve the collection through a lazily cached DomainService. If the factory
 * has no such service, both hooks throw an MtpRuntimeException with NOT_IMPLEMENTED, so start and
 * stop can be called in any order without leaving duplicates.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.valtarex.mtp.core.generic.handlers.OnPluginStop;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

public class ProviderRegistrationHandler implements OnPluginStart, OnPluginStop {

    private DomainServiceFactory domainServiceFactory;
    /**
     * Filled on first use by getSmsProviderDomainService; null until the factory can supply the
     * service.
     */
    private DomainService smsProviderDomainService;

    public ProviderRegistrationHandler(DomainServiceFactory domainServiceFactory) {
        Objects.requireNonNull(domainServiceFactory);
        this.domainServiceFactory = domainServiceFactory;
    }

    @Override
    public JsonNode onPluginStop(JsonNode pluginDefinition) {
        // remove SMS data from smsproviders
        DomainService smsProvidersService = this.getSmsProviderDomainService()
                .orElseThrow(() -> new MtpRuntimeException(null, HttpStatus.NOT_IMPLEMENTED, null));
        Criteria criteria = Criteria.where("servicePath").is("gatewaysmsmessages");

        // The delete is built from the same servicePath criteria used on start, so it removes
        // exactly what onPluginStart creates, along with any copies added by other means.
        smsProvidersService.delete(Filter.create(criteria.getCriteriaObject().toString()));

        return null;
    }

    @Override
    public JsonNode onPluginStart(JsonNode pluginDefinition) {

        // add this provider as a real providers list in smsproviders
        DomainService smsProvidersService = this.getSmsProviderDomainService()
                .orElseThrow(() -> new MtpRuntimeException(null, HttpStatus.NOT_IMPLEMENTED, null));
        Criteria criteria = Criteria.where("servicePath").is("gatewaysmsmessages");

        Optional<JsonNode> optional =
                QueryResultHelper.findFirst(smsProvidersService, Filter.create(criteria.getCriteriaObject().toString()));

        // Checking first makes start idempotent: a restart finds the existing record and creates
        // nothing, so at most one record comes from this hook.
        if (!optional.isPresent()) {
            ObjectNode provider = JsonUtil.createObjectNode().put("servicePath", "gatewaysmsmessages").put("enabled", true);
            smsProvidersService.create(provider);
        }

        return null;
    }

    /**
     * A lookup that returns null is not cached, so every later call asks the factory again until
     * the service exists; once it is found, it is reused.
     */
    protected Optional<DomainService> getSmsProviderDomainService() {

        Optional<DomainService> optional = Optional.ofNullable(this.smsProviderDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(this.domainServiceFactory.get("smsproviders"));
            this.smsProviderDomainService = optional.isPresent() ? optional.get() : null;
        }

        return optional;
    }
}
