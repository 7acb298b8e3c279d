/*
 * Makes sure an SMS notification transformation rule exists for the alarmActionListener source
 * when the plugin starts. If getSmsTransformationRule finds no matching rule, the id of the
 * AlarmSmsTemplate template is taken from getTemplate, or from creating that template out of a
 * classpath JSON file. A rule is then created from a second JSON file with that id put in place of
 * %templateId%. A rule that already exists is left untouched. Errors reading the files are logged,
 * and the method returns null.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;

public class AlarmSmsRuleInitializer implements OnPluginInitialization {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmSmsRuleInitializer.class);
    private static final String TRANSFORMATIONRULES = "transformationrules";
    private static final String TEMPLATES = "templates";
    private static final String ALARM_SMS_TEMPLATE = "AlarmSmsTemplate";
    private static final String ALARM_ACTION_LISTENER = "alarmActionListener";
    /**
     * The leading slash resolves both resource files from the classpath root.
     */
    private static final String AUTOLOAD_INIT_DATA = "/autoload/initData/";
    @Autowired
    private DomainServiceFactory factory;

    @Override
    public ObjectNode onPluginInitialization(JsonNode parameter) {
        DomainService rulesService = factory.get(TRANSFORMATIONRULES);
        DomainService templatesService = factory.get(TEMPLATES);

        URL smsTemplateRes = AlarmSmsRuleInitializer.class.getResource(AUTOLOAD_INIT_DATA + "alarmSmsTemplates.json");
        URL smsTransRes = AlarmSmsRuleInitializer.class.getResource(AUTOLOAD_INIT_DATA + "smsTransformationRule.json");

        try {
            // only create sms notifications if no sms rule exists yet
            JsonNode existingTransRule = getSmsTransformationRule("*", ALARM_ACTION_LISTENER);
            LOGGER.info("Checking if sms Transformation rule exits {}", existingTransRule);
            if (existingTransRule == null) {
                JsonNode existingSmsTemplate = getTemplate(ALARM_SMS_TEMPLATE);
                LOGGER.info("Checking if Sms Template exits {}", existingSmsTemplate);
                final String templateId;
                if (existingSmsTemplate == null) {
                    //Creating Sms Template
                    final JsonNode smsTemplateNode = JsonUtil.loadJson(smsTemplateRes.openStream());
                    final JsonNode createdTemplate = templatesService.create(smsTemplateNode);
                    // Taking the id from create()'s result ties the new rule to the stored
                    // template.
                    templateId = createdTemplate.path("_id").asText();
                } else {
                    //Reusing existing Sms Template
                    templateId = existingSmsTemplate.path("_id").asText();
                }
                //Creating TransformationRule
                final JsonNode transRuleNode = JsonUtil.loadJson(smsTransRes.openStream());
                // Replacing in the serialized text reaches the placeholder at any depth; the
                // result is parsed back to JSON for create().
                final String transRuleText = transRuleNode.toString().replaceAll("%templateId%", templateId);
                LOGGER.info("Creating transformation rule");
                rulesService.create(JsonUtil.toJsonNode(transRuleText));
                LOGGER.debug("Transformation Rule was created {}", transRuleText);
            }
        } catch (IOException e) {
            LOGGER.error(
                    "Error Initializing SMS Transformation Rules and Template",
                    e
            );
        }
        return null;
    }

    /**
     * Filters on target.notificationType sms inside the query itself and reads one page with a
     * null pageable, returning the first hit or null. Rules whose target has no notificationType
     * never match, so an email rule is never taken for an SMS one.
     */
    private JsonNode getSmsTransformationRule(String type, String sourcePath) {
        DomainService rulesService = factory.get(TRANSFORMATIONRULES);

        Filter filter = new Filter();
        Criteria query = Criteria.where("type").is(type).and("sourcePath").is(sourcePath).and("target.notificationType").is("sms");
        filter.setQuery(query.getCriteriaObject().toString());
        Page<JsonNode> page = rulesService.getPage(null, filter);
        if (page.hasContent()) {
            return page.getContent().get(0);
        }
        return null;
    }

    private JsonNode getTemplate(String name) {
        DomainService templatesService = factory.get(TEMPLATES);

        Filter filter = new Filter();
        filter.setQuery(Criteria.where("name").is(name).getCriteriaObject().toString());
        Page<JsonNode> templates = templatesService.getPage(null, filter);

        // totalElements counts every template with the name, but only the first one on the
        // returned page is used.
        if (templates.getTotalElements() > 0) {
            return templates.getContent().get(0);
        }

        return null;
    }

}
