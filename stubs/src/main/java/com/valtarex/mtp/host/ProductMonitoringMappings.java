// Stand-in for the monitoring plug-in (not in this project) that serves the "productmonitoringmappings"
// collection action "geteventprogrammaticnames": the event names of the stored mappings
// {typeIdentifierTag, eventprogrammaticnames: [...]} of the given typeIdentifierTag.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProductMonitoringMappings {
    public ProductMonitoringMappings(Host host) {
        host.bind("productmonitoringmappings", "collection:geteventprogrammaticnames", (OnExecuteCollectionAction) request -> {
            ObjectNode result = JsonUtil.createObjectNode();
            ArrayNode names = result.putArray("eventprogrammaticnames");
            String tag = request.path("parameter").path("typeIdentifierTag").asText();
            host.service("productmonitoringmappings").find(null, Filter.create(
                    JsonUtil.createObjectNode().put("typeIdentifierTag", tag).toString()))
                    .forEach(mapping -> mapping.path("eventprogrammaticnames").forEach(names::add));
            return result;
        });
    }
}
