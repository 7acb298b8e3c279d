// Stand-in for the host platform's query result helper.
package com.valtarex.mtp.commons.api.db;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import org.springframework.data.domain.PageRequest;

import java.util.Optional;
import java.util.stream.Stream;

public final class QueryResultHelper {
    private QueryResultHelper() {
    }

    public static Optional<JsonNode> findFirst(DomainService service, Filter filter) {
        return service.getPage(new PageRequest(0, 1), filter).getContent().stream().findFirst();
    }

    public static Stream<JsonNode> stream(DomainService service, Filter filter) {
        return service.find(null, filter).stream();
    }
}
