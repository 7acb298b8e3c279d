// Stand-in for the monitoring plug-in (not in this project), for the members this project calls: the
// "productmonitoringmappings" collection action "geteventprogrammaticnames" (the event names of the stored
// mappings {typeIdentifierTag, eventprogrammaticnames: [...]} of the given typeIdentifierTag), the
// "monitoredobjects" collection actions "ischangeallowed" and "determineimpact" (the monitored objects of the
// changed resource, each call printed; every change is allowed) and the command "taf-plugin-monitoring.changeMonitoring" (the
// requested state recorded on the device's monitored objects).
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import org.springframework.context.annotation.Configuration;

import java.util.List;

@Configuration
public class MonitoringPlugin {

    public MonitoringPlugin(Host host) {
        host.bind("productmonitoringmappings", "collection:geteventprogrammaticnames", (OnExecuteCollectionAction) request -> {
            ObjectNode result = JsonUtil.createObjectNode();
            ArrayNode names = result.putArray("eventprogrammaticnames");
            String tag = request.path("parameter").path("typeIdentifierTag").asText();
            host.service("productmonitoringmappings").find(null, Filter.create(
                    JsonUtil.createObjectNode().put("typeIdentifierTag", tag).toString()))
                    .forEach(mapping -> mapping.path("eventprogrammaticnames").forEach(names::add));
            return result;
        });
        for (String action : List.of("ischangeallowed", "determineimpact")) {
            host.bind("monitoredobjects", "collection:" + action, (OnExecuteCollectionAction) request -> {
                String resourceId = request.path("parameter").path("resourceId").asText();
                host.getOut().println(JsonUtil.createObjectNode().put("monitoredobjects", action).put("resourceId", resourceId));
                return JsonUtil.createArrayNode().addAll(monitoredObjects(host, resourceId));
            });
        }
        host.bindCommand("taf-plugin-monitoring.changeMonitoring", job -> {
            String deviceId = job.path("parameterData").path("deviceId").asText();
            String state = job.path("parameterData").path("state").asText();
            ObjectNode result = JsonUtil.createObjectNode();
            if (!List.of("Enable", "Disable").contains(state)) {
                result.putObject("data").put("status", "Failed").put("statusMessage", "Unknown monitoring state " + state);
                return result;
            }
            monitoredObjects(host, deviceId).forEach(object -> host.service("monitoredobjects").patchUpdate(
                    object.path("_id").asText(), JsonUtil.createObjectNode().put("monitoringState", state)));
            result.putObject("data").put("status", "Success");
            return result;
        });
    }

    private static List<JsonNode> monitoredObjects(Host host, String objectId) {
        return host.service("monitoredobjects").find(null,
                Filter.create(JsonUtil.createObjectNode().put("objectId", objectId).toString()));
    }
}
