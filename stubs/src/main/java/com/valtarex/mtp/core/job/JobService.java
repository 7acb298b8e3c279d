// Stand-in for the host platform's job service.
package com.valtarex.mtp.core.job;

import com.fasterxml.jackson.databind.JsonNode;

public interface JobService {
    JsonNode executeJobSynchronously(JsonNode job);

    JsonNode executeJobAsynchronously(JsonNode job);

    JsonNode executeJobFireAndForget(JsonNode job);

    void setProgress(String jobId, int progress, String info);
}
