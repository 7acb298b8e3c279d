/*
 * Renders a template held in the "templates" domain service, registered as the Spring bean
 * templateOnExecuteActionRun. The input's "_id" picks the stored template,
 * TemplateService.evaluateTemplate renders it against the whole input, and the rendered string is
 * wrapped in a new object under "response".
 */
package com.valtarex.taf.plugin.template.support.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.template.TemplateService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("templateOnExecuteActionRun")

public class TemplateOnExecuteActionRun implements OnExecuteAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateOnExecuteActionRun.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private TemplateService templateService;

    public JsonNode onExecuteAction(JsonNode dataIn) {

        LOGGER.debug("TemplateExecuteAction Data: {}", dataIn);

        // The factory is asked for the "templates" service on every call.
        DomainService service = domainServiceFactory.get("templates");

        // path never returns null, so an absent "_id" does not throw here; the missing node's text
        // is passed to the lookup instead.
        String templateId = dataIn.path("_id").asText();
        // The lookup has no filter. The result is cast to ObjectNode, so a lookup that returns
        // another node type fails at this cast.
        ObjectNode templateNode = (ObjectNode) service.getById(templateId, null);

        // The whole input, including its "_id", is passed as the evaluation data, so dataIn must
        // itself be a JSON object or this cast fails.
        String templateOutput = templateService.evaluateTemplate(templateNode, (ObjectNode) dataIn);

        ObjectNode response = JsonNodeFactory.instance.objectNode();

        // Jackson's put(String, String) stores a JSON null when the rendered output is null, so
        // the "response" field is always present.
        response.put("response", templateOutput);

        return response;
    }

}
