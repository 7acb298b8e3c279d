/*
 * Contract for event handlers: accept decides by event type, and processEventEntry handles the
 * event.
 */
package com.valtarex.taf.plugin.assetstatus.listeners.stratagies;

import com.fasterxml.jackson.databind.JsonNode;

public interface EventGridStrategyInterface {
	boolean accept(String type);
	JsonNode processEventEntry(JsonNode eventNode);
}
