// Stand-in for the host platform's actions module: action sets and command actions are kinds of action, so
// a record created in "actionsets" or "commandactions" is also an action in "actions" (same _id), as the
// ActionExecutor runs it; an action set keeps the command programmatic names of the command actions it
// holds; and the platform's default data: the built-in send e-mail command action.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import org.springframework.context.annotation.Configuration;

import java.util.function.UnaryOperator;

@Configuration
public class Actions {

    public Actions(Host host) {
        // An action set keeps the command programmatic names of the command actions in its actions.
        UnaryOperator<JsonNode> commandNames = set -> {
            ArrayNode names = ((ObjectNode) set).putArray("commandProgrammaticNames");
            set.path("actions").forEach(id -> {
                JsonNode action = host.service("actions").raw(id.asText());
                if (action != null && action.has("commandProgrammaticName")) {
                    names.add(action.get("commandProgrammaticName"));
                }
            });
            return set;
        };
        host.bind("actionsets", "onBeforeCreate", (OnBeforeCreate) commandNames::apply);
        host.bind("actionsets", "onBeforeUpdate", (OnBeforeUpdate) commandNames::apply);
        for (String kind : new String[]{"actionsets", "commandactions"}) {
            host.bind(kind, "onAfterCreate", (OnAfterCreate) action -> host.service("actions").create(action));
        }
        host.service("commandactions").create(JsonUtil.createObjectNode().put("builtIn", true)
                .put("name", "taf-data-application-defaults.actionType.send_email.name")
                .put("commandProgrammaticName", "tafSendEmail"));
    }
}
