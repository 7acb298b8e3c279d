// Stand-in for the host platform's actions module: action sets and command actions are kinds of action, so
// a record created in "actionsets" or "commandactions" is also an action in "actions" (same _id), as the
// ActionExecutor runs it; and the platform's default data: the built-in send e-mail command action.
package com.valtarex.mtp.host;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Actions {

    public Actions(Host host) {
        for (String kind : new String[]{"actionsets", "commandactions"}) {
            host.bind(kind, "onAfterCreate", (OnAfterCreate) action -> host.service("actions").create(action));
        }
        host.service("commandactions").create(JsonUtil.createObjectNode().put("builtIn", true)
                .put("name", "taf-data-application-defaults.actionType.send_email.name")
                .put("commandProgrammaticName", "tafSendEmail"));
    }
}
