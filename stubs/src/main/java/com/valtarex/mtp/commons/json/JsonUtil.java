// Stand-in for the host platform's JSON helpers, over Jackson.
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtil {
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static ObjectNode createObjectNode() {
        return MAPPER.createObjectNode();
    }

    public static ArrayNode createArrayNode() {
        return MAPPER.createArrayNode();
    }

    public static JsonNode loadJson(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return MAPPER.readTree(stream);
        }
    }

    public static JsonNode toJsonNode(String json) throws IOException {
        return MAPPER.readTree(json);
    }

    public static JsonNode toJsonNode(Object value) {
        return MAPPER.valueToTree(value);
    }

    public static JsonNode deepCopyJsonNode(JsonNode node) {
        return node == null ? null : node.deepCopy();
    }

    public static <T> T toValueType(JsonNode node, Class<T> type) throws JsonProcessingException {
        return MAPPER.treeToValue(node, type);
    }

    /** A copy of target with source merged in: objects are merged field by field, anything else is replaced. */
    public static JsonNode merge(JsonNode target, JsonNode source) {
        if (target == null || !target.isObject() || source == null || !source.isObject()) {
            return source == null ? deepCopyJsonNode(target) : source.deepCopy();
        }
        ObjectNode merged = (ObjectNode) target.deepCopy();
        for (Iterator<Map.Entry<String, JsonNode>> it = source.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            merged.set(field.getKey(), merge(merged.get(field.getKey()), field.getValue()));
        }
        return merged;
    }

    /** The first element of the array whose field has this text value (case ignored when asked), else null. */
    public static JsonNode findMatch(ArrayNode array, String fieldName, String value, boolean ignoreCase) {
        for (JsonNode element : array) {
            String text = element.path(fieldName).asText(null);
            if (text != null && (ignoreCase ? text.equalsIgnoreCase(value) : text.equals(value))) {
                return element;
            }
        }
        return null;
    }
}
