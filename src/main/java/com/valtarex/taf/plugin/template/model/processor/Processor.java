package com.valtarex.taf.plugin.template.model.processor;

import com.valtarex.taf.plugin.template.model.context.Context;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Interface to define common operation to all processor type 
 *
 */
public interface Processor {

    /**
     * Process the script using the request and context, returning an node of a current request,
     * @param name of script
     * @param request associated to the processor
     * @param script to execute
     * @param context to work with
     * @param requestName variable name of request on script
     * @return json node result of the script execution
     */
    JsonNode process(String name, JsonNode request, String script, Context context, String requestName);

}
