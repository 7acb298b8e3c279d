package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.util.Assert;

/**
 * Alarm suspend action service. This implementation will handle action requests.
 * 
 */
public class SuspendAction implements OnExecuteAction {

	private AlarmService alarmService;

	/**
	 * @param alarmService alarmService bean dependency
	 */
	public SuspendAction(AlarmService alarmService) {
		// Construction fails fast on a null service.
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
	}

	/**
	 * Suspend the alarm.
	 *
	 * @param dataIn the alarm suspend action
	 * @return {@link JsonNode}
	 */
	public JsonNode onExecuteAction(JsonNode dataIn) {
		// A missing "_id" gives "", which is passed on unchanged to suspendAlarm.
		String alarmId = dataIn.path("_id").asText();

		// Suspend this alarm
		return alarmService.suspendAlarm(alarmId);
	}
}
