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
 * Alarm note delete action service. This implementation will handle action requests.
 * 
 */
public class DeleteNoteAction implements OnExecuteCustomAction {

	private AlarmService alarmService;

	/**
	 * @param alarmService alarmService bean dependency
	 */
	public DeleteNoteAction(AlarmService alarmService) {
		// Construction fails fast on a null service.
		Assert.notNull(alarmService);
		this.alarmService = alarmService;
	}

    /**
     * Delete note for the alarm.
     *
     * @param dataIn the delete note action
     * @return {@link ObjectNode}
     */
    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
    	String alarmId = dataIn.path("id").asText();
		// The note id comes from parameter.id and the alarm id from the top-level id; only the
		// note id is validated.
		String noteId = dataIn.path("parameter").path("id").asText();
		
		// Missing and empty ids both read as "" and are rejected before the service is called.
		if (StringUtils.isEmpty(noteId)) {
			throw new PluginMtpBusinessLogicException(MessageUtil.errorAlarmNoteRequiredProperty("id"));
		}
		
		return alarmService.deleteAlarmNote(alarmId, noteId);
    }
}
