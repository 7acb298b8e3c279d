// Stand-in for the host platform's domain service: one collection of the in-memory MongoDB store,
// with the beans bound to the service run around each call on the caller's thread.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jayway.jsonpath.JsonPath;
import com.mongodb.client.MongoCollection;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class MongoDomainService implements DomainService {
    private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
    private final Host host;
    private final String path;
    /** The model type the service serves, or null; it sees the records whose _hierarchy holds that type. */
    private final String type;
    private final MongoCollection<Document> collection;

    MongoDomainService(Host host, String path, String type, MongoCollection<Document> collection) {
        this.host = host;
        this.path = path;
        this.type = type;
        this.collection = collection;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getIdProperty() {
        return "_id";
    }

    @Override
    public JsonNode getById(String id, Filter filter) {
        Filter byId = new Filter();
        byId.setQuery(new Document("_id", id).toJson());
        byId.setPropertyNames(filter == null ? null : filter.getPropertyNames());
        List<JsonNode> found = load(byId, null);
        return found.isEmpty() ? null : host.afterQuery(path, found.get(0));
    }

    @Override
    public boolean exists(String id) {
        return raw(id) != null;
    }

    @Override
    public boolean exists(Filter filter) {
        return count(filter) > 0;
    }

    @Override
    public long count(Filter filter) {
        return filter == null || filter.getJsonPathQuery() == null
                ? collection.countDocuments(ofType(query(filter))) : load(filter, null).size();
    }

    @Override
    public Page<JsonNode> getPage(Pageable pageable, Filter filter) {
        return getPage(pageable, filter, 0);
    }

    /** All matches when pageable is null; the total is capped at maxQueryLimit when that is positive. */
    @Override
    public Page<JsonNode> getPage(Pageable pageable, Filter filter, int maxQueryLimit) {
        Sort sort = pageable == null ? null : pageable.getSort();
        List<JsonNode> all = load(filter, sort);
        long total = maxQueryLimit > 0 ? Math.min(all.size(), maxQueryLimit) : all.size();
        if (pageable == null) {
            return new PageImpl<>(afterQuery(all));
        }
        int from = (int) Math.min(pageable.getOffset(), total);
        int to = (int) Math.min((long) from + pageable.getPageSize(), total);
        return new PageImpl<>(afterQuery(all.subList(from, to)), pageable, total);
    }

    @Override
    public List<JsonNode> find(Pageable pageable, Filter filter) {
        return new ArrayList<>(getPage(pageable, filter).getContent());
    }

    @Override
    public void forEach(Filter filter, Consumer<JsonNode> consumer) {
        forEach(filter, null, consumer);
    }

    @Override
    public void forEach(Filter filter, Sort sort, Consumer<JsonNode> consumer) {
        afterQuery(load(filter, sort)).forEach(consumer);
    }

    @Override
    public ArrayNode aggregate(ArrayNode pipeline) {
        List<Document> stages = new ArrayList<>();
        pipeline.forEach(stage -> stages.add(Document.parse(stage.toString())));
        ArrayNode result = JsonUtil.createArrayNode();
        stages.add(0, new Document("$match", ofType(new Document())));
        collection.aggregate(stages).forEach((Consumer<Document>) doc -> result.add(toJson(doc)));
        return result;
    }

    @Override
    public JsonNode create(JsonNode entity) {
        ObjectNode doc = (ObjectNode) entity.deepCopy();
        if (!doc.hasNonNull("_id")) {
            doc.put("_id", UUID.randomUUID().toString());
        }
        if (!doc.hasNonNull("_type")) {
            doc.put("_type", type == null ? path : type);
        }
        if (!doc.has("_hierarchy")) {
            host.chain(doc.get("_type").asText()).forEach(doc.putArray("_hierarchy")::add);
        }
        doc.put("_createdBy", currentUser());
        doc.put("_createdDateTime", Instant.now().toString());
        doc = (ObjectNode) host.runHooks(path, "onBeforeCreate", doc);
        collection.insertOne(Document.parse(doc.toString()));
        if (entity.isObject()) {
            ((ObjectNode) entity).put("_id", doc.get("_id").asText());
        }
        JsonNode stored = raw(doc.get("_id").asText());
        host.runHooks(path, "onAfterCreate", stored.deepCopy());
        host.runHooks(path, "onEntryAdded", stored.deepCopy());
        return stored;
    }

    @Override
    public JsonNode putUpdate(String id, JsonNode entity) {
        ObjectNode stored = raw(id);
        ObjectNode doc = (ObjectNode) entity.deepCopy();
        for (String field : new String[]{"_type", "_hierarchy", "_createdBy", "_createdDateTime"}) {
            if (stored != null && !doc.has(field) && stored.has(field)) {
                doc.set(field, stored.get(field));
            }
        }
        return store(id, doc);
    }

    /** Merges the patch into the stored record (a null value removes the field), then updates it. */
    @Override
    public JsonNode patchUpdate(String id, JsonNode patch) {
        ObjectNode doc = existing(id);
        mergePatch(doc, patch);
        return store(id, doc);
    }

    @Override
    public void delete(String id) {
        ObjectNode stored = existing(id);
        host.runHooks(path, "onBeforeDelete", stored.deepCopy());
        collection.deleteOne(new Document("_id", id));
        host.runHooks(path, "onAfterDelete", stored);
    }

    @Override
    public void delete(Filter filter) {
        for (JsonNode doc : load(filter, null)) {
            delete(doc.path("_id").asText());
        }
    }

    @Override
    public JsonNode executeAction(String id, String action, JsonNode parameter) {
        return host.executeAction(path, id, action, parameter);
    }

    @Override
    public JsonNode executeAction(String action, JsonNode parameter) {
        return host.executeAction(path, null, action, parameter);
    }

    /** The stored record as it is, with no query beans run; null when there is none. */
    ObjectNode raw(String id) {
        Document doc = collection.find(ofType(new Document("_id", id))).first();
        return doc == null ? null : toJson(doc);
    }

    /** The stored record as it is; an unknown id is refused with NOT_FOUND. */
    ObjectNode existing(String id) {
        ObjectNode stored = raw(id);
        if (stored == null) {
            throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "mtp.core.error.entity-not-found", path, id);
        }
        return stored;
    }

    private JsonNode store(String id, ObjectNode doc) {
        doc.put("_id", id);
        doc.put("_modifiedBy", currentUser());
        doc.put("_modifiedDateTime", Instant.now().toString());
        JsonNode updated = host.runHooks(path, "onBeforeUpdate", doc);
        existing(id);
        collection.replaceOne(new Document("_id", id), Document.parse(updated.toString()));
        JsonNode stored = raw(id);
        host.runHooks(path, "onAfterUpdate", stored.deepCopy());
        return stored;
    }

    private List<JsonNode> afterQuery(List<JsonNode> docs) {
        if (docs.isEmpty()) {
            return docs;
        }
        ArrayNode array = JsonUtil.createArrayNode().addAll(docs);
        List<JsonNode> result = new ArrayList<>();
        host.afterQuery(path, array).forEach(result::add);
        return result;
    }

    /** The matches of the filter's query, projection and JsonPath filter, in the given order. */
    private List<JsonNode> load(Filter filter, Sort sort) {
        JsonNode query = host.runHooks(path, "onBeforeQuery", toJson(query(filter)));
        var cursor = collection.find(ofType(Document.parse(query.toString())));
        if (filter != null && filter.getPropertyNames() != null && filter.getJsonPathQuery() == null) {
            Document projection = Document.parse(filter.getPropertyNames());
            projection.replaceAll((k, v) -> v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
            cursor = cursor.projection(projection);
        }
        if (sort != null) {
            Document order = new Document();
            sort.forEach(o -> order.append(o.getProperty(), o.isAscending() ? 1 : -1));
            cursor = cursor.sort(order);
        }
        List<JsonNode> docs = new ArrayList<>();
        cursor.forEach((Consumer<Document>) doc -> docs.add(toJson(doc)));
        if (filter != null && filter.getJsonPathQuery() != null) {
            docs.removeIf(doc -> ((List<?>) JsonPath.read("[" + doc + "]", "$" + filter.getJsonPathQuery())).isEmpty());
        }
        return docs;
    }

    /** The query limited to the records of the service's type. */
    private Document ofType(Document query) {
        return type == null ? query : new Document("$and", List.of(new Document("_hierarchy", type), query));
    }

    private static Document query(Filter filter) {
        return filter == null || filter.getQuery() == null || filter.getQuery().isBlank()
                ? new Document() : Document.parse(filter.getQuery());
    }

    private static ObjectNode toJson(Document doc) {
        try {
            return (ObjectNode) JsonUtil.toJsonNode(doc.toJson(RELAXED));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void mergePatch(ObjectNode target, JsonNode patch) {
        for (Iterator<Map.Entry<String, JsonNode>> it = patch.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            JsonNode current = target.get(field.getKey());
            if (field.getValue().isNull()) {
                target.remove(field.getKey());
            } else if (field.getValue().isObject() && current != null && current.isObject()) {
                mergePatch((ObjectNode) current, field.getValue());
            } else {
                target.set(field.getKey(), field.getValue().deepCopy());
            }
        }
    }

    static String currentUser() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        return auth == null ? "system" : auth.getName();
    }
}
