/*
 * Appends exact-match Spring Data MongoDB criteria for an alarm paging request to a
 * caller-supplied list, which the caller then combines with AND. A timestamp bound is added only
 * for a non-empty start or end, and severity only when one is given. Alarm state is added every
 * time.
 */
package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * <p>
 *     alarm查询构造
 * </p>
 *
 */
class QueryBuilder {

    /**
     * alarm查询参数构造
     * @param andCriteria 查询条件列表，构造的条件追加到其中
     * @param pagingQueryParams 分页查询参数
     */
    static void precisionFilter(List<Criteria> andCriteria, PagingQueryParams pagingQueryParams) {
        // Each helper only appends, and the list is ANDed later, so the order of the calls does
        // not change the query.
        filterTimestamp(andCriteria, pagingQueryParams);
        filterAlarmSeverity(andCriteria, pagingQueryParams);
        filterAlarmState(andCriteria, pagingQueryParams);
    }

    /**
     * StringUtils.isEmpty treats null and "" as absent, while a blank " " still counts as a bound.
     * The bounds are passed as the given strings. For example, start "a" with end null adds one
     * gte, and both set add separate gte and lte entries on timestamp.
     */
    private static void filterTimestamp(List<Criteria> andCriteria, PagingQueryParams pagingQueryParams) {
        String startTime = pagingQueryParams.getStartTime(), endTime = pagingQueryParams.getEndTime();

        // Start only gives an open-ended lower bound; end only an open-ended upper bound.
        if (!StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime)) {
            andCriteria.add(Criteria.where("timestamp").gte(startTime));

        } else if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            andCriteria.add(Criteria.where("timestamp").gte(startTime));
            andCriteria.add(Criteria.where("timestamp").lte(endTime));
        } else if (!StringUtils.isEmpty(endTime)) {
            andCriteria.add(Criteria.where("timestamp").lte(endTime));
        }
    }

    private static void filterAlarmSeverity(List<Criteria> andCriteria, PagingQueryParams pagingQueryParams) {
        // An empty or null severity adds no condition, so all severities match.
        if (!StringUtils.isEmpty(pagingQueryParams.getAlarmSeverityProgrammaticName())) {
            andCriteria.add(Criteria.where("alarmSeverityProgrammaticName").is(pagingQueryParams.getAlarmSeverityProgrammaticName()));
        }
    }

    private static void filterAlarmState(List<Criteria> andCriteria, PagingQueryParams pagingQueryParams) {
        // Added even when the state is null. In that case is(null) matches documents whose
        // alarmState is null or missing.
        andCriteria.add(Criteria.where("alarmState").is(pagingQueryParams.getAlarmState()));
    }
}
