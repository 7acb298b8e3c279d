package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.exports.impl.CSVExporter;
import com.valtarex.taf.plugin.exports.impl.PDFExporter;
import com.valtarex.taf.plugin.exports.impl.XLSXExporter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * This class will determine what extension of file should be generated. Depending on the taf-core
 * layer, a different type of file can be exported.
 * Currently supported extensions:
 * - CSV
 * - XLSX
 * - PDF
 *
 */
public class ExportsHandler implements OnAfterDelete, OnExecuteCommand {

    /**
     * Maps the job's parameterData.fileType to the exporter class. The lookup is exact and
     * case-sensitive, so "CSV" or "Pdf" finds no entry and getExporter rejects the job with
     * BAD_REQUEST. A new format needs an entry here and a bean in exportsApplicationContext.
     */
    private static final Map<String, Class<? extends BaseExporter>> classStrategy;
    static {
        classStrategy = new HashMap<>();
        classStrategy.put("csv", CSVExporter.class);
        classStrategy.put("xlsx", XLSXExporter.class);
        classStrategy.put("pdf", PDFExporter.class);
    }

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private FileService fileService;

    @Autowired
    private ExportEventsService eventService;

    @Autowired
    @Qualifier("exportsApplicationContext")
    private ApplicationContext exportsApplicationContext;

    @Autowired
    private ExportTransformationsHandler transformationsHandler;

    @Override
    public JsonNode onAfterDelete(JsonNode export) {
        // The export record holds only a reference to its stored file. Deleting the record removes
        // the file through the filemanager domain service, keyed by the record's fileId.
        DomainService fileManagerService = domainServiceFactory.get("filemanager");
        try {
            // When fileId is absent, path() yields a missing node and asText() gives an empty
            // string, so the delete is still attempted.
            fileManagerService.delete(export.path("fileId").asText());
        }
        catch (MtpRuntimeException e) {
            // Ignore not found errors, since this operation fails if the reference has been deleted.
            if (!HttpStatus.NOT_FOUND.equals(e.getHttpStatus())) {
                // Any failure other than NOT_FOUND propagates, so a file that still exists is
                // never silently orphaned.
                throw e;
            }
        }
        return export;
    }

