/*
 * Runs a paged, sorted alarm query that uses only the exact-match conditions from
 * QueryBuilder.precisionFilter, with no fuzzy name matching. query gets the "alarms" domain
 * service, builds a Filter from those conditions and a Pageable from page number, page size and
 * optional sort, then calls getPage capped by the maximum query limit. The result object holds
 * "alarms", the page content, and "count", the total number of matches.
 */
package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;

public class AlarmQueryService {

    private DomainServiceFactory factory;

    public AlarmQueryService(DomainServiceFactory factory) {
        this.factory = factory;
    }

    /**
     * Splicing fuzzy conditions according to certain rules and call the native interface of getPage
     * @param pagingQueryParams parameter object
     * @return Query query results
     */
    public ObjectNode query(PagingQueryParams pagingQueryParams) {
        DomainService alarmsService = factory.get("alarms");
        Filter filter = new Filter();
        filter.setQuery(generateQuery(pagingQueryParams));
        Pageable pageable = generatePageable(pagingQueryParams);
        Page<JsonNode> page = alarmsService.getPage(pageable, filter, pagingQueryParams.getMaxQueryLimit());
        ObjectNode resultNode = JsonUtil.createObjectNode();
        resultNode.putPOJO("alarms", JsonUtil.toJsonNode(page.getContent()));
        resultNode.put("count", page.getTotalElements());
        return resultNode;
    }

    /**
     * Produce pagination object based on sorting parameters
     *
     * @param pagingQueryParams parameter object
     * @return A pagination object that can be used for paging query
     */
    private Pageable generatePageable(PagingQueryParams pagingQueryParams) {
        // The sort array is read as [field, direction] only when it has exactly two entries; for
        // example ["timestamp","asc"] sorts ascending on timestamp. Any direction other than
        // exactly "asc" sorts descending, and any other length leaves the page unsorted.
        if (pagingQueryParams.getSort().length == 2) {
            Sort sort = "asc".equals(pagingQueryParams.getSort()[1]) ? new Sort(Sort.Direction.ASC, pagingQueryParams.getSort()[0]) : new Sort(Sort.Direction.DESC, pagingQueryParams.getSort()[0]);
            return new PageRequest(pagingQueryParams.getPageNum(), pagingQueryParams.getLimitNum(), sort);
        } else {
            return new PageRequest(pagingQueryParams.getPageNum(), pagingQueryParams.getLimitNum());
        }
    }

    private String generateQuery(PagingQueryParams pagingQueryParams) {
        List<Criteria> andCriteria = new ArrayList<>();
        QueryBuilder.precisionFilter(andCriteria, pagingQueryParams);
        // All collected conditions are joined under one $and, and the criteria document is turned
        // into text because Filter takes its query as a string.
        Criteria criteria = new Criteria().andOperator(andCriteria.toArray(new Criteria[1]));
        return criteria.getCriteriaObject().toString();
    }
}
