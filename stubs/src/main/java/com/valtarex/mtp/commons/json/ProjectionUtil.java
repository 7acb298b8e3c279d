// Stand-in for the host platform's projection helper.
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.node.ObjectNode;

public final class ProjectionUtil {
    private ProjectionUtil() {
    }

    /** A projection that includes these fields, as {"a":1,"b":1}. */
    public static String includeFields(String... fields) {
        ObjectNode projection = JsonUtil.createObjectNode();
        for (String field : fields) {
            projection.put(field, 1);
        }
        return projection.toString();
    }
}
