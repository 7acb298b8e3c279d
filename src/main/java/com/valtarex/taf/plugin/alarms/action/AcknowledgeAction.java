package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.taf.plugin.alarms.service.AlarmActionService;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.util.Assert;

/**
 * Alarm acknowledge action service. This implementation will handle action
 * requests.
 * 
 */
public class AcknowledgeAction implements OnExecuteAction {

	private AlarmService alarmService;

	private AlarmActionService alarmActionService;

	/**
	 * @param alarmService  alarmService bean dependency
	 * @param alarmActionService alarmActionService bean dependency
	 */
	public AcknowledgeAction(AlarmService alarmService, AlarmActionService alarmActionService) {
		// Only alarmService is checked; alarmActionService may be null and would then fail at the
		// first acknowledge.
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
		this.alarmActionService = alarmActionService;
	}

	/**
	 * Execute acknowledge on the alarm.
	 *
	 * @param dataIn
	 *            the alarm acknowledge action
	 * 
	 * @return {@link JsonNode}
	 */
	public JsonNode onExecuteAction(JsonNode dataIn) {
		// A missing "_id" yields an empty string rather than null, so the lookup and acknowledge
		// calls receive "" instead of failing here.
		String alarmId = dataIn.path("_id").asText();

		// Run the acknowledge action for the alarm, then proceed with the acknowledge
		// request
		JsonNode alarmNode = alarmService.getAlarmDomainService().getById(alarmId, null);
		// The alarm action runs before the state change, so it sees the alarm as it was before
		// acknowledgement; an exception here stops the acknowledge from happening.
		alarmActionService.tryAcknowledgeAction(alarmNode);

		// Acknowledge this alarm
		return alarmService.acknowledgeAlarm(alarmId);
	}
}
