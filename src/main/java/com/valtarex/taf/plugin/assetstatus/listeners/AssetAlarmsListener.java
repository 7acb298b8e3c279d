/*
 * Receives alarm messages from a topic and hands each one to AssetStatusManager as an ALARM
 * trigger, returning the message unchanged.
 */
package com.valtarex.taf.plugin.assetstatus.listeners;

import com.valtarex.mtp.core.generic.handlers.OnTopicMessage;
import com.valtarex.taf.plugin.assetstatus.evaluators.AssetStatusManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AssetAlarmsListener implements OnTopicMessage {
	private static final Logger LOGGER = LoggerFactory.getLogger(AssetAlarmsListener.class);
	@Autowired
	private AssetStatusManager assetStatusManager;

	@Override
	public JsonNode onMessage(JsonNode alarmNode) {
		LOGGER.debug("Alarm received {}", alarmNode);
		// The manager's result is ignored; the listener returns the alarm exactly as received.
		assetStatusManager.calculateStatus(alarmNode, AssetStatusManager.TriggerType.ALARM);
		return alarmNode;
	}

}
