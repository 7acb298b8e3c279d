package com.valtarex.taf.plugin.alarms.criteria;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * The AlarmRuleMatchingCriteria interface.
 * 
 * This interface will provide the filter for retrieving alarm rules and
 * pruducing respective alarm actions items.
 */
public interface AlarmRuleMatchingCriteria {

	/**
	 * Generates filter to match alarm in alarm json node.
	 *
	 * @param alarmNode the alarm node
	 * @return the filter
	 */
	Filter getMatchFilter(JsonNode alarmNode);

	/**
	 * Gets the cancel alarm rule criteria.
	 *
	 * @param configInstanceId the identifier
	 * @param resourceId the resource id
	 * @return the cancel alarm rule criteria
	 */
	Criteria getCancelAlarmRuleCriteria(String configInstanceId, String resourceId);
}
