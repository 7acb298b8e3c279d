/*
 * Contract for turning one JSON input node into a computed status node.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators;

import com.fasterxml.jackson.databind.JsonNode;

public interface StatusEvaluator {
    JsonNode calculateStatus(JsonNode node);
}
