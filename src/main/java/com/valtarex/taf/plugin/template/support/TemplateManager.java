/*
 * Backs the template service in three ways: it checks FreeMarker template text by parsing it,
 * renders a template against parameter data, and loads a resource template from the
 * "resourcetemplates" domain service. The loaded template is filled into a bean fetched by name,
 * and each of its commands is given a strategy bean. The FreeMarker configuration and the bean
 * factory are injected through setters and used by these methods; the bean factory is cleared on
 * destroy. Parse and render failures raise MtpBusinessLogicException with
 * "taf.plugin.template.invalid". Load failures raise MtpRuntimeException with EXPECTATION_FAILED.
 */
package com.valtarex.taf.plugin.template.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.TemplateService;
import com.valtarex.taf.plugin.template.model.Command;
import com.valtarex.taf.plugin.template.model.ResourceTemplate;
import com.valtarex.taf.plugin.template.model.command.CommandStrategy;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.node.ObjectNode;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.http.HttpStatus;

/**
 * Implementation of a service to manage templates
 *
 */
public class TemplateManager implements TemplateService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateManager.class);

    /**
     * This bean name is the strategy given to commands that have no command type.
     */
    private static final String DEFAULT_COMMAND_STRATEGY = "commandStrategy";

    private Configuration freemarkerConfiguration;

    @Autowired
    DomainServiceFactory serviceFactory;
    
    private AutowireCapableBeanFactory beanFactory;
    
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Autowired
    public void setBeanFactory(AutowireCapableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Autowired
    protected void setConfiguration(Configuration freemarkerConfiguration) {
        this.freemarkerConfiguration = freemarkerConfiguration;
    }

    @PreDestroy
    public void destroy() {
        beanFactory = null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String evaluateTemplate(ObjectNode templateNode, ObjectNode incomingNode) {
        // parameterData is read from the merge of both nodes, while the id and the template text
        // come from templateNode alone.
        ObjectNode mergedNode = (ObjectNode) JsonUtil.merge(templateNode, incomingNode);
        JsonNode parameterData = mergedNode.path("parameterData");
        String id = templateNode.path("_id").asText();
        String returnString = "";
        // Without parameterData, an empty string is returned and the template text is never
        // parsed.
        if (!parameterData.isMissingNode()) {
            try {
                StringReader stringReader = new StringReader(templateNode.get("template").asText());
                Template template = new Template(id, stringReader, freemarkerConfiguration);
                StringWriter out = new StringWriter();
                ObjectMapper mapper = new ObjectMapper();
                // This converts the object node into a Map so FreeMarker sees plain maps and
                // lists. A non-object parameterData, such as an array, fails here with
                // IllegalArgumentException, which the catch below does not handle.
                Map<String, Object> dataModel = mapper.convertValue(parameterData, Map.class);
                template.process(dataModel, out);
                returnString = out.toString();
                LOGGER.debug("Evaluated template to: {}", returnString);
            } catch (IOException | TemplateException e) {
                throw new MtpBusinessLogicException(e, "taf.plugin.template.invalid");
            }
        }
        return returnString;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void validateTemplate(JsonNode dataIn) {
        // The current time only names the throwaway template in FreeMarker messages.
        long now = System.currentTimeMillis();
        String templateText = dataIn.get("template").asText();
        validateTemplateImpl(Long.toString(now), templateText);
    }

    /**
     * Create a new {@link Template} to validate.
     *
     * @param id
     * @param templateText
     */
    private void validateTemplateImpl(String id, String templateText) {
        Reader stringReader = new StringReader(templateText);
        try {
            // Constructing the Template parses the text, and syntax errors arrive as
            // ParseException, an IOException. Undefined variables are not detected, since nothing
            // is rendered.
            Template template = new Template(id, stringReader, freemarkerConfiguration);
            LOGGER.debug("The template {} had valid text {}", template, templateText);
        } catch (IOException e) {
            throw new MtpBusinessLogicException(e, "taf.plugin.template.invalid");
        }
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void addTemplate(JsonNode dataIn) {
        // This only validates the text against the node's "_id"; nothing is stored here.
        validateTemplateImpl(dataIn.get("_id").asText(), dataIn.get("template").asText());
    }

    /**
     * @{inheritDoc}
     */
    public ResourceTemplate getResourceTemplate(String id) {
        LOGGER.info("getTemplate called with param: {}", id);
        try {
            DomainService resourceTemplateService = serviceFactory.get("resourcetemplates");
            LOGGER.debug("getTemplate template service found");
            JsonNode templateNode = resourceTemplateService.getById(id, null);
            LOGGER.debug("getTemplate template found: {}", templateNode);
            if (templateNode == null) {
                return null;
            }
            // The bean comes from the factory, and Jackson then fills it in place through
            // readerForUpdating. This keeps what Spring injected, while JSON fields overwrite
            // matching properties.
            ResourceTemplate templateMapped = (ResourceTemplate) beanFactory.getBean("resourceTemplate");
            ObjectReader updater = OBJECT_MAPPER.readerForUpdating(templateMapped);
            // With default ObjectMapper settings, unknown JSON properties raise a
            // JsonMappingException, a JsonProcessingException, which is handled by the first
            // catch.
            templateMapped = updater.readValue(templateNode);
            LOGGER.debug("getTemplate exit return template mapped to Json: {}", templateMapped);
            // Strategies are resolved by bean name: the command type's strategyBean when a type is
            // set, otherwise "commandStrategy".
            for (Command command : templateMapped.getCommands()) {
                if (command.getCommandType() != null) {
                    command.setStrategy((CommandStrategy) beanFactory.getBean(command.getCommandType().getStrategyBean()));
                }
                else {
                    command.setStrategy((CommandStrategy) beanFactory.getBean(DEFAULT_COMMAND_STRATEGY));
                }
            }
            LOGGER.info("getTemplate executed returning {}", templateMapped);
            return templateMapped;
        } catch (JsonProcessingException e) {
            LOGGER.error("Cannot retrieve template", e);
            throw new MtpRuntimeException(e, HttpStatus.EXPECTATION_FAILED, "taf-plugin-template.error.service.cannot-retrieve-template-id", id);
        } catch (IOException e) {
            LOGGER.error("Cannot populate template", e);
            throw new MtpRuntimeException(e, HttpStatus.EXPECTATION_FAILED, "taf-plugin-template.error.service.cannot-retrieve-template-id", id);
        }
    }
}
