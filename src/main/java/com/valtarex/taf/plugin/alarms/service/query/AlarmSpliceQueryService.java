/*
 * Runs a fuzzy alarm search in two database steps. generateAlarmsFilter first finds configuration
 * instances whose name contains the search term and collects their cid values. It then builds an
 * alarm query that requires every precision condition plus at least one of these: the special
 * alarm type, a resourceName or data.containerName containing the term, or a data.cid in the
 * collected set. query runs that filter through getPage with the paging and sort from
 * generatePageable and returns "count" and "alarms".
 */
package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.valtarex.taf.plugin.alarms.util.HandlerHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Alarm fuzzy query implementation class: use native grammar to write fuzzy conditions for query
 *
 */
public class AlarmSpliceQueryService extends AbstractAlarmsFuzzyQuery {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmSpliceQueryService.class);

    private static final String DISPLAY_NAME = "displayName";
    private static final String NAME = "name";
    private static final String ENGLISH_NAME = "englishName";
    /**
     * Regex option that makes every name match in this class case-insensitive.
     */
    private static final String REGEX_OPTIONS_IGNORE_CASE = "i";
    private static final String CONFIGURATION_INSTANCES_SERVICE = "configurationinstances";
    private static final String ALARMS_SERVICE = "alarms";
    /**
     * The maximum number of device instances that can be filtered out in fuzzy query.
     */
    private static final int MAX_FILTERED_INSTANCES_COUNT = 7000;
    private DomainServiceFactory factory;

    public AlarmSpliceQueryService(DomainServiceFactory factory, TafI18n tafI18n) {
        super(tafI18n);
        this.factory = factory;
    }

    @Override
    public ObjectNode query(PagingQueryParams params) {
        LOGGER.info("Splice querying.");
        DomainService alarmsService = factory.get(ALARMS_SERVICE);
        // The maximum query limit is passed to getPage with the page request and the alarm filter
        // built below.
        Page<JsonNode> page = alarmsService.getPage(generatePageable(params), generateAlarmsFilter(params), params.getMaxQueryLimit());
        ObjectNode resultNode = JsonUtil.createObjectNode();
        resultNode.put("count", page.getTotalElements());
        resultNode.putPOJO(ALARMS_SERVICE, JsonUtil.toJsonNode(page.getContent()));
        LOGGER.info("Ending splice querying.");
        return resultNode;
    }

    /**
     * Splice to construct the Filter required for querying GDD.
     * @param params parameter object
     * @return A filter/filter object used to query alarms
     */
    private Filter generateAlarmsFilter(PagingQueryParams params) {
        DomainService instancesService = factory.get(CONFIGURATION_INSTANCES_SERVICE);
        //Create a pagination object and set the maximum number of device instances filtered out to avoid querying too many device instances.
        Pageable pageable = new PageRequest(0, MAX_FILTERED_INSTANCES_COUNT);
        // Only the first page of at most MAX_FILTERED_INSTANCES_COUNT matching instances is
        // fetched.
        List<JsonNode> nodes = instancesService.find(pageable, generateConfigInstancesFilter(params));
        // A full page is treated as too many, since more instances may lie beyond it: 6999 matches
        // go on, 7000 throw a business error and stop the search.
        if (nodes.size() >= MAX_FILTERED_INSTANCES_COUNT) {
            throw new MtpBusinessLogicException(null, "Query instances is too large", new Object[0]);
        }
        // A node without a cid gives an empty string here, because Jackson's path returns a
        // missing node whose text is empty.
        String[] cidArray = new String[nodes.size()];
        int i = 0;
        for (JsonNode cidNode : nodes) {
            cidArray[i++] = cidNode.path("cid").asText();
        }

        List<Criteria> orCriteria = new ArrayList<>();
        // The special alarm-type condition comes first and is added only when the term appears in
        // the localized display name of that type; getMatchedName returns null for an empty term,
        // so nothing is added then.
        specialProcessForSmartInsight(orCriteria, params.getName());

        // Pattern.quote makes the term literal and the regex is unanchored, so "a.b" matches any
        // value containing exactly "a.b".
        orCriteria.add(Criteria.where("resourceName").regex(Pattern.quote(params.getName()), REGEX_OPTIONS_IGNORE_CASE));
        orCriteria.add(Criteria.where("data.containerName").regex(Pattern.quote(params.getName()), REGEX_OPTIONS_IGNORE_CASE));
        // With no matching instances the cid array is empty and this branch matches no alarm,
        // leaving only the other conditions.
        orCriteria.add(Criteria.where("data.cid").in(cidArray));

        // Filter query criteria.
        List<Criteria> andCriteria = new ArrayList<>();
        QueryBuilder.precisionFilter(andCriteria, params);
        // The fuzzy conditions are added as a single $or inside the $and list, so an alarm must
        // pass all precision filters and at least one fuzzy condition.
        andCriteria.add(new Criteria().orOperator(orCriteria.toArray(new Criteria[0])));

        Filter alarmFilter = new Filter();
        String alarmQuery = new Criteria().andOperator(andCriteria.toArray(new Criteria[0])).getCriteriaObject().toString();
        alarmFilter.setQuery(alarmQuery);
        return alarmFilter;
    }

    private Pageable generatePageable(PagingQueryParams pagingQueryParams) {
        // Same sort rule as in the query service: exactly two entries [field, direction], and only
        // "asc" gives ascending order.
        if (pagingQueryParams.getSort().length == 2) {
            Sort sort = "asc".equals(pagingQueryParams.getSort()[1]) ?
                    new Sort(Sort.Direction.ASC, pagingQueryParams.getSort()[0]) :
                    new Sort(Sort.Direction.DESC, pagingQueryParams.getSort()[0]);
            return new PageRequest(pagingQueryParams.getPageNum(), pagingQueryParams.getLimitNum(), sort);
        } else {
            return new PageRequest(pagingQueryParams.getPageNum(), pagingQueryParams.getLimitNum());
        }
    }

    private Filter generateConfigInstancesFilter(PagingQueryParams params) {
        Criteria nameCriteria;
        // The fallback name field depends on language: name in a Chinese environment, englishName
        // otherwise.
        if (HandlerHelper.isChineseEnv()) {
            nameCriteria = Criteria.where(NAME).regex(Pattern.quote(params.getName()), REGEX_OPTIONS_IGNORE_CASE);
        } else {
            nameCriteria = Criteria.where(ENGLISH_NAME).regex(Pattern.quote(params.getName()), REGEX_OPTIONS_IGNORE_CASE);
        }

        Filter configInstancesFilter = new Filter();
        // An instance matches either when displayName exists, is non-empty and contains the term,
        // or when displayName is missing or empty and the fallback name contains the term; an
        // instance with a display name is never matched by its other name.
        String query = new Criteria().orOperator(
                new Criteria().andOperator(
                        new Criteria().andOperator(
                                Criteria.where(DISPLAY_NAME).exists(true),
                                Criteria.where(DISPLAY_NAME).ne("")
                        ),
                        Criteria.where(DISPLAY_NAME).regex(Pattern.quote(params.getName()), REGEX_OPTIONS_IGNORE_CASE)
                ),
                new Criteria().andOperator(
                        new Criteria().orOperator(Criteria.where(DISPLAY_NAME).exists(false),
                                Criteria.where(DISPLAY_NAME).is("")
                        ),
                        nameCriteria
                )
        ).getCriteriaObject().toString();
        configInstancesFilter.setQuery(query);
        // Only cid is returned for each instance, and _id is left out, since the alarm filter
        // needs cid alone.
        configInstancesFilter.setPropertyNames("{cid: true, _id: false}");
        return configInstancesFilter;
    }


    /**
     * Add a fuzzy query query for special alarm types
     * @param criteriaList The list of criteria for the query
     * @param name query conditions
     */
    @Override
    void specialProcessForSmartInsight(Object criteriaList, String name) {
        String matchedName = getMatchedName(name);
        // The special type is matched by exact equality on alarmTypeProgrammaticName, and the
        // criterion is added to the list the caller passes in.
        if (matchedName != null) {
            ((List<Criteria>) criteriaList).add(Criteria.where("alarmTypeProgrammaticName").is("t_alm_app_monitorCommLost"));
        }
    }

}
