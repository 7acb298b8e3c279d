/*
 * Fetches one global setting document from the "registry" domain service, matching category
 * "Globals" and the given key, and returns it in an Optional that is empty when the service is
 * absent or nothing matches.
 */
package com.valtarex.taf.plugin.alarms.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;

public final class RegistryUtil {

    private RegistryUtil() {}

    public static Optional<JsonNode> getGlobalSetting(DomainServiceFactory dsFactory, String key) {

        DomainService registryService = dsFactory.get("registry");

        if (registryService != null) {

            Criteria query = Criteria.where("category").is("Globals").and("key").is(key);

            Filter filter = new Filter();
            filter.setQuery(query.getCriteriaObject().toString());


            // Only the first page, of size one, is requested, so when several documents share the
            // key only the first one returned is used.
            Page<JsonNode> page = registryService.getPage(new PageRequest(0, 1), filter);
            if (page != null && page.hasContent()) {
                return Optional.ofNullable(page.iterator().next());
            }
        }

        return Optional.empty();
    }
}
