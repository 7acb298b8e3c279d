package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Publishes export progress updates to the exports topic and records them on the job.
 *
 * The topic message is localized using the given localization parameters. A SUCCESSFUL update
 * carries the given file id, a FAILED or INTERRUPTED update carries the topic message as error code.
 */

@Component
@Scope("prototype")
public class ExportProgress {

    @Autowired
    @Qualifier("exportsTopicPublisher")
    private TopicPublisher topicPublisher;

    @Autowired
    private JobService jobService;

    @Autowired
    private TafI18n tafI18n;

    /**
     * Kept as a double so the division below is floating point. itemCount is only a total, and
     * the percentage uses the call count in processedCount.
     */
    private final double itemCount;
    private double processedCount;
    private long lastPublishTime;
    private JsonNode job;

    public enum ProgressState {
        IN_PROGRESS ("In Progress"),
        FAILED ("Failed"),
        SUCCESSFUL ("Successful"),
        INTERRUPTED ("Interrupted");

        private String state;

        ProgressState(String state) {
            this.state = state;
        }

        @Override
        public String toString() { return state; }
    }

    public ExportProgress(JsonNode job, long itemCount) {
        this.itemCount = itemCount;
        this.processedCount = 0.0;
        this.lastPublishTime = 0;
        this.job = job;
    }

    public void publishUpdate(ProgressState state, String topicMessage, String fileId, String... localizationParameters) {
        String setterKey = null;

        // use 100 as default progress
        int progress = 100;

        if (ProgressState.IN_PROGRESS.equals(state)) {
            // Items are counted before the throttle check, so skipped updates still advance the
            // percentage.
            processedCount += 1;
            // Limit update publishing to once per second to reduce interaction
            if (System.currentTimeMillis() - lastPublishTime < 1000) {
                return;
            }
            // don't allow a divide by zero error, kludge itemCount to 1 if it's zero
            double divisor = itemCount > 0d ? itemCount : 1d;
            // For example, 250 items counted out of 1000 give 25. The value is clamped to 1..100,
            // so a job reports at least 1% and never more than 100 when the count was
            // underestimated.
            int percent = (int) ((processedCount / divisor) * 100);
            progress = Math.min(100, Math.max(percent, 1));
        }

        switch(state) {
            case SUCCESSFUL:
                setterKey = "fileId";
                break;
            case FAILED:
            case INTERRUPTED:
                setterKey = "errorCode";
                break;
            case IN_PROGRESS:
            default:
                break;
        }

        ObjectNode message = createMessageTemplate(state, topicMessage, progress, localizationParameters);

        if (ProgressState.SUCCESSFUL.equals(state)) {
            message.put(setterKey, fileId);
        } else if (setterKey != null) {
            // Failed and interrupted updates store the i18n key itself as errorCode, not the
            // localized text.
            message.put(setterKey, topicMessage);
        }

        topicPublisher.publish(message);
        // The job record gets the same progress and localized info as the topic message.
        jobService.setProgress(job.path("_id").asText(), message.path("progress").asInt(), message.path("info").asText());

        // This is set only after a publish, so the one-second window counts from the last sent
        // update.
        lastPublishTime = System.currentTimeMillis();
    }

    private ObjectNode createMessageTemplate(
            ProgressState state, String topicMessage, int progress, String... localizationParameters) {
        String localizedMessage = tafI18n.getString(topicMessage, localizationParameters);

        ObjectNode messageTemplate = JsonNodeFactory.instance.objectNode();
        messageTemplate.put("jobId", job.path("_id").asText());
        messageTemplate.put("reportCreator", job.path("_createdBy").asText());
        messageTemplate.put("fileName", job.path("parameterData").path("fileName").asText());
        messageTemplate.put("fileType", job.path("parameterData").path("fileType").asText());
        messageTemplate.put("exportType", job.path("parameterData").path("exportType").asText());
        messageTemplate.put("sessionId", job.path("parameterData").path("sessionId").asText());
        messageTemplate.put("progress", progress);
        messageTemplate.put("state", state.toString());
        messageTemplate.put("info", localizedMessage);
        messageTemplate.put("recordsFound", (long) itemCount);
        return messageTemplate;
    }
}
