/*
 * Writes the job's query results as an Excel-style CSV and returns the file zipped. generateExport
 * writes a header of aliases and then one row per item to a temporary CSV. It copies that CSV into
 * a second temporary file as a single zip entry named after the job's fileName, and wraps the zip
 * as the returned file. The CSV is deleted when the copy finishes; if anything fails, both
 * temporary files are removed and the exception is rethrown.
 */
package com.valtarex.taf.plugin.exports.impl;

import static com.valtarex.taf.plugin.exports.constants.ExportConstants.FILE_NAME;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.JOB_PARAMETER_DATA;

import com.valtarex.mtp.core.filemanager.model.DiscardableMultipartFile;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.exports.BaseExporter;
import com.valtarex.taf.plugin.exports.ExportProgress;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.util.IOUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.util.MimeType;
import org.springframework.web.multipart.MultipartFile;

/**
 * Export implementation to convert schedule job to a zipped CSV file.
 */
@Component
@Scope("prototype")
public class CSVExporter extends BaseExporter {

    /**
     * MIME type of the returned file, which is the zip and not the CSV.
     */
    private static final String ZIP_CONTENT_TYPE = "application/zip";
    /**
     * Name of the single entry inside the zip, fixed at construction.
     */
    private String fileName;

    /**
     * Constructor for the exporter object.
     *
     * @param job The scheduled job.
     * @param filter The find query.
     * @param progress The export progress.
     */
    public CSVExporter(JsonNode job, Filter filter, ExportProgress progress) {
        super(job, filter, progress);
        // A job whose parameterData.fileName is "sales" gives the entry name "sales.csv".
        this.fileName = MessageFormat.format("{0}.csv", job.path(JOB_PARAMETER_DATA).path(FILE_NAME).asText());
    }

    /**
     * Get the generated file
     *
     */
    @Override
    public MultipartFile generateExport() throws IOException {
        // Both paths are created before the try block so the catch block can delete whichever
        // exists.
        Path path = createTempFilePath();
        Path zipPath = createTempFilePath();
        try {
            convertToCSV(path);
            transfer(zipPath, path);
            return new DiscardableMultipartFile(zipPath, MimeType.valueOf(ZIP_CONTENT_TYPE));
        } catch (Exception e) {
            Files.deleteIfExists(path);
            Files.deleteIfExists(zipPath);
            // Rethrows the original exception; Java's precise rethrow lets this compile against
            // "throws IOException" because the try body only throws IOException or unchecked
            // exceptions.
            throw e;
        }
    }

    private void convertToCSV(Path path) throws IOException {
        // CSVFormat.EXCEL uses a comma delimiter, CRLF line ends and quotes values when needed.
        try (CSVPrinter csvFile = new CSVPrinter(new OutputStreamWriter(Files.newOutputStream(path,
                StandardOpenOption.CREATE)), CSVFormat.EXCEL)) {

            // The header row uses the aliases, while data rows use the projections, so both lists
            // must line up in order and length.
            for (String alias : getAliases()) {
                csvFile.print(alias);
            }

            csvFile.println();

            // processItems calls addItem once per result item, so data rows follow the header in
            // the order items arrive.
            processItems(item -> addItem(csvFile, item));

            csvFile.flush();
        }

    }

    /**
     * Adds the row item to the CSV file.
     *
     * @param csvFile The csv file.
     * @param item The row item.
     */
    private void addItem(CSVPrinter csvFile, JsonNode item) {
        try {
            // The interrupt check runs before every cell, so a cancelled export stops mid-row
            // rather than after the whole file.
            for (String projection : getProjections()) {
                checkInterrupt();
                csvFile.print(generateValue(item, projection));
            }
            csvFile.println();
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception because addItem runs inside the
            // processItems callback, which cannot throw checked exceptions; the wrapped exception
            // still reaches generateExport's cleanup.
            throw new MtpRuntimeException(e, HttpStatus.INTERNAL_SERVER_ERROR,
                    "Write to file failed.  See root cause for details.");
        }
    }

    /**
     * Opens the zip stream; closing it writes the zip directory, so the zip is complete only after
     * this method returns.
     */
    private void transfer(Path zipTarget, Path original) throws IOException {
        try (ZipOutputStream zipStream = new ZipOutputStream(Files.newOutputStream(zipTarget,
                StandardOpenOption.CREATE))) {
            transfer(zipStream, original);
        }
    }

    private void transfer(ZipOutputStream zipStream, Path originalFile) throws IOException {
        // DELETE_ON_CLOSE removes the temporary CSV once it has been copied, leaving only the zip
        // on disk.
        try (InputStream stream = Files.newInputStream(originalFile, StandardOpenOption.DELETE_ON_CLOSE)) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            zipStream.putNextEntry(zipEntry);
            IOUtils.copy(stream, zipStream);
            // Closing the entry finishes its compressed data before the outer method closes the
            // whole zip stream.
            zipStream.closeEntry();
        }
    }

}
