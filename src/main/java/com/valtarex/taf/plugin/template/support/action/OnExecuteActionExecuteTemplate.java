/*
 * Looks up a stored resource template by the id in the input's "id" field and runs it on the
 * input's "parameter" node. The template's result is returned as an ObjectNode. If TemplateService
 * finds no template for the id, the action fails with an MtpRuntimeException carrying NOT_FOUND
 * and the id as the message argument.
 */
package com.valtarex.taf.plugin.template.support.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.TemplateService;
import com.valtarex.taf.plugin.template.model.ResourceTemplate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class OnExecuteActionExecuteTemplate implements OnExecuteCustomAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnExecuteActionExecuteTemplate.class);

    @Autowired
    private TemplateService templateService;

    @Override
    public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
        LOGGER.info("calling onExecuteAction with param:" + dataIn);
        // Jackson's get returns null for an absent field, so the input must carry "id" or asText
        // throws a NullPointerException here.
        String templateId = dataIn.get("id").asText();
        LOGGER.info("templateId:" + templateId);
        ResourceTemplate template = templateService.getResourceTemplate(templateId);
        if (template == null) {
            LOGGER.error("Cannot find template:" + templateId);
            // The key is the same text as MessageUtil.ERROR_SERVICE_CANNOT_RETRIEVE_TEMPLATE_ID,
            // and the template id is its only parameter.
            throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND,
                    "taf-plugin-template.error.service.cannot-retrieve-template-id", new Object[] { templateId });
        }

        LOGGER.info("found tempale:" + template.getName() + ":" + template.getVersion());
        // An absent "parameter" field yields null here, and that null is what executeTemplate
        // receives.
        JsonNode paramNode = dataIn.get("parameter");
        LOGGER.info("calling tempale with parameters:" + paramNode);
        // The cast needs executeTemplate to return an object node; any other JsonNode kind throws
        // ClassCastException.
        ObjectNode dataout = (ObjectNode) template.executeTemplate(paramNode);

        LOGGER.info("Successfull executed return :" + dataout);
        return dataout;
    }

}
