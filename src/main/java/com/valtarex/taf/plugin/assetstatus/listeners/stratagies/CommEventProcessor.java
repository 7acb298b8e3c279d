/*
 * Strategy for two communication-loss event types, matched without regard to case. It forwards the
 * event to AssetStatusManager as an EVENT trigger and returns the event unchanged.
 */
package com.valtarex.taf.plugin.assetstatus.listeners.stratagies;

import com.valtarex.taf.plugin.assetstatus.evaluators.AssetStatusManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommEventProcessor implements EventGridStrategyInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommEventProcessor.class);

	@Autowired
	private AssetStatusManager assetStatusManager;

	@Override
	public boolean accept(String type) {
		// AssetEventsGridListener passes an asText() value, which is never null; an unmatched type
		// lets the listener try the next strategy.
		return type.equalsIgnoreCase("t_evt_app_deviceCommLost") || type.equalsIgnoreCase("t_evt_app_deviceCommLost_clr");
	}

	@Override
	public JsonNode processEventEntry(JsonNode eventNode) {
		LOGGER.debug("Event received {}", eventNode);
		assetStatusManager.calculateStatus(eventNode, AssetStatusManager.TriggerType.EVENT);
		return eventNode;
	}
}
