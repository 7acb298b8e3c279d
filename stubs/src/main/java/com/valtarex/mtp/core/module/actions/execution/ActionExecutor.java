// Stand-in for the host platform's action executor.
package com.valtarex.mtp.core.module.actions.execution;

import com.fasterxml.jackson.databind.JsonNode;

public interface ActionExecutor {
    void executeFireAndForget(String actionId, JsonNode context);

    void cancel(String actionId, JsonNode context);

    void cancelWithHook(String actionId, JsonNode context);

    void clear(String actionId, JsonNode context);
}
