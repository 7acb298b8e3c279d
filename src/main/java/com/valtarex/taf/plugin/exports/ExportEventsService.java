/*
 * Builds one audit event from an export job and stores it through the "events" domain service.
 * raiseExportEvent reads the file name, file type, service name and creator from the job and
 * copies them into a "parameters" block, a "data" block and top-level fields. The chosen EventType
 * supplies the event type name, the severity and a message template. Each call creates exactly one
 * event, and an error message is recorded only when it is not blank.
 */
package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;

public class ExportEventsService {

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    //event payload constants
    private static final String MESSAGE_FIELD = "message";
    private static final String SEVERITYPROGRAMMATICNAME = "severityProgrammaticName";
    private static final String CATEGORY = "category";
    private static final String CATEGORY_AUDIT = "Audit";
    private static final String RESOURCE_NAME = "resourceName";
    private static final String FILE_NAME = "fileName";
    private static final String TYPE = "type";
    private static final String PARAMETERS = "parameters";
    private static final String REPORT_NAME_MESSAGE_FORMAT = "{0}.{1}";
    private static final String SEVERITY_INFORMATION = "Information";
    private static final String SEVERITY_WARNING = "Warning";
    private static final String TIMESTAMP = "timestamp";
    private static final String USER = "user";
    private static final String DATA = "data";
    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String SUBJECT_NAME = "subjectName";
    private static final String EXPORT_NAME = "exportName";

    public void raiseExportEvent(EventType eventType, JsonNode job, String errorMessage){
        // Fields missing from the job are read through path(...).asText(), so they become empty
        // strings instead of causing a null failure.
        String reportName = job.path("parameterData").path("fileName").asText();
        String reportType = job.path("parameterData").path("fileType").asText();
        String user = job.path("_createdBy").asText();
        String serviceName = job.path("parameterData").path("serviceName").asText();
        // Joins name and type with a dot, so a report named "sales" of type "csv" gives
        // "sales.csv"; this string serves as the export name, the file name and the resource name.
        String fileName = MessageFormat.format(REPORT_NAME_MESSAGE_FORMAT, reportName, reportType);

        ObjectNode event = JsonNodeFactory.instance.objectNode();

        ObjectNode parameters = event.putObject(PARAMETERS);
        parameters.put(EXPORT_NAME, fileName);
        parameters.put(SUBJECT_NAME, serviceName);
        parameters.put(USER, user);

        ObjectNode data = event.putObject(DATA);
        data.put(FILE_NAME, fileName);
        data.put(USER, user);

        // put returns the same node, so both branches leave data pointing at the "data" block;
        // errorMessage is added only when the text is non-null and has non-whitespace content.
        data = StringUtils.isBlank(errorMessage) ? data : data.put(ERROR_MESSAGE, errorMessage);

        event.put(CATEGORY, CATEGORY_AUDIT);
        // The template placeholders are filled in order: {0} is the service name, {1} is the file
        // name and {2} is the user. For example, EXPORT_STARTED with "orders", "sales.csv" and
        // "user1" gives "An export of orders with name sales.csv has been initiated by user1".
        event.put(MESSAGE_FIELD, MessageFormat.format(eventType.messageTemplate, serviceName, fileName, user));
        event.put(SEVERITYPROGRAMMATICNAME, eventType.severity);
        event.put(TYPE, eventType.eventProgrammaticName);
        event.put(RESOURCE_NAME, fileName);
        // The timestamp is the current time in UTC, written in ISO date-time format with
        // milliseconds.
        event.put(TIMESTAMP, new DateTime(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime()));

        DomainService eventsService = domainServiceFactory.get("events");
        eventsService.create(event);
    }

    /**
     * Each constant pairs the stored event type name with a three-placeholder message template and
     * a severity. Failures and platform timeouts are Warning, and the other three are Information.
     */
    enum EventType {
        EXPORT_STARTED(
                "t_evt_app_exportStarted",
                "An export of {0} with name {1} has been initiated by {2}",
                SEVERITY_INFORMATION
        ),
        EXPORT_COMPLETED(
                "t_evt_app_exportCompleted",
                "An export of {0} with name {1} initiated by {2} is ready for download.",
                SEVERITY_INFORMATION
        ),
        EXPORT_FAILED(
                "t_evt_app_exportFailed",
                "An export of {0} with name {1} initiated by {2} failed to complete.",
                SEVERITY_WARNING
        ),
        EXPORT_INTERRUPTED(
                "t_evt_app_exportInterrupted",
                "An export of {0} with name {1} initiated by {2} was stopped by user request before completion.",
                SEVERITY_INFORMATION
        ),
        EXPORT_TIMED_OUT(
                "t_evt_app_exportTimedOut",
                "An export of {0} with name {1} initiated by {2} took too long and was cancelled by the platform.",
                SEVERITY_WARNING
        );

        private String eventProgrammaticName;
        private String messageTemplate;
        private String severity;

        EventType(String eventProgrammaticName, String messageTemplate, String severity) {
            this.eventProgrammaticName = eventProgrammaticName;
            this.messageTemplate = messageTemplate;
            this.severity = severity;
        }
    }
}
