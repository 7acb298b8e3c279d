/*
 * Validates export-transformation documents before they are created or updated, and validates the
 * projection names of export jobs. Banned projections, transformation keys and every path
 * referenced inside a transformation template must each compile as a JSON pointer. Any failure
 * rejects the request with BAD_REQUEST and lists every offending string. Under
 * JsonPointer.compile, a non-empty string must start with "/", so "/name" passes and "name" fails.
 */
package com.valtarex.taf.plugin.exports;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.exports.util.TransformationsHelper;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class ExportTransformationsHandler implements OnBeforeCreate, OnBeforeUpdate {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportTransformationsHandler.class);

    public JsonNode onBeforeCreate(JsonNode exportTransformation) {
        checkExportTransformations(exportTransformation);

        return exportTransformation;
    }

    public JsonNode onBeforeUpdate(JsonNode exportTransformation) {
        checkExportTransformations(exportTransformation);

        return exportTransformation;
    }

    public void checkProjections(JsonNode job) {
        JsonNode projections = job.path("parameterData").path("projections");
        // Wraps fieldNames as an Iterable so that the names can be streamed; a job without
        // projections yields no names and passes.
        Iterable<String> targets = projections::fieldNames;

        checkJsonPointerPath(StreamSupport.stream(targets.spliterator(), false));
    }

    private void checkExportTransformations(JsonNode exportTransformation) {
        // Each array element is checked by its text, and a missing or non-array field gives an
        // empty stream.
        Stream<String> bannedProjections = StreamSupport.stream(
                exportTransformation.path("bannedProjections").spliterator(),
                false)
                .map(JsonNode::asText);

        checkJsonPointerPath(bannedProjections);

        JsonNode transformations = exportTransformation.path("transformations");
        Iterable<String> keys = transformations::fieldNames;

        checkJsonPointerPath(StreamSupport.stream(keys.spliterator(), false));

        // Iterates the template values, not the keys, and expands each template into the paths it
        // references, so a bad reference inside a template is also rejected.
        Stream<String> possibleTransformations = StreamSupport.stream(transformations.spliterator(), false)
                .map(item -> TransformationsHelper.generateTransformationPaths(item.asText()))
                .flatMap(Collection::stream);

        checkJsonPointerPath(possibleTransformations);
    }

    private void checkJsonPointerPath(Stream<String> jsonPointerStream){
        // All invalid entries are collected before throwing, so one error reports every bad path
        // rather than only the first.
        List<String> invalidProjections = jsonPointerStream
                .filter(this::isInvalidProjection)
                .collect(Collectors.toList());

        if (!invalidProjections.isEmpty()) {
            throw new MtpRuntimeException(
                    null,
                    HttpStatus.BAD_REQUEST,
                    "taf-plugin-exports.invalid-path-format",
                    invalidProjections);
        }
    }

    private boolean isInvalidProjection(String projection) {
        boolean isInvalid = false;
        // Any compile exception marks the entry invalid and is logged with its stack trace, so
        // validation continues with the remaining entries.
        try {
            JsonPointer.compile(projection);
        } catch (Exception e) {
            LOGGER.error("Unable to compile projection {}, Root Cause: ", projection, e);
            isInvalid = true;
        }
        return isInvalid;
    }
}
