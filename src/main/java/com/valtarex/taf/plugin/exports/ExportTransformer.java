/*
 * Renders a projected field value as text for an export, using per-field templates from an
 * export-transformations document. The constructor indexes each template by its key and compiles
 * the paths the template references. generateValue either returns the raw value, reformatting
 * 24-character ISO instants, or fills the template from the value, joining array elements with "
 * || ". A MissingNode configuration yields no templates, so every value takes the raw path.
 */
package com.valtarex.taf.plugin.exports;

import com.valtarex.taf.plugin.exports.util.TransformationsHelper;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class ExportTransformer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportTransformer.class);
    /**
     * The pattern is year/month/day followed by a 24-hour time with seconds, applied after
     * converting to the request's time zone.
     */
    DateTimeFormatter OUTPUT_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private Map<String, Map<String, JsonPointer>> pointersByKey;
    private Map<String, String> messageTemplates;
    private static final String ARRAY_ITEM_DELIMITER = " || ";

    public ExportTransformer(JsonNode transformation) {
        pointersByKey = new HashMap<>();
        messageTemplates = new HashMap<>();

        transformation.path("transformations").fields().forEachRemaining(entry -> {
            String key = entry.getKey();
            String template = entry.getValue().asText();

            messageTemplates.put(key, template);

            Map<String, JsonPointer> transformPaths = new HashMap<>();

            TransformationsHelper.generateTransformationPaths(template)
                .forEach(transformPath -> {
                    // Keyed by the path text, so the same reference used twice in a template is
                    // kept once.
                    transformPaths.put(transformPath, JsonPointer.compile(transformPath));
                });

            pointersByKey.put(key, transformPaths);
        });
    }

    public String generateValue(JsonNode target, String stringKey) {
        String messageTemplate = messageTemplates.get(stringKey);
        Map<String, JsonPointer> references = pointersByKey.get(stringKey);

        // Without a template, containers are written as JSON text. Length 24 matches an ISO
        // instant with milliseconds and a trailing "Z" (yyyy-MM-ddTHH:mm:ss.SSSZ), so only such
        // strings are tried as dates.
        if (messageTemplate == null) {
            String entity = target.isContainerNode() ? target.toString() : target.asText();

            // is this string a valid date time structure?
            if (entity.length() == 24) {
                entity = processDateTime(entity);
            }

            return entity;
        }

        // Each array element is rendered against the same template, so two elements rendering "a"
        // and "b" give "a || b", and an empty array gives "".
        if (target.isArray()) {
            return StreamSupport.stream(target.spliterator(), false)
                    .map(instance -> substitute(instance, messageTemplate, references))
                    .collect(Collectors.joining(ARRAY_ITEM_DELIMITER));
        }

        return substitute(target, messageTemplate, references);
    }

    /**
     * The variables are filled using StrSubstitutor's default ${...} markers, each keyed by its
     * path text; variables not in the map stay unchanged in the output.
     */
    private String substitute(JsonNode instance, String messageTemplate, Map<String, JsonPointer> references) {
        Map<String, String> substitutions = new HashMap<>();

        //gather all nodes using the supplied pointers from the instance
        references.forEach( (key, pointer) -> {
            //pull out the referenced subvalue
            JsonNode parameter = instance.at(pointer);
            // A path absent from the instance resolves to a missing node whose text is "", so that
            // variable is replaced with an empty string.
            String parameterValue = parameter.isContainerNode() ? parameter.toString() : parameter.asText();

            //format date time string instances
            if (parameterValue.length() == 24) {
                parameterValue = processDateTime(parameterValue);
            }

            substitutions.put(key, parameterValue);
        });

        return StrSubstitutor.replace(messageTemplate, substitutions);
    }

    /**
     * Only strings that Instant.parse accepts are converted; any other 24-character string is
     * logged at debug level and returned unchanged.
     */
    private String processDateTime(String value) {
        try {
            Instant instant = Instant.parse(value);
            // LocaleContextHolder supplies the time zone bound to the current thread, and it falls
            // back to the system default when none is set.
            LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.of(LocaleContextHolder.getTimeZone().getID()));
            return dateTime.format(OUTPUT_FORMATTER.withLocale(LocaleContextHolder.getLocale()));
        } catch (Exception e) {
            LOGGER.debug("String {} could not be parsed to a date time structure. It is probably not a date time structure.", value);
        }

        return value;
    }
}
