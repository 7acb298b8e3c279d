// Stand-in for the host platform's own services that the plug-ins inject (the platform is not in this
// project): localization, jobs, licensing, locks, action execution, relations, files, schemas and the cache.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.cache.HazelcastCacheManager;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.licensing.LicensingEnforcer;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.valtarex.mtp.core.module.relations.RelationshipService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@Configuration
public class HostServices {

    /** Messages from the bundle i18n/messages where one is on the class path, else the key itself. */
    @Bean
    public TafI18n tafI18n() {
        ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
        messages.setBasename("i18n/messages");
        messages.setDefaultEncoding("UTF-8");
        return new TafI18n() {
            @Override
            public String getString(String key, Object... args) {
                return key == null ? null : messages.getMessage(key, args, key, LocaleContextHolder.getLocale());
            }

            @Override
            public String getString(String key, Object[] args, String defaultMessage) {
                return key == null ? defaultMessage
                        : messages.getMessage(key, args, defaultMessage, LocaleContextHolder.getLocale());
            }
        };
    }

    /**
     * Stores each job in "jobs" and runs the command bean bound to its commandProgrammaticName on the
     * caller's thread; a command that no loaded plug-in serves is only stored.
     */
    @Bean
    public JobService jobService(Host host) {
        return new JobService() {
            @Override
            public JsonNode executeJobSynchronously(JsonNode job) {
                return run(job);
            }

            @Override
            public JsonNode executeJobAsynchronously(JsonNode job) {
                return run(job);
            }

            @Override
            public JsonNode executeJobFireAndForget(JsonNode job) {
                return run(job);
            }

            @Override
            public void setProgress(String jobId, int progress, String info) {
                ObjectNode patch = JsonUtil.createObjectNode();
                patch.putObject("progress").put("indicator", progress).put("message", info);
                host.service("jobs").patchUpdate(jobId, patch);
            }

            private JsonNode run(JsonNode submitted) {
                ObjectNode job = (ObjectNode) submitted.deepCopy();
                String now = OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                if (!job.hasNonNull("_id")) {
                    job.put("state", "New");
                    job = (ObjectNode) host.service("jobs").create(job);
                }
                var command = host.command(job.path("commandProgrammaticName").asText());
                if (command == null) {
                    return job;
                }
                job.put("state", "Running").put("startTime", now);
                String id = job.get("_id").asText();
                host.service("jobs").patchUpdate(id, JsonUtil.createObjectNode().put("state", "Running").put("startTime", now));
                ObjectNode outcome = JsonUtil.createObjectNode();
                String state;
                try {
                    outcome.set("returnedData", command.onExecuteCommand(job));
                    state = "Completed";
                } catch (RuntimeException e) {
                    outcome.putArray("errors").add(String.valueOf(e.getMessage()));
                    state = "Exception";
                }
                ObjectNode patch = JsonUtil.createObjectNode().put("state", state)
                        .put("endTime", OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                patch.putArray("results").addObject().put("nodeIdentifier", "host").set("outcome", outcome);
                return host.service("jobs").patchUpdate(id, patch);
            }
        };
    }

    /** The licence server is not here: every licensed operation is refused and never run. */
    @Bean
    public LicensingEnforcer licensingEnforcer() {
        return new LicensingEnforcer() {
            @Override
            public <T> T reserveAndEnforceLicensedOperation(com.valtarex.mtp.core.generic.service.DomainService service,
                                                            Filter usageFilter, String licensedOperation,
                                                            java.util.function.Supplier<T> operation) {
                throw new MtpRuntimeException(null, HttpStatus.FORBIDDEN, "mtp.core.error.license-refused",
                        licensedOperation);
            }
        };
    }

    /** One lock per key in this JVM. */
    @Bean
    public DistributedLockService distributedLockService() {
        Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();
        return new DistributedLockService() {
            @Override
            public void lock(String key, long leaseTime, TimeUnit unit) {
                // leaseTime and unit are ignored here, so a lock taken through this stub never
                // expires. It stays held until the same thread calls unlock once for each time it
                // locked, because ReentrantLock counts repeated holds by one thread.
                locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
            }

            @Override
            public boolean tryLock(String key, long waitTime, TimeUnit unit) {
                try {
                    return locks.computeIfAbsent(key, k -> new ReentrantLock()).tryLock(waitTime, unit);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            @Override
            public void unlock(String key) {
                ReentrantLock lock = locks.get(key);
                if (lock != null && lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        };
    }

    /**
     * Runs an action of the "actions" service for an alarm: the run is persisted in "actionspersisted"
     * under the alarm's id as contextId; cancel marks it cancelled, clear removes it.
     */
    @Bean
    public ActionExecutor actionExecutor(Host host) {
        return new ActionExecutor() {
            @Override
            public void executeFireAndForget(String actionId, JsonNode context) {
                JsonNode action = host.service("actions").raw(actionId);
                ObjectNode run = JsonUtil.createObjectNode().put("actionId", actionId)
                        .put("actionName", action == null ? null : action.path("name").asText())
                        .put("contextId", context.path("alarm").path("_id").asText()).put("state", "Executed");
                host.getOut().println(JsonUtil.createObjectNode().set("action", run));
                host.service("actionspersisted").create(run);
            }

            @Override
            public void cancel(String actionId, JsonNode context) {
                setState(actionId, context, "Cancelled");
            }

            @Override
            public void cancelWithHook(String actionId, JsonNode context) {
                setState(actionId, context, "CancelledWithHook");
            }

            @Override
            public void clear(String actionId, JsonNode context) {
                host.service("actionspersisted").delete(runs(actionId, context));
            }

            private void setState(String actionId, JsonNode context, String state) {
                host.service("actionspersisted").find(null, runs(actionId, context)).forEach(run -> host
                        .service("actionspersisted").patchUpdate(run.path("_id").asText(),
                                JsonUtil.createObjectNode().put("state", state)));
            }

            private Filter runs(String actionId, JsonNode context) {
                return Filter.create(JsonUtil.createObjectNode().put("actionId", actionId)
                        .put("contextId", context.path("alarm").path("_id").asText()).toString());
            }
        };
    }

    /** Deletes the relationship records, in any service, whose source or target is the object. */
    @Bean
    public RelationshipService relationshipService(Host host) {
        return objectId -> {
            String query = "{$or: [{sourceId: " + quote(objectId) + "}, {targetId: " + quote(objectId) + "}]}";
            host.servicePaths().forEach(path -> host.service(path).delete(Filter.create(query)));
        };
    }

    /**
     * Keeps files under the folder named by the system property host.files (a temporary folder by
     * default) and records them in "filemanager"; deleting the record deletes the file.
     */
    @Bean
    @Lazy
    public FileService fileService(Host host) throws IOException {
        String folder = System.getProperty("host.files");
        Path root = folder == null ? Files.createTempDirectory("host-files") : Files.createDirectories(Paths.get(folder));
        host.bind("filemanager", "onAfterDelete", (OnAfterDelete) record -> {
            try {
                Files.deleteIfExists(Paths.get(record.path("location").asText()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return record;
        });
        return (FileService) (ObjectNode metadata, MultipartFile file) -> {
            try {
                Path target = root.resolve(UUID.randomUUID() + "_" + file.getOriginalFilename());
                file.transferTo(target.toFile());
                ObjectNode record = metadata.deepCopy();
                record.put("location", target.toString()).put("size", Files.size(target));
                return host.service("filemanager").create(record);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    /** Validates against the JSON schemas that plug-ins ship under schemas/, found by their "id" or "$id". */
    @Bean
    public SchemaValidator schemaValidator() throws IOException {
        Map<String, JsonNode> schemas = new ConcurrentHashMap<>();
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:schemas/**/*.json")) {
            try (InputStream in = resource.getInputStream()) {
                JsonNode schema = JsonUtil.loadJson(in);
                schemas.put(schema.has("$id") ? schema.get("$id").asText() : schema.path("id").asText(), schema);
            }
        }
        JsonSchemaFactory factory = JsonSchemaFactory.byDefault();
        // The level argument is ignored: every call validates the whole data against the stored
        // schema in the same way, whatever level is passed.
        return (schemaId, data, level) -> {
            JsonNode schema = schemas.get(schemaId);
            if (schema == null) {
                throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "mtp.core.error.schema-not-found", schemaId);
            }
            ProcessingReport report;
            try {
                report = factory.getJsonSchema(schema).validate(data);
            } catch (com.github.fge.jsonschema.core.exceptions.ProcessingException e) {
                throw new MtpRuntimeException(e, HttpStatus.INTERNAL_SERVER_ERROR, "mtp.core.error.schema-invalid", schemaId);
            }
            if (!report.isSuccess()) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "mtp.core.error.validation-failed",
                        schemaId, report.toString());
            }
        };
    }

    /** An embedded Hazelcast member on this machine alone, started when a plug-in first needs the cache. */
    @Bean(destroyMethod = "shutdown")
    @Lazy
    public HazelcastInstance hazelcastInstance() {
        Config config = new Config("host-" + UUID.randomUUID());
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.logging.type", "slf4j");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        return Hazelcast.newHazelcastInstance(config);
    }

    @Bean
    @Lazy
    public CacheManager cacheManager(@Lazy HazelcastInstance hazelcastInstance) {
        return new HazelcastCacheManager(hazelcastInstance);
    }

    private static String quote(String value) {
        return JsonUtil.MAPPER.getNodeFactory().textNode(value).toString();
    }
}
