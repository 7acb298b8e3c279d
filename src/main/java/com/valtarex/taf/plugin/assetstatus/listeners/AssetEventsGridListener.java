/*
 * Dispatches each event added to the grid to the first strategy, in array order, whose accept
 * method takes the event's "type" value, and returns that strategy's result.
 */
package com.valtarex.taf.plugin.assetstatus.listeners;

import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.taf.plugin.assetstatus.listeners.stratagies.EventGridStrategyInterface;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AssetEventsGridListener implements OnEntryAdded {
	private static final Logger LOGGER = LoggerFactory.getLogger(AssetEventsGridListener.class);
	@Autowired
	private EventGridStrategyInterface[] eventStrategies;

	@Override
	public JsonNode onEntryAdded(JsonNode eventNode) {
		// A missing "type" becomes an empty string, which the comm and device-update strategies do
		// not accept, so such events pass through untouched.
		String eventType = eventNode.path("type").asText();
		LOGGER.debug("Event received {}", eventNode);
		// Returned unchanged when no strategy accepts the event type
		JsonNode retNode = eventNode;
		for(EventGridStrategyInterface strategy : eventStrategies){
			if (strategy.accept(eventType)){
				retNode = strategy.processEventEntry(eventNode);
				break;
			}
		}

		return retNode;
	}

}
