/*
 * Builds JSON projection strings that mark field names with 1 to keep them or 0 to drop them, the
 * form DomainServiceUtil passes to Filter.setPropertyNames.
 */
package com.valtarex.taf.plugin.commonmodel.util;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class ProjectionUtil {

    private ProjectionUtil() {
		// hidden to enforce utility class
	}
    
    /**
     * Example: includeFields("id", "name") gives {"id":1,"name":1}; a repeated name is overwritten
     * and appears once, and null or no arguments give {}.
     */
    public static String includeFields(String... fieldsToInclude) {
        ObjectNode object = new ObjectNode(JsonNodeFactory.instance);
        if (fieldsToInclude != null) {
            for (int i = 0; i < fieldsToInclude.length; i++) {
                object.put(fieldsToInclude[i], 1);
            }
        }
        return object.toString();
    }

    public static String excludeFields(String... fieldsToExclude) {
        ObjectNode object = new ObjectNode(JsonNodeFactory.instance);
        if (fieldsToExclude != null) {
            for (int i = 0; i < fieldsToExclude.length; i++) {
                object.put(fieldsToExclude[i], 0);
            }
        }
        return object.toString();
    }
}
