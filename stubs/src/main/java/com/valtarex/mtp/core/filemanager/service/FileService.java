// Stand-in for the host platform's file manager service.
package com.valtarex.mtp.core.filemanager.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.springframework.web.multipart.MultipartFile;

public interface FileService {
    JsonNode addFile(ObjectNode metadata, MultipartFile file);
}