    /**
     * Method used to be triggered by an scheduled job.
     *
     * This process requires to query the core layer using the core domain service factory.
     * The important part for the entire process is the query created by the user at the client which is required
     * to create a filter, which will return the results from the entire export process.
     *
     * The file generation is called inside the XXXExporter.java class which should implement
     * {@link BaseExporter}.
     *
     * @param job
     *            The contents of the job definition.
     * @return The contents of the job result.
     */
    public ObjectNode onExecuteCommand(final JsonNode job) {

        // Store current locale in order to restore when done.
        Locale locale = LocaleContextHolder.getLocale();
        TimeZone timeZone = LocaleContextHolder.getTimeZone();

        // The outer try exists only so the finally block restores the caller's locale and time
        // zone on every path, including the rethrows below.
        try {
        // Set the language and timezone to match the user's.
        String localeParameter = job.path("parameterData").path("language").asText();
        String timeZoneParameter = job.path("parameterData").path("timeZone").asText();
        if (StringUtils.isNoneEmpty(localeParameter)) {
            // A tag such as "en-US" splits into language "en" and country "US". A tag such as "en"
            // becomes a language-only locale.
            String[] components = localeParameter.split("-");
            Locale newLocale = null;
            if (components.length == 1) {
                newLocale = new Locale(components[0]);
            }
            else if (components.length == 2) {
                newLocale = new Locale(components[0], components[1]);
            }
            else {
                // Variants sometimes appear in 3 components separated by '-'.
                // For more details, see the documentation for java.util.Locale.
                // Components after the third are ignored.
                newLocale = new Locale(components[0], components[1], components[2]);
            }
            LocaleContextHolder.setLocale(newLocale);
        }
        if (StringUtils.isNoneEmpty(timeZoneParameter)) {
            // An unrecognised zone ID yields GMT rather than an error.
            LocaleContextHolder.setTimeZone(TimeZone.getTimeZone(timeZoneParameter));
        }

        String reportName = job.path("parameterData").path("fileName").asText();
        String reportType = job.path("parameterData").path("fileType").asText();
        String user = job.path("_createdBy").asText();
        String serviceName = job.path("parameterData").path("serviceName").asText();

        // EXPORT_STARTED is raised before any validation. Every job therefore gets a start event,
        // followed by exactly one completed, failed, interrupted or timed-out event from the
        // branches below.
        eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_STARTED, job, null);

        ExportProgress progress = null;
        try {
            transformationsHandler.checkProjections(job);
            // asText(null) keeps an absent query as null, so no filter is built and count()
            // receives null. A present but empty query still creates a Filter.
            String query = job.path("parameterData").path("query").asText(null);
            Filter filter = null;
            if (query != null) {
                filter = new Filter();
                filter.setQuery(query);
            }
            DomainService targetService = domainServiceFactory.get(serviceName);
            // The record count is taken once, up front. It sizes the progress tracker and is
            // stored as recordsFound, even if the data changes while the export runs.
            long count = targetService.count(filter);

            // The bean is obtained with constructor arguments, so each job gets its own tracker.
            // In the catch blocks below, a total of 1 is used when the failure happened before
            // this line.
            progress = exportsApplicationContext.getBean(ExportProgress.class, job, count);
            BaseExporter exporter = getExporter(job, filter, progress);
            // The file is generated fully before it is stored. The export record is then created
            // from the stored file's _id, so a failure in either save leaves no export record.
            MultipartFile file = exporter.generateExport();
            JsonNode fileMetaData = createFile(job.path("parameterData"), file, user, reportType);
            ObjectNode report = createExport(fileMetaData, job.path("parameterData"), user, count);

            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_COMPLETED, job, null);

            // SUCCESSFUL is published only after the completed event and both saves. The new
            // export's fileId is passed so the client can fetch it.
            progress.publishUpdate(ExportProgress.ProgressState.SUCCESSFUL, "taf-plugin-exports.export-successful", report.path("fileId").asText(), reportName, reportType);
            return report;
        }
        catch (MtpRuntimeException e) {
            progress = progress != null ? progress : exportsApplicationContext.getBean(ExportProgress.class, job, 1);
            // The original exception is rethrown after publishing, so the job runner still sees
            // the same status and error code.
            publishMtpErrors(e, job, progress);
            throw e;
        }
        catch (IOException e) {
            // This covers an error which could arise while writing to the output stream.
            progress = progress != null ? progress : exportsApplicationContext.getBean(ExportProgress.class, job, 1);
            progress.publishUpdate(ExportProgress.ProgressState.FAILED, "taf-plugin-exports.error.file-write-failure", null, user, reportName, reportType);
            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_FAILED, job, e.getLocalizedMessage());
            // The IOException is wrapped into a 500 carrying a message key. Callers therefore
            // receive an MtpRuntimeException like the other failure paths.
            throw new MtpRuntimeException(e, HttpStatus.INTERNAL_SERVER_ERROR, "taf-plugin-exports.error.file-write-failure");
        }
        // Include a catch-all for operations which happen before this point, maybe they can't write-out the file.
        catch (Exception e) {
            progress = progress != null ? progress : exportsApplicationContext.getBean(ExportProgress.class, job, 1);
            // The localized exception message is published in place of a message key.
            progress.publishUpdate(ExportProgress.ProgressState.FAILED, e.getLocalizedMessage(), null, user, reportName, reportType);
            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_FAILED, job, e.getLocalizedMessage());
            throw e;
        }
        } finally {
            // reset the locale and time zone to what they were before
            LocaleContextHolder.setLocale(locale);
            LocaleContextHolder.setTimeZone(timeZone);
        }
    }

    /**
     * This method creates the instance of the exporting class according to the required parameter
     *
     * @param job
     *            The required parameter is the job informed at the request
     * @param filter
     *            The query that will be processed by the core layer and it will link at the file to export data
     * @param progress
     *            The progress tracker of the export
     * @return The required exporter (Class which extends {@link BaseExporter}) which will work according
     * to the file type: XLSX exporter, CSV exporter etc.
     */
    private BaseExporter getExporter(JsonNode job, Filter filter, ExportProgress progress) {
        String fileType = job.path("parameterData").path("fileType").asText();
        // An empty or missing fileType gives "", which has no entry and is rejected below.
        Class<? extends BaseExporter> clazz = classStrategy.get(fileType);
        if (clazz == null) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-exports.error.unsupport-export-filetype", fileType);
        }
        try {
            // Exporter beans take job, filter and progress as constructor arguments.
            return exportsApplicationContext.getBean(clazz, job, filter, progress);
        } catch (BeanCreationException e) {
            // When an exporter constructor rejects the job with an MtpRuntimeException, Spring
            // wraps it. It is unwrapped here so that its HTTP status and error code reach the
            // caller and publishMtpErrors instead of a generic bean error.
            if (e.getRootCause() instanceof MtpRuntimeException) {
                throw (MtpRuntimeException) e.getRootCause();
            }
            else {
                throw e;
            }
        }
    }

    /**
     * This method saves the exported file with the required data attached
     *
     * @param jobData
     *              The contents of the job for processing
     * @param reportFile
     *              The file which contains the exported data
     * @param user
     *              The user who created the command-job
     * @param fileType
     *              The expected file type
     * @return
     *              The file saved by the file service
     */
    private JsonNode createFile(JsonNode jobData, MultipartFile reportFile, String user, String fileType) {
        // The stored name is "<serviceName>_<random UUID>.<fileType>", for example
        // "devices_1b4e..._.csv". The user-facing title is kept separately in the export record's
        // fileName.
        ObjectNode metaData = JsonNodeFactory.instance.objectNode();
        // The standard file set-up would remove-replace the filename to the title set at the client,
        // this is because of the unique naming convention.
        String fileName = MessageFormat.format("{0}_{1}.{2}", jobData.path("serviceName").asText(),
                UUID.randomUUID().toString(), fileType);
        metaData.put("name", fileName);
        // Files are grouped per creating user under /reports/<user>/.
        metaData.put("filePath", MessageFormat.format("/reports/{0}/", user));
        metaData.put("contentType", reportFile.getContentType());
        return fileService.addFile(metaData, reportFile);
    }

    /**
     * This method will create a metadata element at the database describing the required extra information at
     * the exported data
     *
     * @param fileMetaData
     *              The file which contains the exported data
     * @param jobData
     *              The contents of the job for processing
     * @param user
     *              The user who created the command-job
     * @param count
     *              The quantity of records exported
     * @return
     *              The data saved by the exports service
     */
    private ObjectNode createExport(JsonNode fileMetaData, JsonNode jobData, String user, long count) {
        ObjectNode export = JsonNodeFactory.instance.objectNode();
        export.put("fileName", jobData.path("fileName").asText());
        export.put("fileId", fileMetaData.path("_id").asText());
        export.put("fileType", jobData.path("fileType").asText());
        export.put("reportCreator", user);
        export.put("recordsFound", count);
        export.put("exportType", jobData.path("exportType").asText());
        export.put("sessionId",  jobData.path("sessionId").asText());
        // The returned node is the saved record. The caller reads fileId from it for the success
        // update.
        DomainService exportsService = domainServiceFactory.get("exports");
        return (ObjectNode) exportsService.create(export);
    }

    /**
     * Maps an MtpRuntimeException's programmatic code to a progress state and event. A user
     * interrupt and a timeout both publish INTERRUPTED but raise different events. Any other code
     * is published as FAILED with the code itself as the message.
     */
    private void publishMtpErrors(MtpRuntimeException e, JsonNode job, ExportProgress progress) {
        String reportName = job.path("parameterData").path("fileName").asText();
        String reportType = job.path("parameterData").path("fileType").asText();
        String user = job.path("_createdBy").asText();

        switch (e.getProgrammaticErrorCode()) {
        case "taf-plugin-exports.error.interrupted-by-user":
            progress.publishUpdate(ExportProgress.ProgressState.INTERRUPTED, "taf-plugin-exports.error.interrupted-by-user", null, user, reportName, reportType);
            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_INTERRUPTED, job, "taf-plugin-exports.error.interrupted-by-user");
            break;
        case "taf-plugin-exports.error.timed-out":
            progress.publishUpdate(ExportProgress.ProgressState.INTERRUPTED, "taf-plugin-exports.error.timed-out", null, user, reportName, reportType);
            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_TIMED_OUT, job, "taf-plugin-exports.error.timed-out");
            break;
        default: {
            progress.publishUpdate(ExportProgress.ProgressState.FAILED, e.getProgrammaticErrorCode(), null, user, reportName, reportType);
            eventService.raiseExportEvent(ExportEventsService.EventType.EXPORT_FAILED, job, e.getProgrammaticErrorCode());
            break;
        }
        }
    }
}
