package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.taf.plugin.alarms.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.valtarex.taf.plugin.alarms.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * Alarm note add action service. This implementation will handle action
 * requests.
 * 
 */
public class AddNoteAction implements OnExecuteCustomAction {

	private AlarmService alarmService;

	/**
	 * @param alarmService
	 *            alarmService bean dependency
	 */
	public AddNoteAction(AlarmService alarmService) {
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
	}

	/**
	 * Add note for the alarm.
	 *
	 * @param dataIn
	 *            the add note action
	 * 
	 * @return {@link ObjectNode}
	 */
	@Override
	public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
		// The note actions read the alarm id from "id", while the state actions read "_id".
		String alarmId = dataIn.path("id").asText();
		// Both a missing "note" and an empty one read as "" and are rejected below; a
		// whitespace-only note passes because isEmpty does not trim.
		String note = dataIn.path("parameter").path("note").asText();

		if (StringUtils.isEmpty(note)) {
			throw new PluginMtpBusinessLogicException(MessageUtil.errorAlarmNoteRequiredProperty("note"));
		}

		return alarmService.addAlarmNote(alarmId, note);
	}
}
