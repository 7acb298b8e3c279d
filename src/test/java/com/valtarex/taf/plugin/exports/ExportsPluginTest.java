/*
 * Tests the exports plug-in on one shared Host. start sends the host's output into the in-memory
 * topic buffer and creates three devices. It also stores a devices exporttransformations record
 * that bans /secret and renders each tag as label=value. Tests run the export command through
 * Runner, look up the produced file in filemanager by the returned fileId, and read it back as
 * zipped CSV, XLSX or PDF. Other tests cover deleting an export, checks on transformation
 * settings, the retention job and state left behind after a job.
 */
package com.valtarex.taf.plugin.exports;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Runner;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.*;

class ExportsPluginTest {
    /**
     * Projections map JSON paths to column headers. /secret is requested so the ban can drop it,
     * and the descending sort on name orders the rows ups-b, ups-a, then pdu, c.
     */
    static final String DEVICES = "'serviceName':'devices','projections':{'/name':'Name','/installed':'Installed',"
            + "'/tags':'Tags','/secret':'Secret'},'sort':{'fieldName':'name','order':'desc'},'timeZone':'Europe/Paris'";
    static Host host;
    /**
     * Collects everything the host writes after setOut; tests search it for the job's result
     * message.
     */
    static ByteArrayOutputStream topic = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        // Autoflush is on, so each write reaches the buffer at once and is visible to the
        // assertion.
        host.setOut(new PrintStream(topic, true, StandardCharsets.UTF_8));
        host.load("exports");
        DomainService devices = host.service("devices");
        devices.create(json("{'name':'ups-b','installed':'2020-01-02T03:04:05.000Z','secret':'s',"
                + "'tags':[{'label':'room','value':'A1'},{'label':'rack','value':2}]}"));
        devices.create(json("{'name':'pdu, c','tags':[{'label':'room','value':'B'}],'secret':'s'}"));
        devices.create(json("{'name':'ups-a','tags':[],'secret':'s'}"));
        host.get("exporttransformations").create(json("{'serviceName':'devices','bannedProjections':['/secret'],"
                + "'transformations':{'/tags':'${/label}=${/value}'}}"));
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode json(String text) throws IOException {
        return JsonUtil.toJsonNode(text.replace('\'', '"'));
    }

    /** Runs the command as the runner does and gives the job's outcome. */
    static JsonNode command(String name, String parameterData) {
        // Runner takes the command name followed by its JSON; the first result's outcome holds
        // either returnedData or errors.
        return new Runner(host).run("command " + name + " " + parameterData.replace('\'', '"'))
                .path("results").path(0).path("outcome");
    }

    static JsonNode export(String fileName, String fileType, String parameters) {
        // parameters is spliced in as raw text, so it must be comma-separated JSON members written
        // with single quotes.
        return command("taf-plugin-exports.export",
                "{'fileName':'" + fileName + "','fileType':'" + fileType + "'," + parameters + "}").path("returnedData");
    }

    static Path file(JsonNode export) {
        // The filemanager record for fileId holds the on-disk location of the file.
        return Paths.get(host.get("filemanager").getById(export.path("fileId").asText(), null).path("location").asText());
    }

