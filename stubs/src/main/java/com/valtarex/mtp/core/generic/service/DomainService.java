// Stand-in for the host platform's domain service: one collection of JSON documents.
package com.valtarex.mtp.core.generic.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import java.util.List;
import java.util.function.Consumer;

public interface DomainService {
    String getPath();

    String getIdProperty();

    JsonNode getById(String id, Filter filter);

    boolean exists(String id);

    boolean exists(Filter filter);

    long count(Filter filter);

    Page<JsonNode> getPage(Pageable pageable, Filter filter);

    Page<JsonNode> getPage(Pageable pageable, Filter filter, int maxQueryLimit);

    List<JsonNode> find(Pageable pageable, Filter filter);

    void forEach(Filter filter, Consumer<JsonNode> consumer);

    void forEach(Filter filter, Sort sort, Consumer<JsonNode> consumer);

    ArrayNode aggregate(ArrayNode pipeline);

    JsonNode create(JsonNode entity);

    JsonNode putUpdate(String id, JsonNode entity);

    JsonNode patchUpdate(String id, JsonNode patch);

    void delete(String id);

    void delete(Filter filter);

    JsonNode executeAction(String id, String action, JsonNode parameter);

    JsonNode executeAction(String action, JsonNode parameter);
}
