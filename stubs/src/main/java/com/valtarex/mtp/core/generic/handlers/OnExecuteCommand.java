// Stand-in for the host platform's handler interface of the same name (the platform is not in this project).
package com.valtarex.mtp.core.generic.handlers;

import com.fasterxml.jackson.databind.JsonNode;

public interface OnExecuteCommand {
    JsonNode onExecuteCommand(JsonNode dataIn);
}
