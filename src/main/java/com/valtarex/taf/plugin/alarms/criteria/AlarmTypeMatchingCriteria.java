/*
 * Builds MongoDB criteria that select alarm rules by an alarm's type programmatic name and
 * resource id. Each part accepts a rule flagged "any" or one whose specific value equals the
 * alarm's. The match filter adds enabled and alarm-state checks and returns the query as text,
 * while the cancel criteria keep only the type and resource parts.
 */
package com.valtarex.taf.plugin.alarms.criteria;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * The Class AlarmTypeMatchingCriteria.
 */
public class AlarmTypeMatchingCriteria implements AlarmRuleMatchingCriteria {

	@Override
	public Filter getMatchFilter(JsonNode alarmNode) {
		// alarm type part of criteria takes into account only alarm according programmatic name
		// and value from column resourceId
		
		String resourceId = alarmNode.path("resourceId").asText();
		String alarmState = alarmNode.path("alarmState").asText(); 
		String alarmProgrammaticName = alarmNode.path("alarmTypeProgrammaticName").asText();

		
		Filter filter = new Filter();
		Criteria globalCriteria = new Criteria();
		
		Criteria alarmTypeMatchCriteria = getAlarmTypeMatchCriteria(alarmProgrammaticName);
		
		Criteria enabledCriteria 	= Criteria.where("enabled").is(true);
		Criteria alarmStateCriteria	= Criteria.where("condition.alarmState").is(alarmState);
		
		Criteria resourceCriteria 	= getResourceCriteria(resourceId);  
		
		// The four parts are joined with $and, so a rule must pass every one of them to match.
		globalCriteria = globalCriteria.andOperator(alarmTypeMatchCriteria, resourceCriteria, enabledCriteria, alarmStateCriteria);

		filter.setQuery(globalCriteria.getCriteriaObject().toString());
		
		return filter;
	}
	
	@Override
	public Criteria getCancelAlarmRuleCriteria(String alarmProgrammaticName, String resourceId) {
		Criteria cancelAlarmRuleCriteria =  new Criteria();
		Criteria alarmTypeMatchCriteria = getAlarmTypeMatchCriteria(alarmProgrammaticName);
		
		Criteria resourceCriteria 	= getResourceCriteria(resourceId);
		
		// Unlike the match filter, this leaves out the enabled and state checks, so disabled rules
		// and rules for any alarm state are selected too.
		cancelAlarmRuleCriteria = cancelAlarmRuleCriteria.andOperator(alarmTypeMatchCriteria, resourceCriteria);
		
		return cancelAlarmRuleCriteria;
	}
	
	private Criteria getAlarmTypeMatchCriteria(String alarmProgrammaticName) {
		// A rule matches when it applies to every alarm type or its specific value equals the
		// name; if that field is an array, MongoDB also matches when the name is one of its
		// elements.
		return  new Criteria().orOperator(Criteria.where("condition.alarmTypeProgrammaticName.any").is(true), 
				Criteria.where("condition.alarmTypeProgrammaticName.specific").is(alarmProgrammaticName));
	}
	
	private Criteria getResourceCriteria(String resourceId) {
		return  new Criteria().orOperator(Criteria.where("condition.resourceId.any").is(true),
				Criteria.where("condition.resourceId.specific").is(resourceId));
	}
}
