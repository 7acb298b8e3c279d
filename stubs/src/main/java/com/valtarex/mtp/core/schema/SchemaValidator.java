// Stand-in for the host platform's JSON schema validator.
package com.valtarex.mtp.core.schema;

import com.fasterxml.jackson.databind.JsonNode;

public interface SchemaValidator {
    enum ValidationLevel { POST_IN_MEMORY }

    void validateJson(String schemaId, JsonNode data, ValidationLevel level);
}
