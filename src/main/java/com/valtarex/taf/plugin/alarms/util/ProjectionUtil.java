package com.valtarex.taf.plugin.alarms.util;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class ProjectionUtil {

    private ProjectionUtil() {}

    /**
     * Utility method that creates a json object in order to include specific fields in a JSON payload.
     *
     * @param fieldsToInclude The fields to be included in the payload.
     * @return Return a JSON payload string that wil lbe used in the Mongo search query.
     */
    public static String includeFields(String... fieldsToInclude) {

        // Keys are written in argument order and a repeated name keeps one entry, so
        // includeFields("_id", "name") gives {"_id":1,"name":1}.
        ObjectNode propertyNames = new ObjectNode(JsonNodeFactory.instance);

        // A null array or no arguments yields "{}", an empty projection.
        if (fieldsToInclude != null) {
            for (String field : fieldsToInclude) {
                propertyNames.put(field, 1);
            }
        }

        return propertyNames.toString();
    }

    /**
     * Utility method that creates a json object in order to exclude specific fields in a JSON payload.
     *
     * @param fieldsToExclude The fields to be excluded in the payload.
     * @return Return a JSON payload string that wil lbe used in the Mongo search query.
     */
    public static String excludeFields(String... fieldsToExclude) {

        ObjectNode propertyNames = new ObjectNode(JsonNodeFactory.instance);

        // A null array or no arguments yields "{}"; excludeFields("log") gives {"log":0}.
        if (fieldsToExclude != null) {
            for (String field : fieldsToExclude) {
                // A repeated name keeps one entry with value 0.
                propertyNames.put(field, 0);
            }
        }

        return propertyNames.toString();
    }

}
