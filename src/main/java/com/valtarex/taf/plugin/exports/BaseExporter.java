package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 *
 * This is a base exporter that takes in a job JsonNode that contains parameterData describing the
 * service to export from, which fields to retrieve from the entities as well as the name to refer
 * to the value as, and a file name and type
 *
 * On init the exporter will generate a JSON pointer for each non-banned projection that represents
 * the entity field that needs to be retrieved, and keep the aliases that will be used to have a
 * uniform header for each entity extracted. The exporter will call the call back consumer for each
 * item of the service to allow a subclass to define the behavior of the exporter. This can be
 * converting it to xml, csv etc. Values are extracted from each entity based on the JSON pointer
 * of the projection and formatted by the transformations configured for the service.
 *
 **/
public abstract class BaseExporter {

    @Autowired
    private DomainServiceFactory domainServiceFactory;
    private JsonNode job;
    private ExportProgress progress;
    private Filter filter;
    private Map<String, JsonPointer> projections;
    private List<String> aliases;
    private ExportTransformer transformer;

    /** number of milliseconds under the 1 hour limit before an unresponding job is cancelled **/
    private static final long JOB_TIMEOUT_DELTA = TimeUnit.HOURS.toMillis(1) - TimeUnit.SECONDS.toMillis(5);

    protected BaseExporter(JsonNode job, Filter filter, ExportProgress progress) {
        this.job = job;
        this.filter = filter;
        this.progress = progress;
    }

    @PostConstruct
    public void init(){
        JsonNode transformations = getTransformations();
        generateProjections(transformations);
        transformer = new ExportTransformer(transformations);
    }

    public abstract MultipartFile generateExport() throws IOException;

    private void generateProjections(JsonNode transformations) {
        projections = new LinkedHashMap<>();
        aliases = new LinkedList<>();

        // Entries whose text is null (objects, arrays) are dropped before asText, so only textual
        // entries can ban a projection.
        Set<String> bannedKeywords = StreamSupport.stream(transformations.path("bannedProjections").spliterator(), false)
                .filter(item -> item.asText(null) != null)
                .map(JsonNode::asText)
                .collect(Collectors.toSet());

        //for each projection generate the JSON pointer and keep track of its given name/alias
        job.path("parameterData").path("projections").fields().forEachRemaining(entry -> {
            // The banned check compares the raw projection key against the banned strings, so
            // "/a/b" and "/a/b/" are different entries.
            if (!bannedKeywords.contains(entry.getKey())){
                // LinkedHashMap keeps request order so that getProjections() iterates in the same
                // order as aliases, and a header lines up with its column.
                projections.put(entry.getKey(), JsonPointer.compile(entry.getKey()));
                aliases.add(entry.getValue().asText());
            }
        });

        // Every projection was banned or none was given, so the export would have no columns.
        if (aliases.isEmpty()) {
            throw new MtpRuntimeException(
                    null,
                    HttpStatus.BAD_REQUEST,
                    "taf-plugin-exports.error.no-valid-projections-provided");
        }
    }

    /**
     * Iterates over the items of the job's service, ordered by the optional sort, and executes the
     * call back consumer providing the next item in each iteration
     **/
    protected void processItems(Consumer<JsonNode> consumer) {
        // The service name comes from the job on every call, so an unknown name fails here at
        // iteration time rather than at init.
        DomainService service = domainServiceFactory.get(job.path("parameterData").path("serviceName").asText());

        Sort sort = null;
        JsonNode sortNode = job.path("parameterData").path("sort");

        // With no sort node the sort stays null and the service decides the order. An unrecognized
        // "order" gives a null direction from fromStringOrNull.
        if (!sortNode.isMissingNode()) {
            sort = new Sort(
                    Sort.Direction.fromStringOrNull(sortNode.path("order").asText()),
                    sortNode.path("fieldName").asText()
            );
        }

        service.forEach( filter, sort, item -> {
            // This is checked once per item, so a long export can only be stopped between items,
            // never during one consumer call.
            checkInterrupt(); //check if thread is interrupted

            // This is called for every item, but ExportProgress throttles IN_PROGRESS updates to
            // one per second.
            progress.publishUpdate(ExportProgress.ProgressState.IN_PROGRESS,
                    "taf-plugin-exports.building-export",
                    null,
                    job.path("parameterData").path("fileName").asText(),
                    job.path("parameterData").path("fileType").asText()
            );

            consumer.accept(item);
        });
    }

    protected String generateValue(JsonNode item, String projection){
        // A projection that is not in the map (banned or never requested) gives a null pointer
        // here.
        JsonNode value = item.at(projections.get(projection));
        // A missing field is not transformed: MissingNode.asText() is returned as is, so the cell
        // stays empty rather than passing through a template.
        return value.isMissingNode() ? value.asText() : transformer.generateValue(value, projection);
    }

    /**
     * @return - the set of user specified fields to extract for each entity
     **/
    protected Set<String> getProjections() {
        return projections.keySet();
    }

    /**
     * @return - the list of aliases to use for each user specified projection
     **/
    protected List<String> getAliases() {
        return aliases;
    }

    protected void checkInterrupt() {
        if (Thread.currentThread().isInterrupted()) {
            String reportName = job.path("parameterData").path("fileName").asText();
            String reportType = job.path("parameterData").path("fileType").asText();

            String startTime = job.path("startTime").asText();
            // startTime must be a full ISO date-time with millis and offset, otherwise parse
            // throws instead of the interrupt exception.
            DateTime then = DateTime.parse(startTime, ISODateTimeFormat.dateTime());
            // A job interrupted before start plus 59m55s counts as stopped by the user; after that
            // it counts as the platform timeout. The cast is safe because the delta is about 3.6
            // million ms, well under Integer.MAX_VALUE.
            boolean interruptedByUser = then.plusMillis((int) JOB_TIMEOUT_DELTA).isAfterNow();
            String message = interruptedByUser ? "taf-plugin-exports.error.interrupted-by-user" :
                    "taf-plugin-exports.error.timed-out";
            HttpStatus status = interruptedByUser ? HttpStatus.OK : HttpStatus.REQUEST_TIMEOUT;
            // This clears the interrupt flag before throwing, so later code on this thread is not
            // interrupted again by the same request.
            Thread.interrupted();
            throw new MtpRuntimeException(null, status, message, reportName, reportType);
        }
    }

    protected Path createTempFilePath() throws IOException {
        return Files.createTempFile(
                Paths.get(FileUtils.getTempDirectory().toURI()),
                UUID.randomUUID().toString(),
                ".tmp"
        );
    }

    private JsonNode getTransformations() {
        String serviceName = job.path("parameterData").path("serviceName").asText();
        Filter transformationsFilter = new Filter();
        // The filter query is the criteria's string form, matching on serviceName exactly.
        transformationsFilter.setQuery(Criteria.where("serviceName").is(serviceName).getCriteriaObject().toString());

        DomainService exportTransformations = domainServiceFactory.get("exporttransformations");
        Page<JsonNode> content = exportTransformations.getPage(new PageRequest(0, 1), transformationsFilter);

        // Only the first matching transformations document is used. With none, MissingNode makes
        // every path() lookup empty, so nothing is banned or transformed.
        return content.hasContent() ? content.getContent().get(0) : MissingNode.getInstance();
    }
}
