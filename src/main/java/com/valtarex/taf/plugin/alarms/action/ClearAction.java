package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.util.Assert;

/**
 * Alarm clear action service. This implementation will handle action requests.
 * 
 */
public class ClearAction implements OnExecuteAction {

	private AlarmService alarmService;

	/**
	 * @param alarmService
	 *            alarmService bean dependency
	 */
	public ClearAction(AlarmService alarmService) {
		// A null service fails at construction rather than at the first request.
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
	}

	/**
	 * Clear the alarm.
	 *
	 * @param dataIn
	 *            the alarm clear action
	 * 
	 * @return {@link JsonNode}
	 */
	public JsonNode onExecuteAction(JsonNode dataIn) {
		// A missing "_id" gives "", which is passed on unchanged to clearAlarm.
		String alarmId = dataIn.path("_id").asText();

		// Clear this alarm
		return alarmService.clearAlarm(alarmId);
	}
}
