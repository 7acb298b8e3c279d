/*
 * Runs the two-stage status pipeline for an alarm: AlarmStatusProcessor updates the resource's
 * alarm status, then OverallStatusProcessor derives the overall status from that result.
 */
package com.valtarex.taf.plugin.assetstatus.evaluators;

import com.valtarex.taf.plugin.assetstatus.evaluators.common.AlarmStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.OverallStatusProcessor;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AssetAlarmOverallEvaluator implements StatusEvaluator {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssetAlarmOverallEvaluator.class);

    @Autowired
    private AlarmStatusProcessor alarmEvaluator;
    @Autowired
    private OverallStatusProcessor overallStatusEvaluator;

    @Override
    public JsonNode calculateStatus(JsonNode alarmNode) {
        try {
            JsonNode statusNode = alarmEvaluator.calculateStatus(alarmNode);

            // A null first stage means the alarm was ignored or the resource has no status, so the
            // overall stage is skipped.
            if (statusNode == null)
               return null;

            return overallStatusEvaluator.calculateStatus(statusNode);

        } catch (Exception e) {
            // Every exception is logged and swallowed, so callers only ever see null on failure.
            LOGGER.error("Error calculating resource status {} ", alarmNode, e);
        }
        return null;
    }
}