    static List<String> csvLines(Path zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // Only the first zip entry is read, and its text is split on CRLF row endings.
            in.getNextEntry();
            return List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r\n"));
        }
    }

    /** CSV, XLSX and PDF read back; banned column dropped, dates and tags transformed; a bad path refused. */
    @Test
    void exportsToCsvXlsxPdf() throws Exception {
        JsonNode csv = export("report", "csv", DEVICES);
        assertEquals(3, csv.path("recordsFound").asInt());
        // Worked rows: installed at 03:04:05 UTC shows as 04:04:05 in Europe/Paris, one hour ahead
        // at that instant. Tags join with ' || ', an absent or empty value leaves an empty cell,
        // and the name holding a comma is quoted.
        assertEquals(List.of("Name,Installed,Tags", "ups-b,2020/01/02 04:04:05,room=A1 || rack=2", "ups-a,,",
                "\"pdu, c\",,room=B"), csvLines(file(csv)));
        List<String> events = new ArrayList<>();
        // Events are looked up by the file name with its extension, and started must come before
        // completed.
        host.get("events").find(null, Filter.create("{\"resourceName\":\"report.csv\"}"))
                .forEach(e -> events.add(e.path("type").asText()));
        assertEquals(List.of("t_evt_app_exportStarted", "t_evt_app_exportCompleted"), events);
        // The match is on a literal JSON fragment, so the order of state, info, recordsFound and
        // fileId matters.
        assertTrue(topic.toString(StandardCharsets.UTF_8).contains("\"state\":\"Successful\",\"info\":"
                + "\"taf-plugin-exports.export-successful\",\"recordsFound\":3,\"fileId\":\"" + csv.path("fileId").asText()));

        try (Workbook book = WorkbookFactory.create(file(export("report", "xlsx", DEVICES)).toFile())) {
            Sheet sheet = book.getSheetAt(0);
            // Row 0 is the header row; column 2 is the third projected column, Tags.
            assertEquals("Tags", sheet.getRow(0).getCell(2).getStringCellValue());
            assertEquals("room=A1 || rack=2", sheet.getRow(1).getCell(2).getStringCellValue());
        }
        try (PDDocument pdf = PDDocument.load(file(export("report", "pdf", DEVICES)).toFile())) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("room=A1 || rack=2"));
        }

        // The projection key lacks the leading slash, so it is refused with invalid-path-format
        // and the bad paths listed in brackets.
        JsonNode refused = command("taf-plugin-exports.export", "{'serviceName':'devices','fileName':'bad',"
                + "'fileType':'csv','projections':{'name':'Name'}}");
        assertEquals("taf-plugin-exports.invalid-path-format [[name]]", refused.path("errors").path(0).asText());
    }

    /** Deleting the exports record deletes its stored file. */
    @Test
    void deletingAnExportDeletesItsFile() throws Exception {
        JsonNode export = export("ex2", "csv", "'serviceName':'devices','projections':{'/name':'Name'}");
        Path file = file(export);
        assertEquals("Name", csvLines(file).get(0));
        // Deleting the exports record removes both the file on disk and its filemanager record.
        host.get("exports").delete(export.path("_id").asText());
        assertFalse(Files.exists(file));
        assertNull(host.get("filemanager").getById(export.path("fileId").asText(), null));
    }

    /** Transformation paths checked on create and update; the stored template applied in the export. */
    @Test
    void transformationSettingsChecked() throws Exception {
        DomainService settings = host.get("exporttransformations");
        // bannedProjections entries must be paths that start with a slash, so secret is refused.
        MtpRuntimeException refused = assertThrows(MtpRuntimeException.class,
                () -> settings.create(json("{'serviceName':'sensors','bannedProjections':['secret']}")));
        assertEquals("taf-plugin-exports.invalid-path-format", refused.getProgrammaticErrorCode());
        String id = settings.create(json("{'serviceName':'sensors','transformations':{'/reading':'${/value}'}}"))
                .path("_id").asText();
        // A template may mix several ${/path} placeholders with literal text.
        settings.putUpdate(id, json("{'serviceName':'sensors','transformations':{'/reading':'${/unit}: ${/value}'}}"));
        refused = assertThrows(MtpRuntimeException.class, () -> settings.putUpdate(id,
                json("{'serviceName':'sensors','transformations':{'/reading':'${unit}'}}")));
        // The first localization parameter lists the bad placeholder paths; ${unit} lacks the
        // slash.
        assertEquals(List.of("unit"), refused.getLocalizationParameters()[0]);

        host.service("sensors").create(json("{'name':'t1','reading':{'value':21.5,'unit':'C'}}"));
        JsonNode export = export("ex3", "csv", "'serviceName':'sensors','projections':{'/name':'Name','/reading':'Reading'}");
        // The template ${/unit}: ${/value} over reading {value 21.5, unit C} gives C: 21.5, which
        // shows the updated template, not the first one, was applied.
        assertEquals(List.of("Name,Reading", "t1,C: 21.5"), csvLines(file(export)));
    }

    /** One retention schedule however often the plug-in starts; old exports and their files removed. */
    @Test
    void retentionRemovesOldExports() throws Exception {
        // The hook runs again after the plug-in has already started, and it must not add a second
        // schedule.
        host.plugin("exports").getBean(ExportsRetentionHandler.class).onPluginInitialization(json("{}"));
        List<JsonNode> scheduled = host.get("scheduledjobs").find(null,
                Filter.create("{\"commandProgrammaticName\":\"taf-plugin-exports.retention\"}"));
        assertEquals(1, scheduled.size());
        // The schedule starts at midnight UTC.
        assertTrue(scheduled.get(0).path("schedule").path("startTime").asText().endsWith("T00:00:00.000Z"));

        String devices = "'serviceName':'devices','projections':{'/name':'Name'}";
        JsonNode old = export("ex4-old", "csv", devices);
        JsonNode recent = export("ex4-new", "csv", devices);
        // Backdating _createdDateTime puts only this export outside the 7-day window.
        host.get("exports").patchUpdate(old.path("_id").asText(), json("{'_createdDateTime':'2020-01-01T00:00:00.000Z'}"));
        Path oldFile = file(old);

        JsonNode outcome = command("taf-plugin-exports.retention", "{'timeUnit':'Days','retentionTime':7}");
        // Only the backdated export is removed; the recent one and its file stay readable.
        assertEquals(1, outcome.path("returnedData").path("itemsRemoved").asInt());
        assertFalse(Files.exists(oldFile));
        assertNull(host.get("exports").getById(old.path("_id").asText(), null));
        assertEquals("Name", csvLines(file(recent)).get(0));
    }

    /** A job's time zone is not left for the next job on the thread; a spreadsheet leaves no temporary files. */
    @Test
    void exportLeavesNothingBehind() throws Exception {
        String installed = "'serviceName':'devices','projections':{'/name':'Name','/installed':'Installed'},"
                + "'sort':{'fieldName':'name','order':'desc'}";
        // This export runs first with a far-off time zone; the next export, which has no timeZone,
        // must not inherit it.
        export("ex5-zone", "csv", installed + ",'timeZone':'Pacific/Kiritimati'");
        // The expected cell is formatted in the system default zone, which is what an export
        // without timeZone is checked against.
        String local = LocalDateTime.ofInstant(Instant.parse("2020-01-02T03:04:05Z"), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        assertEquals("ups-b," + local, csvLines(file(export("ex5", "csv", installed))).get(1));

        Path poiFiles = Files.createTempDirectory("poifiles");
        // POI temporary files are sent to a fresh directory so leftovers can be counted; finally
        // puts the default strategy back for the other tests.
        TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(poiFiles.toFile()));
        try {
            assertEquals(3, export("ex5", "xlsx", installed).path("recordsFound").asInt());
            // An empty listing means the spreadsheet job deleted all of its temporary files.
            assertEquals(List.of(), List.of(poiFiles.toFile().list()));
        } finally {
            TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy());
        }
    }
}
