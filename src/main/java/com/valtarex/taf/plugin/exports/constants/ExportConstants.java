/*
 * Holds the string keys the plugin shares: JSON field names read from scheduled jobs and queries,
 * service and topic names, file types, retention settings and the Spring bean names used by
 * PluginConfiguration. A private constructor makes the class a pure constant holder.
 */
package com.valtarex.taf.plugin.exports.constants;

/**
 * Constants class for the plugin.
 */
public class ExportConstants {

    /**
     * Field names inside a scheduled job document. For example, CSVExporter reads the file name
     * from job.parameterData.fileName.
     */
    public static final String JOB_PARAMETER_DATA = "parameterData";
    public static final String JOB_COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String JOB_START_TIME = "startTime";
    public static final String SCHEDULE = "schedule";
    public static final String PROGRESS = "progress";
    public static final String JOB_PROGRESS_INFO = "info";
    public static final String JOB_ID = "jobId";

    /**
     * Keys describing the generated file inside job parameter data.
     */
    public static final String FILE_NAME = "fileName";
    public static final String FILE_ID = "fileId";
    public static final String FILE_TYPE = "fileType";

    /**
     * Keys of the export request: the query, who created the report, how many records matched, the
     * export type, the session and the selected projections.
     */
    public static final String QUERY = "query";
    public static final String REPORT_CREATOR = "reportCreator";
    public static final String RECORDS_FOUND = "recordsFound";
    public static final String EXPORT_TYPE = "exportType";
    public static final String SESSION_ID = "sessionId";
    public static final String PROJECTIONS = "projections";

    /**
     * Keys for sorting, projection filtering, transformations and the job state, error code and
     * info fields.
     */
    public static final String SERVICE_NAME = "serviceName";
    public static final String SORT = "sort";
    public static final String FIELD_NAME = "fieldName";
    public static final String ORDER = "order";
    public static final String BANNED_PROJECTIONS = "bannedProjections";
    public static final String TRANSFORMATIONS = "transformations";
    public static final String STATE = "state";
    public static final String ERROR_CODE = "errorCode";
    public static final String INFO = "info";

    /**
     * Field names of a file manager record; the path key is "filePath" although the constant is
     * named FILEMANAGER_PATH.
     */
    public static final String FILEMANAGER_NAME = "name";
    public static final String FILEMANAGER_PATH = "filePath";
    public static final String FILEMANAGER_CONTENT_TYPE = "contentType";

    /**
     * Names of the platform services the plugin talks to.
     */
    public static final String SERVICE_EVENTS = "events";
    public static final String SERVICE_FILEMANAGER = "filemanager";
    public static final String SERVICE_EXPORTS = "exports";
    public static final String SERVICE_SCHEDULED_JOBS = "scheduledjobs";
    public static final String SERVICE_EXPORT_TRANSFORMATIONS = "exporttransformations";

    public static final String TOPIC_EXPORTS = "ExportsTopic";
    public static final String EXPORT_TRANSFORMATION_HANDLER = "exportTransformationsHandler";
    public static final String EXPORTS_PLUGIN_NAME = "taf-plugin-exports";

    /**
     * Lower-case file type identifiers, matching the extensions of the three exporters.
     */
    public static final String FILE_TYPE_CSV = "csv";
    public static final String FILE_TYPE_XLSX = "xlsx";
    public static final String FILE_TYPE_PDF = "pdf";
    /**
     * A MessageFormat pattern: formatting it with "pdf" gives "/reports/pdf/".
     */
    public static final String FILEMANAGER_PATH_REPORTS = "/reports/{0}/";

    /**
     * Keys and accepted unit values for the retention policy; the unit values are capitalised
     * words such as "Days".
     */
    public static final String TIME_UNIT = "timeUnit";
    public static final String RETENTION_TIME = "retentionTime";
    public static final String TIMEUNIT_HOURS = "Hours";
    public static final String TIMEUNIT_DAYS = "Days";
    public static final String TIMEUNIT_WEEKS = "Weeks";
    public static final String TIMEUNIT_MONTHS = "Months";
    public static final String RETENTION_CREATION_LOCK = "exportRetention";
    /**
     * Evaluates to "taf-plugin-exports.retention" because it is built from EXPORTS_PLUGIN_NAME at
     * class initialisation.
     */
    public static final String RETENTION_POLICY_COMMAND = EXPORTS_PLUGIN_NAME + ".retention";

    /**
     * Bean names that PluginConfiguration registers; code that looks these beans up by name must
     * use the same strings.
     */
    public static final String EXPORTS_APPLICATION_CONTEXT = "exportsApplicationContext";
    public static final String EXPORTS_RETENTION_HANDLER = "exportsRetentionHandler";
    public static final String EXPORTS_HANDLER = "exportsHandler";
    public static final String EXPORTS_TOPIC_PUBLISHER = "exportsTopicPublisher";
    public static final String EXPORTS_EVENT_SERVICE = "exportsEventService";

    /**
     * Private so the class cannot be instantiated.
     */
    private ExportConstants() {}

}
