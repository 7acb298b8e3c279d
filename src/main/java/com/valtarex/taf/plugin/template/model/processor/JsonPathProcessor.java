/*
 * Treats the script as a comma-separated list of paths and collects the JSON nodes they point to.
 * Each path is rooted at either the context or the request. Paths that resolve to null, or that
 * have an unknown root, are dropped. No results gives null, one result is returned as is, and
 * several are combined through JsonUtils.merge in script order. A null or empty script returns the
 * request unchanged. Context values reached this way are cast to JsonNode, so they must be stored
 * as JsonNode instances.
 */
package com.valtarex.taf.plugin.template.model.processor;

import com.valtarex.taf.plugin.template.functions.JsonUtils;
import com.valtarex.taf.plugin.template.model.context.Context;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor implementation using jsonPath engine to traverse JAVA object to get JavaObjects nodes
 *
 */
public class JsonPathProcessor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonPathProcessor.class);
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private final static JsonUtils JSON_UTILS = new JsonUtils();

    /**
     * This is a regex character class, so "request.a,context.b" splits into two paths. Spaces are
     * not trimmed, so " request.a" matches no root and is dropped.
     */
    private static final String REGEX_SEPARATOR = "[,]";
    private static final String NODE_SEPARATOR = ".";
    private static final String ARRAY_SEPARATOR = "[";

    /**
     * @{inheritDoc}
     */
    public JsonNode process(String name, JsonNode request, String script, Context context, String requestName) {
        LOGGER.info("called JsonPath proccess called");
        LOGGER.info("with name:" + name + " request:" + request + " scrip:" + script + " context:" + context);
        if (script == null || script.isEmpty()) {
            return request;
        }
        List<JsonNode> response = new ArrayList<JsonNode>();
        // String.split drops trailing empty strings, so "request.a," yields a single path.
        String[] jpaths = script.split(REGEX_SEPARATOR);
        for (String jpath : jpaths) {
            processJpath(request, context, jpath, response);
        }
        if (response.isEmpty()) {
            return null;
        } else if (response.size() == 1) {
            return response.get(0);
        }
        return JSON_UTILS.merge(response.toArray(new JsonNode[]{}));
    }

    private void processJpath(JsonNode request, Context context, String jpath, List<JsonNode> response) {
        JsonNode element;
        switch (getRootFromJpath(jpath)) {
            case CONTEXT:
                element = getContextElement(context, jpath);
                break;
            case REQUEST:
                element = getRequestElement(request, jpath);
                break;
            default:
                element = null;
        }
        if (element != null) {
            response.add(element);
        }
    }

    private JsonNode getContextElement(Context context, String jpath) {
        // Strips the 8-character "context." prefix, which the root check guarantees;
        // "context.user.name" becomes "user.name".
        String contextJpath = jpath.substring("context".length() + 1);
        JsonNode element = null;
        if (contextJpath.contains(NODE_SEPARATOR)) {
            // For "user.name", the variable is "user" and "name" is the path applied to the stored
            // node.
            String variableName = contextJpath.substring(0, contextJpath.indexOf(NODE_SEPARATOR));
            contextJpath = contextJpath.substring(contextJpath.indexOf(NODE_SEPARATOR) + NODE_SEPARATOR.length());
            element = JSON_UTILS.jPath((JsonNode) context.get(variableName), contextJpath);
        } else if (contextJpath.contains(ARRAY_SEPARATOR)) {
            String variableName = contextJpath.substring(0, contextJpath.indexOf(ARRAY_SEPARATOR));
            contextJpath = contextJpath.substring(contextJpath.indexOf(ARRAY_SEPARATOR));
            element = JSON_UTILS.jPath((JsonNode) context.get(variableName), contextJpath);
        } else {
            // A bare name such as "user" returns the stored value itself.
            element = (JsonNode) context.get(contextJpath);
        }
        return element;
    }

    private JsonNode getRequestElement(JsonNode request, String jpath) {
        JsonNode element = null;
        if (jpath.contains(NODE_SEPARATOR)) {
            // Everything after the first dot is the path, so "request.body.id" becomes "body.id".
            element = JSON_UTILS.jPath(request, jpath.substring(jpath.indexOf(NODE_SEPARATOR) + 1));
        } else if (jpath.equals("request")) {
            element = request;
        }
        return element;
    }

    private JpathRoot getRootFromJpath(String jpath) {
        // The context root requires the trailing dot, so a bare "context" counts as NONE, while
        // the request root is matched by prefix alone.
        if (jpath.startsWith("context.")) {
            return JpathRoot.CONTEXT;
        }
        else if (jpath.startsWith("request")) {
            return JpathRoot.REQUEST;
        }
        return JpathRoot.NONE;
    }

    private enum JpathRoot {
        CONTEXT, REQUEST, NONE
    }


}
