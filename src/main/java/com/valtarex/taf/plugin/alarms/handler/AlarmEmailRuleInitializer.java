/*
 * Makes sure an email notification transformation rule exists for the alarmActionListener source
 * when the plugin starts. onPluginInitialization first calls getTransformationRule. When nothing
 * matches, it takes the id of the AlarmEmailTemplate template found by getTemplate, or creates
 * that template from a classpath JSON file, and then creates a rule from a second JSON file with
 * that id filled in. When a rule is found, it goes to upgradeDefaultEmailTransformationRule
 * instead, which rewrites an old-style target in place. Errors reading the JSON files are logged,
 * and the method returns null.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.mongodb.core.query.Criteria;

public class AlarmEmailRuleInitializer implements OnPluginInitialization {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmEmailRuleInitializer.class);
    private static final String TRANSFORMATIONRULES = "transformationrules";
    private static final String TEMPLATES = "templates";
    private static final String ALARM_EMAIL_TEMPLATE = "AlarmEmailTemplate";
    private static final String ALARM_ACTION_LISTENER = "alarmActionListener";
    /**
     * The leading slash makes both resource paths resolve from the classpath root rather than from
     * this class's package.
     */
    private static final String AUTOLOAD_INIT_DATA = "/autoload/initData/";

    @Autowired
    private DomainServiceFactory factory;

    @Override
    public ObjectNode onPluginInitialization(JsonNode parameter) {

        DomainService rulesService = factory.get(TRANSFORMATIONRULES);
        DomainService templatesService = factory.get(TEMPLATES);

        URL emailTemplateRes = AlarmEmailRuleInitializer.class.getResource(AUTOLOAD_INIT_DATA + "alarmEmailTemplates.json");
        URL emailTransRes = AlarmEmailRuleInitializer.class.getResource(AUTOLOAD_INIT_DATA + "emailTransformationRule.json");

        try {
            // only create email notifications if no email rule exists yet
            JsonNode existingTransRule = getTransformationRule("*", ALARM_ACTION_LISTENER);
            LOGGER.info("Checking if Transformation rule exits {}", existingTransRule);
            if (existingTransRule == null) {
                JsonNode existingEmailTemplate = getTemplate(ALARM_EMAIL_TEMPLATE);
                LOGGER.info("Checking if Email Template exits {}", existingEmailTemplate);
                final String templateId;
                if (existingEmailTemplate == null) {
                    //Creating Email Template
                    final JsonNode emailTemplateNode = JsonUtil.loadJson(emailTemplateRes.openStream());
                    final JsonNode createdTemplate = templatesService.create(emailTemplateNode);
                    // The id is read from the object that create() returns, so the new rule points
                    // at the stored template.
                    templateId = createdTemplate.path("_id").asText();
                } else {
                    //Reusing existing Email Template
                    templateId = existingEmailTemplate.path("_id").asText();

                }
                //Creating TransformationRule
                final JsonNode transRuleNode = JsonUtil.loadJson(emailTransRes.openStream());
                // The rule is serialized to text so that every %templateId% occurrence, at any
                // depth, is replaced in one pass. The text is parsed back to JSON before create().
                final String transRuleText = transRuleNode.toString().replaceAll("%templateId%", templateId);
                LOGGER.info("Creating transformation rule");
                rulesService.create(JsonUtil.toJsonNode(transRuleText));
                LOGGER.debug("Transformation Rule was created {}", transRuleText);
            } else {
                // An existing rule is never recreated; it is only rewritten if its target is still
                // in the old shape.
                upgradeDefaultEmailTransformationRule(existingTransRule);

            }

        } catch (IOException e) {
            LOGGER.error(
                    "Error Initializing Emails Transformation Rules and Template",
                    e
            );
        }

        return null;
    }

    // wraps an old-style target into {message, notificationType: email}
    private void upgradeDefaultEmailTransformationRule(JsonNode emailTransformationRule) {
            final JsonNode target = emailTransformationRule.get("target");
            if (target != null) {
                // Rules whose target already has message or notificationType are left alone, so
                // running this at every startup wraps a target at most once. Example: target
                // {"to":"x"} becomes {"message":{"to":"x"},"notificationType":"email"}.
                if(target.get("notificationType") == null && target.get("message") == null) {
                    final DomainService rulesService = factory.get(TRANSFORMATIONRULES);
                    ObjectNode newTarget = JsonNodeFactory.instance.objectNode();
                    newTarget.set("message", target);
                    newTarget.put("notificationType", "email");
                    ((ObjectNode)emailTransformationRule).set("target", newTarget);
                    // The found node has been changed in place and is sent whole as a put update,
                    // keyed by the field the rules service names as its id property.
                    rulesService.putUpdate(emailTransformationRule.path(rulesService.getIdProperty()).asText(), emailTransformationRule);
                }
            }
    }

    /**
     * Walks every page of rules with the given type and sourcePath. It returns the first rule
     * whose target has neither notificationType nor message, or whose notificationType is email.
     * Rules without a target are skipped, and null means none matched.
     */
    private JsonNode getTransformationRule(String type, String sourcePath) {
        DomainService rulesService = factory.get(TRANSFORMATIONRULES);

        Filter filter = new Filter();
        Criteria query = Criteria.where("type").is(type).and("sourcePath").is(sourcePath);
        filter.setQuery(query.getCriteriaObject().toString());

        // An empty seed page lets the loop call nextPageable() on the first pass the same way as
        // on later ones. Each fetched page then supplies the next request until hasNext() is
        // false.
        Page<JsonNode> page = new PageImpl<JsonNode>(new ArrayList<JsonNode>());
        do {
            page = rulesService.getPage(page.nextPageable(), filter);
            for (JsonNode node : page) {
                final JsonNode target = node.get("target");
                if (target != null) {
                    if (target.get("notificationType") == null && target.get("message") == null) {
                        return node;
                    }

                    // path() yields a missing node whose text is empty, so a target that has
                    // message but no notificationType does not match here.
                    if ("email".equals(target.path("notificationType").asText())) {
                        return node;
                    }
                }
            }

        } while (page.hasNext());

        return null;
    }

    /**
     * Only the first page is read, with a null pageable. When several templates share the name,
     * the first one of that page is returned.
     */
    private JsonNode getTemplate(String name) {
        DomainService templatesService = factory.get(TEMPLATES);

        Filter filter = new Filter();
        filter.setQuery(Criteria.where("name").is(name).getCriteriaObject().toString());
        Page<JsonNode> templates = templatesService.getPage(null, filter);

        if (templates.getTotalElements() > 0) {
            return templates.getContent().get(0);
        }

        return null;
    }

}
