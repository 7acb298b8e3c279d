/*
 * Gathers every document of a domain service that matches a query into one list, for callers that
 * need all matches and not a single page.
 */
package com.valtarex.taf.plugin.rdum.commons.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.taf.plugin.alarms.service.AlarmActionService;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;

import java.util.ArrayList;
import java.util.List;

public final class DomainServiceHelper {

    private DomainServiceHelper() {}

    /**
     * All documents of the service that match the query, over all pages, projected to the given fields.
     */
    public static List<JsonNode> getAllByQuery(DomainService service, String query, String... fields) {
        Filter filter = new Filter();
        filter.setQuery(query);
        filter.setPropertyNames(ProjectionUtil.includeFields(fields));
        List<JsonNode> all = new ArrayList<>();
        // AlarmActionService.forEach walks the matches and hands each one to the list. The whole
        // result is held in memory, so a broad query builds a large list.
        AlarmActionService.forEach(service, filter, all::add);
        return all;
    }
}
