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
 * Alarm note update action service. This implementation will handle action requests.
 * 
 */
public class UpdateNoteAction implements OnExecuteCustomAction {

	private AlarmService alarmService;

	/**
	 * @param alarmService alarmService bean dependency
	 */
	public UpdateNoteAction(AlarmService alarmService) {
		// Construction fails fast on a null service.
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
	}

    /**
     * Update note for the alarm.
     *
     * @param dataIn the update note action
     * @return {@link ObjectNode}
     */
    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
    	String alarmId = dataIn.path("id").asText();
		String noteId = dataIn.path("parameter").path("id").asText();
		String note = dataIn.path("parameter").path("note").asText();
		
		// The note id is checked before the text, so a request missing both reports "id". The
		// alarm id is not validated.
		if (StringUtils.isEmpty(noteId)) {
			throw new PluginMtpBusinessLogicException(MessageUtil.errorAlarmNoteRequiredProperty("id"));
		}
		// A whitespace-only note passes, because isEmpty does not trim.
		if (StringUtils.isEmpty(note)) {
			throw new PluginMtpBusinessLogicException(MessageUtil.errorAlarmNoteRequiredProperty("note"));
		}
        return alarmService.updateAlarmNote(alarmId, noteId, note);
    }
}
