package com.valtarex.taf.plugin.alarms.criteria;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * The Class ConfigurationInstanceMatchingCriteria.
 */
public class ConfigurationInstanceMatchingCriteria implements AlarmRuleMatchingCriteria {

	/**
	 * Besides the configuration instance or resource match, severity must be any or equal the
	 * rule's specific severity.
	 */
	@Override
	public Filter getMatchFilter(JsonNode alarmNode) {
		// Alarm type part of criteria takes into account alarm according 
		// to configuration instance id, resourceId and severity.
		
	    // Example: {
	    //    "alarmState": "Create",
	    //    "data": {
	    //        "configurationInstanceId": "45395cf9-0f31-4b8a-af90-28ac6ac148e6"
	    //    },
	    //    "alarmSeverityProgrammaticName": "com.valtarex.alarms.alarmseverity.critical",
	    //    "resourceId": "DEVICE-5"
	    //}

		String resourceId = alarmNode.path("resourceId").asText();
		String alarmState = alarmNode.path("alarmState").asText(); 
		String alarmSeverity = alarmNode.path("alarmSeverityProgrammaticName").asText();
		String configurationInstanceId = alarmNode.path("data").path("configurationInstanceId").asText();

		Filter filter = new Filter();
		Criteria globalCriteria = new Criteria();

		Criteria enabledCriteria 		= Criteria.where("enabled").is(true);
		Criteria alarmStateCriteria		= Criteria.where("condition.alarmState").is(alarmState);
		// A rule matches any severity, or the alarm's severity among its specific ones.
		Criteria alarmSeverityCriteria	= new Criteria().orOperator(Criteria.where("condition.alarmSeverity.any").is(true),
				Criteria.where("condition.alarmSeverity.specific").is(alarmSeverity));

		Criteria alarmTypeMatchCriteria = getAlarmMatchingCriteria(configurationInstanceId, resourceId);

		globalCriteria = globalCriteria.andOperator(alarmTypeMatchCriteria, enabledCriteria, alarmStateCriteria, alarmSeverityCriteria);

		filter.setQuery(globalCriteria.getCriteriaObject().toString());
		return filter;
	}
	
	@Override
	public Criteria getCancelAlarmRuleCriteria(String configInstanceId, String resourceId) {
		return getAlarmMatchingCriteria(configInstanceId, resourceId);
	}

	/**
	 * These are three OR'd branches. A rule matches on any configuration instance, on the same
	 * instance, or on the same specific resource, even when the instance differs. The cancel
	 * lookup shares this query, so a change here changes both lookups.
	 */
	private Criteria getAlarmMatchingCriteria(String configInstanceId, String resourceId) {
		Criteria  resourceIdCriteria = Criteria.where("condition.resourceId.specific").is(resourceId);

		return new Criteria().orOperator(Criteria.where("condition.configurationInstanceId.any").is(true),
				Criteria.where("condition.configurationInstanceId.specific").is(configInstanceId),
				resourceIdCriteria);
	}
}
