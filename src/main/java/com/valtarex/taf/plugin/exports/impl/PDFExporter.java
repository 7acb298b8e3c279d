/*
 * Renders the job's query results as a single table in a Letter-size PDF. generateExport opens a
 * temporary file and convertToPDF builds a table with a header of aliases and one row per item
 * from processItems. convertToPDF draws the table and saves the document into that stream. If
 * writing fails, the temporary file is deleted and the exception rethrown; otherwise the file is
 * returned as a PDF.
 */
package com.valtarex.taf.plugin.exports.impl;

import be.quodlibet.boxable.BaseTable;
import be.quodlibet.boxable.Row;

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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.springframework.context.annotation.Scope;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Export implementation to convert schedule job to a PDF file.
 */
@Component
@Scope("prototype")
public class PDFExporter extends BaseExporter {

    /**
     * Constructor for the exporter object.
     *
     * @param job The scheduled job.
     * @param filter The find query.
     * @param progress The export progress.
     */
    public PDFExporter(JsonNode job, Filter filter, ExportProgress progress) {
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
            // The output stream is closed before the file is wrapped, so all bytes are on disk
            // when it is returned.
            try (OutputStream stream = Files.newOutputStream(path, StandardOpenOption.CREATE)) {
                convertToPDF(stream);
            }
        } catch (Exception e) {
            Files.deleteIfExists(path);
            throw e;
        }

        return new DiscardableMultipartFile(path, MediaType.APPLICATION_PDF);

    }

    private void convertToPDF(OutputStream stream) throws IOException {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(PDRectangle.LETTER);
        document.addPage(page);
        PDPageContentStream contentStream = new PDPageContentStream(document, page);
        // Try-with-resources on already declared variables closes the document and the content
        // stream even if building the table fails.
        try (document; contentStream) {

        float margin = 15.0f;
        // Letter size is 612 by 792 points, so the table starts at y = 777 and is 582 points wide.
        float yStartNewPage = page.getMediaBox().getHeight();
        float tableWidth = page.getMediaBox().getWidth() - (2 * margin);
        float bottomMargin = 50;

        // The page height is passed as the start position for continuation pages; the last two
        // flags turn on cell borders and content drawing.
        BaseTable table = new BaseTable(yStartNewPage - margin, yStartNewPage, bottomMargin, tableWidth, margin,
                document, page, true, true);

        Row<PDPage> headerRow = table.createRow(15f);
        // Cell widths are percentages of the table width computed with integer division, so 3
        // columns get 33 each (99 in total). With no aliases the division throws
        // ArithmeticException.
        getAliases().forEach(alias -> headerRow.createCell(100 / getAliases().size(), alias));

        table.addHeaderRow(headerRow);
        // Data rows use the projection count for the same width rule, so headers and cells line up
        // only when aliases and projections have equal length.
        processItems(item -> convertToRow(table, 100 / getProjections().size(), item));
        table.draw();
        // The content stream must be closed before saving so its drawing commands are written into
        // the page.
        contentStream.close();
        document.save(stream);
        }
    }

    private void convertToRow(BaseTable table, float cellWidth, JsonNode item) {
        // Data rows are 12 points high, against 15 for the header row.
        Row<PDPage> row = table.createRow(12f);
        getProjections().forEach(projection -> {
            // The interrupt check runs before every cell, so a cancelled export stops during row
            // building.
            checkInterrupt();
            row.createCell(cellWidth, generateValue(item, projection));
        });
    }

}
