/*
 * Creates the default alarm notification setup once, using a registry entry with key
 * taf.alarms.init.create_default_alarm_rules as the done marker. When that entry is absent, it
 * finds the built-in alarm action rule named by the defaultalarmnotificationrule message key. If
 * that rule is missing, it creates it against the action set named by the
 * defaultalarmnotificationset key. It then renames the first alarm rule whose action parameters
 * point at that action rule, using a localized name and description, and finally writes the
 * registry entry. Any exception is logged and the marker is not written, so the next
 * initialization tries again.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.taf.plugin.alarms.util.CapabilityUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;

public class AlarmRulesInitializer implements OnPluginInitialization {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmRulesInitializer.class);

    @Autowired
    private DomainServiceFactory factory;

    @Autowired
    private TafI18n i18n;


    @Override
    public JsonNode onPluginInitialization(JsonNode dataIn) {

        try {
            DomainService alarmActionRuleDomainService = factory.get("alarmactionrules");
            DomainService alarmRules = factory.get("alarmrules");
            DomainService registryService = factory.get("registry");
            // Any entry with this key counts as done; its entryValue is never read.
            Filter filter = Filter.create(Criteria.where("key").is("taf.alarms.init.create_default_alarm_rules").getCriteriaObject().toString());

            List<JsonNode> registryEntries = registryService.find(null, filter);

            if (registryEntries.isEmpty()) {

                LOGGER.debug("inside AlarmRulesInitializer");

                // Fetch the built-in 'Default Alarm Notification Rule'
                Page<JsonNode> alarmActionRulesPage = findBuiltInAlarmActionRuleByName(alarmActionRuleDomainService,
                        "taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.name");


                ObjectNode defaultActionRule = null;

                DomainService actionsets =  factory.get("actionsets");
                // A null content list falls to the else branch, where requireNonNull throws and
                // the outer catch logs the exception.
                if (alarmActionRulesPage.getContent() != null && alarmActionRulesPage.getContent().isEmpty()) {
                    // This is an empty string when no action set has that name, and the rule is
                    // then created with that empty actionId.
                    final String actionsetId = getBuiltInActionSetId(actionsets, "taf-plugin-alarm.actionType.defaultalarmnotificationset.name");
                    defaultActionRule =
                            createDefaultAlarmActionRule(alarmActionRuleDomainService, actionsetId,
                                    "taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.name");

                } else {
                    // When several built-in rules share the name, only the first one is used.
                    defaultActionRule = (ObjectNode) Objects.requireNonNull(alarmActionRulesPage.getContent()).get(0);
                }

                // createDefaultAlarmActionRule returns the node it sent, not the created result, so
                // "_id" is set only if create() fills it into that node.
                final String defaultNotificationActionRuleId = defaultActionRule.path("_id").asText();

                // update the rule name & comment
                updateAlarmRuleNameComment(alarmRules, defaultNotificationActionRuleId,
                        i18n.getString("taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.name", null, "Default Alarm Notification Rule"),
                        i18n.getString("taf-plugin-alarm.AlarmActionRule.defaultalarmnotificationrule.description", null, "Default Alarm Notification rule"));

                LOGGER.debug("Default alarm notification action rule created");

                // The marker is written last, after the lookup, creation and rename steps, so a
                // failure in any of them leaves no marker.
                ObjectNode newRegistryNode = JsonUtil.createObjectNode();
                newRegistryNode.put("key", "taf.alarms.init.create_default_alarm_rules");
                newRegistryNode.put("category", "Globals");
                newRegistryNode.put("entryType", "Boolean");
                newRegistryNode.put("entryValue", "true");
                registryService.create(newRegistryNode);
            }

        } catch (Exception e) {
            // All exceptions, including runtime ones, are logged as errors.
            LOGGER.error("Error Creating default alarm notification rule", e);
        }

        return null;
    }



    /**
     * Matches on builtIn true and on a name equal to the message key itself.
     * createDefaultAlarmActionRule stores that same key as the name, so a rule created there is
     * found on a later lookup.
     */
    private Page<JsonNode> findBuiltInAlarmActionRuleByName(DomainService alarmActionRules, String alarmActionRuleName) {

        Filter filter = new Filter();

        Criteria criteria = Criteria.where("builtIn").is(true);
        criteria.and("name").is(alarmActionRuleName);

        filter.setQuery(criteria.getCriteriaObject().toString());
        LOGGER.debug("filter query is :" + filter.getQuery());

        return alarmActionRules.getPage(null, filter);
    }

    /**
     * Looks up alarm rules whose action.parameters.value equals the action rule id and patches the
     * name and comment of the first rule on the first page. When none match, nothing changes.
     */
    private void updateAlarmRuleNameComment(DomainService alarmRules, String defaultActionRuleId, String ruleName,
            String ruleComment) {

        Filter alarmFilter = new Filter();

        Criteria alarmCriteria = Criteria.where("action.parameters.value").is(defaultActionRuleId);

        alarmFilter.setQuery(alarmCriteria.getCriteriaObject().toString());
        LOGGER.debug("filter query is :" + alarmFilter.getQuery());

        Page<JsonNode> alarmRulesPage = alarmRules.getPage(null, alarmFilter);
        LOGGER.debug("alarm rules results are :" + alarmRulesPage.getContent());

        if (alarmRulesPage.getContent() == null || alarmRulesPage.getContent().isEmpty()) return;

        ObjectNode defaultAlarmRule = (ObjectNode) alarmRulesPage.getContent().get(0);
        String defaultAlarmRuleId = defaultAlarmRule.path("_id").asText();
        defaultAlarmRule.put("name", ruleName);
        defaultAlarmRule.put("comment", ruleComment);
        // The whole fetched node, with its two fields overwritten, is sent as the patch body.
        alarmRules.patchUpdate(defaultAlarmRuleId, defaultAlarmRule);

    }

    /**
     * Returns the _id of the first action set with the given name, or an empty string when none is
     * found.
     */
    private String getBuiltInActionSetId(DomainService actionsets, String actionsetName) {

        String actionSetId = "";

        Filter actionSetFilter = new Filter();

        Criteria actionSetCriteria = Criteria.where("name").is(actionsetName);

        actionSetFilter.setQuery(actionSetCriteria.getCriteriaObject().toString());
        LOGGER.debug("filter query is :" + actionSetFilter.getQuery());

        Page<JsonNode> actionsetsPage = actionsets.getPage(null, actionSetFilter);
        LOGGER.debug("actionsets results are :" + actionsetsPage.getContent());

        if (actionsetsPage.getContent() != null && !actionsetsPage.getContent().isEmpty()) {
            actionSetId = actionsetsPage.getContent().get(0).path("_id").asText();
        }

        return actionSetId;
    }


    /**
     * Builds and stores an enabled built-in rule for active alarms. With no alarmNames, as at its
     * only call, the alarm type filter is {any:true}. With names A and B, it becomes {any:false,
     * specific:[A,B]}.
     */
    private ObjectNode createDefaultAlarmActionRule(DomainService alarmActionRules, String actionsetId, String actionRuleName, String... alarmNames) {

        ObjectNode defaultAlarmActionRule = JsonUtil.createObjectNode();
        defaultAlarmActionRule.put("name", actionRuleName);
        defaultAlarmActionRule.put("builtIn", true);
        defaultAlarmActionRule.put("actionId", actionsetId);

        ObjectNode alarmProgNames = JsonUtil.createObjectNode();

        if(alarmNames.length == 0){
            alarmProgNames.put("any", true);
        }else {
            alarmProgNames.put("any", false);
            ArrayNode specifics = JsonUtil.createArrayNode();
            Arrays.asList(alarmNames).stream().forEach(name -> {
                specifics.add(name);
            });
            alarmProgNames.set("specific", specifics);
        }

        ObjectNode condition = JsonUtil.createObjectNode();

        ObjectNode anyNode = JsonUtil.createObjectNode();
        anyNode.put("any", true);

        // With the configuration instance capability, the condition matches any configuration
        // instance, alarm type and resource, but only Critical, Warning and Information
        // severities, and alarmNames plays no part. Without the capability, the condition holds
        // alarmState, the alarmNames-based alarm type filter and any resource.
        if(CapabilityUtil.hasConfigurationInstanceCapability(factory)) {
            condition.put("alarmState", "Active");
            ObjectNode configurationInstances = JsonUtil.createObjectNode();
            configurationInstances.put("any", true);
            condition.set("configurationInstanceId", configurationInstances);
            // The same anyNode instance is placed under several keys, so changing it would change
            // all of them. The alarmSeverity set here is replaced by the explicit list below.
            condition.set("alarmSeverity", anyNode);
            condition.set("alarmTypeProgrammaticName", anyNode);
            condition.set("resourceId", anyNode);

            ObjectNode alarmSeverity = JsonUtil.createObjectNode();
            ArrayNode specifics = JsonUtil.createArrayNode();
            String[] defaultAlarmSeverities = {"Critical", "Warning", "Information"};
            Arrays.asList(defaultAlarmSeverities).forEach(specifics::add);
            alarmSeverity.set("specific", specifics);
            condition.set("alarmSeverity", alarmSeverity);
        } else {
            condition.put("alarmState", "Active");
            condition.set("alarmTypeProgrammaticName", alarmProgNames);
            condition .set("resourceId", anyNode);
        }

        defaultAlarmActionRule.set("condition", condition);

        defaultAlarmActionRule.put("enabled", true);
        alarmActionRules.create(defaultAlarmActionRule);

        return defaultAlarmActionRule;
    }


}
