/*
 * Returns the id of the first tenant in the "tenants" domain service whose parentId is "top", or
 * an empty Optional when the service is absent or nothing matches.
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

public final class TenantUtil {

    private TenantUtil() {}

    public static Optional<String> getTopTenantId(DomainServiceFactory dsFactory) {
        DomainService service = dsFactory.get("tenants");

        if (service != null) {

            Criteria query = Criteria.where("parentId").is("top");

            Filter filter = new Filter();
            filter.setQuery(query.getCriteriaObject().toString());

            Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);
            if (page != null && page.hasContent()) {
                // Jackson's path and asText give an empty string when _id is absent, so the
                // Optional can hold "" rather than being empty.
                return Optional.ofNullable(page.iterator().next().path("_id").asText());
            }
        }

        return Optional.empty();
    }
}
