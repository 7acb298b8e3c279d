// Stand-in for the host platform's database helper.
package com.valtarex.mtp.commons.api.db;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;

public final class DatabaseUtility {
    private DatabaseUtility() {
    }

    public static ArrayNode getAllEntitiesInService(Filter filter, String servicePath, DomainServiceFactory factory) {
        ArrayNode all = JsonUtil.createArrayNode();
        factory.get(servicePath).find(null, filter).forEach(all::add);
        return all;
    }

    public static JsonNode getFirstItemOnServiceByFilter(Filter filter, String servicePath, DomainServiceFactory factory) {
        return QueryResultHelper.findFirst(factory.get(servicePath), filter).orElse(null);
    }
}
