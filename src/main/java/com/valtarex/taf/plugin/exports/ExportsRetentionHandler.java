package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jackson.JsonLoader;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Handles the scheduled job that deletes old export records and, on plugin startup, creates that
 * job once across the cluster.
 */
public class ExportsRetentionHandler implements OnExecuteCommand, OnPluginInitialization {

    // Each mapping takes the current time when applied, so the cutoff is relative to the moment of execution.
    private static final Map<String, Function<Integer, DateTime>> timeUnitMappings;
    static {
        timeUnitMappings = new HashMap<>();
        // All cutoffs are computed in UTC.
        timeUnitMappings.put("Hours", amount -> new DateTime(DateTimeZone.UTC).minusHours(amount));
        timeUnitMappings.put("Days", amount -> new DateTime(DateTimeZone.UTC).minusDays(amount));
        timeUnitMappings.put("Weeks", amount -> new DateTime(DateTimeZone.UTC).minusWeeks(amount));
        timeUnitMappings.put("Months", amount -> new DateTime(DateTimeZone.UTC).minusMonths(amount));
    }

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private DistributedLockService lockService;

    private final static String SCHEDULED_JOB_TEMPLATE_PATH = "templates/exports_retention_policy.json";

    private final static Logger LOGGER = LoggerFactory.getLogger(ExportsRetentionHandler.class);
    private final static String ITEMS_REMOVED = "itemsRemoved";

    /**
     * Method called by an scheduled job.
     *
     * Based on the retention policy creates a query to find exports that can be deleted. This
     * query is applied either delete or counting the number of records to remove. This information
     * is returned to the main caller to the report result as a command result.
     *
     * @param retentionPolicy
     *            The contents of the job definition.
     * @return The contents of the job result.
     */
    public ObjectNode onExecuteCommand(JsonNode retentionPolicy) {
        // Parse timeUnit and expiration time values to create a date time to compare against _createdDateTime.
        String timeUnit = retentionPolicy.path("parameterData").path("timeUnit").asText();
        // A missing or non-numeric retentionTime reads as 0, making the cutoff "now" so every
        // existing export matches.
        int retentionTime = retentionPolicy.path("parameterData").path("retentionTime").asInt();
        // A timeUnit other than Hours, Days, Weeks or Months finds no function and fails with a
        // NullPointerException. With Days and 7, the cutoff is the current UTC time minus seven
        // days, written in ISO form.
        String dateTime = timeUnitMappings.get(timeUnit).apply(retentionTime).toString(ISODateTimeFormat.dateTime());

        // Use the date time to create filter. This filter can be applied on the repository to both query or delete.
        Filter filter = new Filter();
        // The comparison is done on the ISO string, so it orders correctly only if
        // _createdDateTime is stored in the same UTC ISO format.
        filter.setQuery(Criteria.where("_createdDateTime").lte(dateTime).getCriteriaObject().toString());
        DomainService exports = domainServiceFactory.get("exports");
        // The count is taken before the delete and reported as itemsRemoved. Records changed
        // between the two calls are not reflected in it.
        long count = exports.count(filter);
        exports.delete(filter);
        return JsonNodeFactory.instance.objectNode().put(ITEMS_REMOVED, count);
    }

    /**
     * This method is called on plugin startup. If this node obtains the lock and no retention
     * scheduled job exists yet, it creates one from the template.
     * @param jsonNode
     *            The initialization data, returned unchanged.
     * @return The given node.
     */
    public JsonNode onPluginInitialization(JsonNode jsonNode) {
        // The lock keeps several nodes starting together from each creating a retention job. A
        // node that does not get the lock within 100 ms skips the work entirely.
        if (!lockService.tryLock("exportRetention", 100L, TimeUnit.MILLISECONDS)) {
            LOGGER.info("Another node has the lock to create the scheduled job for export retention.  Skipping...");
            return jsonNode;
        }
        try {
            DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
            Filter filter = new Filter();
            filter.setQuery(Criteria.where("commandProgrammaticName").is("taf-plugin-exports.retention").getCriteriaObject().toString());
            // An existing retention job is left untouched, so the template is applied only once,
            // on first startup.
            if (scheduledJobsService.count(filter) > 0) {
                LOGGER.info("There exists at least one retention policy for exports.  Skipping...");
                return jsonNode;
            }
            URL resource = ExportsRetentionHandler.class.getClassLoader().getResource(SCHEDULED_JOB_TEMPLATE_PATH);
            ObjectNode jobTemplate = (ObjectNode) JsonLoader.fromURL(resource);
            // The job first runs at the next UTC midnight, for example 00:00 of the following day.
            String nextDayAtMidnight = new DateTime(DateTimeZone.UTC).plusDays(1).withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTime());
            jobTemplate.with("schedule").put("startTime", nextDayAtMidnight);
            scheduledJobsService.create(jobTemplate);
            LOGGER.info("Retenion policy template for exports created.");
        }
        catch (IOException | MtpRuntimeException e) {
            // Don't stop the startup...just log the error.
            LOGGER.error("Could not save the retention policy to the scheduled jobs service.  Continuing without a retention policy.", e);
            // Startup continues even if the job cannot be created.
            return jsonNode;
        }
        finally {
            // The lock is released on every path after it was acquired, including the early
            // returns.
            lockService.unlock("exportRetention");
        }
        return jsonNode;
    }
}
