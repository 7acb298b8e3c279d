/*
 * Writes the job's query results to an XLSX workbook through the streaming SXSSF API, spreading
 * rows over several sheets when one gets too large. Every sheet starts with a header row of
 * aliases, created by createSheet, which also moves the shared currentSheet field to the new
 * sheet. convertToRow appends one row per item from processItems and opens a new sheet once the
 * current one exceeds the row limit. The workbook is written to a temporary file, and that file is
 * deleted and the exception rethrown if anything fails.
 */
package com.valtarex.taf.plugin.exports.impl;

import com.valtarex.mtp.core.filemanager.model.DiscardableMultipartFile;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.taf.plugin.exports.BaseExporter;
import com.valtarex.taf.plugin.exports.ExportProgress;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.MimeType;
import org.springframework.web.multipart.MultipartFile;

/**
 * Export implementation to convert schedule job to a XLSX file.
 */
@Component
@Scope("prototype")
public class XLSXExporter extends BaseExporter {

    /**
     * Standard MIME type for XLSX files, attached to the returned file.
     */
    private static final String CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * The sheet rows are currently written to, shared by createSheet and convertToRow. It must be
     * set by createSheet before the first call to convertToRow.
     */
    private Sheet currentSheet;

    /**
     * Kept below Excel's limit of 1,048,576 rows per sheet.
     */
    private static final int EXCEL_WORKSHEET_ROW_MAX = 1000000;

    /**
     * Constructor for the exporter object.
     *
     * @param job The scheduled job.
     * @param filter The find query.
     * @param progress The export progress.
     */
    public XLSXExporter(JsonNode job, Filter filter, ExportProgress progress) {
        super(job, filter, progress);
    }

    /**
     * Get the generated file
     *
     */
    @Override
    public MultipartFile generateExport() throws IOException {
        // The path is created before the try block so the catch block can delete it.
        Path path = createTempFilePath();
        try {
            convertToXLSX(path);
            return new DiscardableMultipartFile(path, MimeType.valueOf(CONTENT_TYPE));
        } catch (Exception e) {
            Files.deleteIfExists(path);
            throw e;
        }
    }

    private void convertToXLSX(Path path) throws IOException {
        try (OutputStream outputStream = Files.newOutputStream(path, StandardOpenOption.CREATE)) {
            convertToXLSX(outputStream);
        }
    }

    private void convertToXLSX(OutputStream outputStream) throws IOException {
        // SXSSF keeps only a window of recent rows in memory and flushes older rows to temporary
        // files, which dispose removes.
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        try (workbook) {
            createSheet(workbook);
            // The first sheet and its header are created before any item is processed, which
            // initialises currentSheet for convertToRow.
            processItems(item -> convertToRow(workbook, item));
            workbook.write(outputStream);
        } finally {
            // dispose runs in the finally block so SXSSF's temporary files are removed even when
            // writing fails.
            workbook.dispose();
        }
    }

    private void convertToRow(Workbook workbook, JsonNode item) {

        // Continue on a new sheet once the current one reaches the row limit
        if (currentSheet.getPhysicalNumberOfRows() > EXCEL_WORKSHEET_ROW_MAX) {
            createSheet(workbook);
        }

        // The check runs before adding, so a sheet grows to 1,000,001 rows (the header plus
        // 1,000,000 data rows) before the next item starts a new sheet. Each row is appended after
        // the last, so the first data row follows the header.
        Row row = currentSheet.createRow(currentSheet.getLastRowNum() + 1);

        for (String projection : getProjections()) {
            checkInterrupt();
            // getLastCellNum returns -1 for an empty row and otherwise one past the last cell, so
            // cells go to indexes 0, 1, 2 in projection order.
            Cell cell = row.createCell(row.getLastCellNum() >= 0 ? row.getLastCellNum() : 0);
            cell.setCellValue(generateValue(item, projection));
        }
    }

    private void createSheet(Workbook workbook) {
        // The sheet is created with a default name and becomes the target for all following rows.
        currentSheet = workbook.createSheet();

        Row header = currentSheet.createRow(currentSheet.getLastRowNum());

        // The header is rebuilt on every new sheet, so continuation sheets repeat the column
        // names.
        for (String alias : getAliases()) {
            Cell cell = header.createCell(header.getLastCellNum() >= 0 ? header.getLastCellNum() : 0);
            cell.setCellValue(alias);
        }

    }

}
