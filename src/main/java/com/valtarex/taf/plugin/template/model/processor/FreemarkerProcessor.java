/*
 * Renders a script as a FreeMarker template and parses the rendered text as JSON. The data model
 * exposes the context as "context" and the request under the caller-given name. Empty output
 * yields an empty JSON object rather than null. Each failure becomes an MtpRuntimeException with
 * NOT_ACCEPTABLE status, carrying the script name and a message key specific to that failure:
 * template error, JSON parse error or other I/O error.
 */
package com.valtarex.taf.plugin.template.model.processor;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.model.context.Context;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * Processor implementation using Freemarker engine to create JAVA object to srting templates
 *
 */
public class FreemarkerProcessor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(FreemarkerProcessor.class);
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private Configuration config;

    public FreemarkerProcessor() {
        // Each instance builds its own configuration with the defaults of the FreeMarker version
        // on the classpath.
        config = new Configuration(Configuration.getVersion());
        LOGGER.debug("new configuration cretaed");
    }

    /**
     * @{inheritDoc}
     */
    public JsonNode process(String name, JsonNode request, String script, Context context, String requestName) {
        LOGGER.info("called Freemarker proccess called");
        LOGGER.info("with name:" + name + " request:" + request + " scrip:" + script + " context:" + context);
        Writer out = new StringWriter();
        // This is the result when the template writes nothing, for example a script made only of
        // assignments.
        JsonNode response = OBJECT_MAPPER.createObjectNode();
        try {
            Map<String, Object> datamodel = new HashMap<String, Object>();
            datamodel.put("context", context);
            // The request is put second, so if requestName is "context" it replaces the context
            // entry.
            datamodel.put(requestName, request);
            // The script is parsed anew on every call. FreeMarker reports syntax errors as
            // ParseException, an IOException, so they reach the last catch branch, not the
            // TemplateException one.
            Template template = new Template(name, new StringReader(script), config);
            template.process(datamodel, out);
            LOGGER.info("script output:" + out.toString());
            if (!out.toString().isEmpty()) {
                response = OBJECT_MAPPER.readTree(out.toString());
            }
        } catch (TemplateException e) {
            LOGGER.error("found exception executing template.", e);
            throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,"taf-plugin-template.error.service.script.cannot-compile-script" , name);
        } catch (JsonProcessingException e) {
            LOGGER.error("found exception parsing ouput json.", e);
            throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,"taf-plugin-template.error.service.script.cannot-parse-result" , name);
        } catch (IOException e) {
            LOGGER.error("found exception reading output.", e);
            throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,"taf-plugin-template.error.service.script.cannot-read-result" , name);
        }
        LOGGER.info("proccess finished but return " + response.toString());
        return response;
    }
}
