/*
 * Serves a paged alarm query built from the action's "parameter" object. getPagingQueryParams
 * copies the request fields into a PagingQueryParams. onExecuteCollectionAction then sends it to
 * the fuzzy query when a name is given, and to the plain query service otherwise. Finally it
 * writes the page number onto the returned result.
 */
package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.valtarex.taf.plugin.alarms.service.query.AlarmQueryService;
import com.valtarex.taf.plugin.alarms.service.query.AlarmsFuzzyQuery;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

public class AlarmsQueryAction implements OnExecuteCollectionAction {
	private AlarmQueryService alarmQueryService;

	private AlarmsFuzzyQuery alarmsFuzzyQuery;

	/**
	 * @param alarmQueryService
	 *            alarm query service
	 * @param alarmsFuzzyQuery
	 *            alarm fuzzy query
	 */
	public AlarmsQueryAction(AlarmQueryService alarmQueryService, AlarmsFuzzyQuery alarmsFuzzyQuery) {
		this.alarmQueryService = alarmQueryService;
		this.alarmsFuzzyQuery = alarmsFuzzyQuery;
	}

	/**
	 * Get all alarms.
	 *
	 * @param dataIn
	 *            {@link JsonNode} collection action data object
	 * @return {@link JsonNode} represents list of alarms
	 */
	public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
		JsonNode parameter = dataIn.path("parameter");
		PagingQueryParams pagingQueryParams = getPagingQueryParams(parameter);

		ObjectNode result;
		// An absent "name" reads as an empty string through path().asText(), so requests without a
		// name take the plain query.
		if (StringUtils.isEmpty(pagingQueryParams.getName())) {
			result = alarmQueryService.query(pagingQueryParams);
		} else {
			result = alarmsFuzzyQuery.query(pagingQueryParams);
		}

		// The page written back is the clamped value, so a request with pageNum -2 gets "page": 0.
		result.put("page", pagingQueryParams.getPageNum());
		return result;
	}

	private PagingQueryParams getPagingQueryParams(JsonNode params) {
		PagingQueryParams pagingQueryParams = new PagingQueryParams("configurationinstances", "data.cid", "cid", "configurationinstance");
		pagingQueryParams.setName(params.path("name").asText());
		pagingQueryParams.setLimitNum(params.path("limitNum").asInt());
		// Negative page numbers are clamped to zero, so -3 becomes 0 and 2 stays 2. A missing
		// pageNum also gives 0 because asInt on a missing node returns 0.
		pagingQueryParams.setPageNum(params.path("pageNum").asInt() < 0 ? 0 : params.path("pageNum").asInt());
		// Capitalizing turns "active" into "Active"; an absent value stays an empty string.
		pagingQueryParams.setAlarmState(StringUtils.capitalize(params.path("alarmState").asText()));
		pagingQueryParams.setStartTime(params.path("startTime").asText());
		pagingQueryParams.setEndTime(params.path("endTime").asText());
		pagingQueryParams.setAlarmSeverityProgrammaticName(StringUtils.capitalize(params.path("alarmSeverityProgrammaticName").asText()));
		// Splitting an absent or empty sort string gives a one-element array holding an empty
		// string, not an empty array.
		pagingQueryParams.setSort(params.path("sort").asText().split(","));
		pagingQueryParams.setMaxQueryLimit(params.path("maxQueryLimit").asInt());
		return pagingQueryParams;
	}
}
