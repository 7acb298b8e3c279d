package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.taf.plugin.alarms.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.alarms.util.HandlerHelper;
import com.valtarex.taf.plugin.alarms.util.MessageUtil;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

/**
 * The AlarmActionRuleEventHandler.
 * 
 * This class validates alarm action rules and keeps the alarm rules generated
 * from them in sync on create, update and delete.
 */
public class AlarmActionRuleEventHandler implements
		OnAfterCreate, OnAfterUpdate, OnAfterDelete, OnBeforeCreate, OnBeforeUpdate, OnAfterQuery {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmActionRuleEventHandler.class);
	private DomainServiceFactory factory;
	private TafI18n tafI18n;
	private static final String PARAMETER_KEY = "key";
	private static final String PARAMETER_VALUE = "value";

	/**
	 * Instantiates a new AlarmActionRuleEventHandler
	 * 
	 * @param factory
	 * @param tafI18n
	 */
	public AlarmActionRuleEventHandler(DomainServiceFactory factory, TafI18n tafI18n) {
		Assert.notNull(factory);
		Assert.notNull(tafI18n);
		this.factory = factory;
		this.tafI18n = tafI18n;
	}

	
	/**
	 * Query results can be a single rule or an array of rules. Each element is processed, and an
	 * array result is rebuilt as a new array.
	 */
	@Override
	public JsonNode onAfterQuery(JsonNode dataIn) {
		if(dataIn.isArray()) {
			return StreamSupport.stream(dataIn.spliterator(), false).
					map(this::processSingleNode).
					collect(JsonNodeFactory.instance::arrayNode, ArrayNode::add, ArrayNode::addAll);
		}
		return processSingleNode(dataIn);
	}

	
	/**
	 * Verify any relationship data before create definition.
	 *
	 * @param dataIn the data UI node
	 */
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		verifyRelationships(dataIn);
		return dataIn;
	}

	
	/**
	 * Verify any relationship data before update definition.
	 *
	 * @param dataIn the data UI node
	 */
	public JsonNode onBeforeUpdate(JsonNode dataIn) {
		verifyRelationships(dataIn);
		return dataIn;
	}
	
	
	/**
	 * Handle after delete.
	 *
	 * @param dataIn the data in
	 * @return the json node
	 */
	public JsonNode onAfterDelete(JsonNode dataIn) {
		// Removes every generated alarm rule of type "action" that holds the parameters key
		// "alarmActionRuleId" and value equal to this rule's _id. The two conditions are tested on
		// the array independently, not on the same element.
		DomainService alarmRulesService = factory.get("alarmrules");
		
		String id = dataIn.path("_id").asText();
		
		Filter filter = new Filter();
		
		Criteria actionCriteria =  Criteria.where("action.type").is(AlarmActionListener.ACTION_ACTION);
		
		Criteria parameterCriteria =  new Criteria();
		Criteria parameterNameCriteria =  Criteria.where("action.parameters.key").is( "alarmActionRuleId");
		Criteria parameterValueCriteria =  Criteria.where("action.parameters.value").is(id);
		// andOperator alters parameterCriteria in place. The return value is ignored, and that is
		// safe because the same object is mutated.
		parameterCriteria.andOperator(parameterNameCriteria, parameterValueCriteria);
		
		Criteria query =  new Criteria();
		query.andOperator(actionCriteria, parameterCriteria);
		filter.setQuery(query.getCriteriaObject().toString());
		
		alarmRulesService.delete(filter);
			
		return dataIn;
	}
	
	
	/**
	 * Handle after update.
	 *
	 * @param dataIn the data in
	 * @return the json node
	 */
	public JsonNode onAfterUpdate(JsonNode dataIn) {
		// An update is handled as a delete followed by a create, so the generated rule is rebuilt
		// from the current data. Keep this order, or the fresh rule would be deleted right after
		// it is made. If the create fails, no generated rule remains.
		onAfterDelete(dataIn);
		onAfterCreate(dataIn);
		return dataIn;
	}

	/**
	 * Creates the alarm rule generated from an added alarm action rule.
	 * 
	 */
	public JsonNode onAfterCreate(JsonNode dataIn) {
		
		DomainService 	alarmRulesService 		= factory.get("alarmrules");
		
		ObjectNode alarmRule = JsonNodeFactory.instance.objectNode();
		
		// The name is prefixed, so with "Nightly" as the input the generated rule is named
		// "AlarmActionRule Nightly".
		alarmRule.put("name", "AlarmActionRule " + dataIn.path("name").asText());
		alarmRule.put("comment", "Generated based on AlarmActionRule "+ dataIn.path("name").asText());
		// A rule that has no enabled field produces an enabled generated rule.
		alarmRule.put("enabled",  dataIn.path("enabled").asBoolean(true));
		
		ObjectNode action = JsonNodeFactory.instance.objectNode();
		action.put("type", AlarmActionListener.ACTION_ACTION);
		ObjectNode actionSetParameter = JsonNodeFactory.instance.objectNode();  // action id of the AlarmActionRule
		actionSetParameter.put(PARAMETER_KEY, "actionId"); 
		actionSetParameter.put(PARAMETER_VALUE, dataIn.path("actionId").asText());
		
		ObjectNode alarmActionRuleIdParameter = JsonNodeFactory.instance.objectNode();  // AlarmActionRule Id
		alarmActionRuleIdParameter.put(PARAMETER_KEY, "alarmActionRuleId"); 
		alarmActionRuleIdParameter.put(PARAMETER_VALUE, dataIn.path("_id").asText());
		
		// "cancelable" parameter
		ObjectNode actionCancelableParameter = JsonNodeFactory.instance.objectNode();  
		actionCancelableParameter.put(PARAMETER_KEY, "cancelable"); 
		// This value is stored as a string, not a boolean, and defaults to "false" when the field
		// is missing.
		actionCancelableParameter.put(PARAMETER_VALUE, dataIn.path("cancelable").asText("false"));
		
		
		// onAfterDelete finds generated rules through the alarmActionRuleId parameter, so its key
		// must stay the same in both places.
		action.withArray("parameters").add(actionSetParameter).add(alarmActionRuleIdParameter).add(actionCancelableParameter);
		
		// The condition node is shared with dataIn, not copied. A missing condition gives a
		// missing node.
		alarmRule.set("condition", dataIn.path("condition"));  
		alarmRule.set("action", action);
		
		alarmRulesService.create(alarmRule);
		return dataIn;
	}
	
	
	/**
	 * Handles existence check of respective entities by using identifiers.
	 * 
	 * If the action is not found then logs error and throws exception; other
	 * non-existing identifiers are removed from the condition.
	 *
	 * @param data the data
	 */
	private void verifyRelationships(JsonNode data) {
		
		/** 
		 * Example:
		 * {
          "name" : "Internal_ACTION",
          "comment" : "",
          "actionId" : "64fd2e21-1980-4aef-a03a-bad294a3bf3a",
          "condition" : {
            "alarmTypeProgrammaticName" : {
              "any" : true
            },
            "resourceId" : {
              "any" : true
            },
            "alarmState" : "Create"
          }
        }
		 */
		String actionId = data.path("actionId").asText();
		DomainService actionService = factory.get("actions");
		if(!actionService.exists(actionId)) {
			LOGGER.error("Action '{}' does not exist. ", actionId);
			throw new PluginMtpBusinessLogicException(MessageUtil.errorAlarmActionRuleActionidNotFound(actionId));
		}
		
		// validate alarm type id's.
		JsonNode alarmProgrammaticNamesNode = data.path("condition").path("alarmTypeProgrammaticName").path("specific");
		// Alarm types pass false and assets or configuration instances pass true. That flag is
		// handed to the helper unchanged.
		HandlerHelper.removeNonExistedEntityId(alarmProgrammaticNamesNode, factory, "alarmtypes", false);
		
		// Check for non-existing resourceIds in AlarmCounts rule.
		JsonNode resourceIdCountsNode = data.path("condition").path("resourceAlarmCount");
		HandlerHelper.removeNonExistResourceIdCount(resourceIdCountsNode, factory, "assets");
		
		// Check for non-existing resourceIds in AlarmRule.
		JsonNode resourceIdsNode = data.path("condition").path("resourceId").path("specific");
		HandlerHelper.removeNonExistedEntityId(resourceIdsNode, factory, "assets", true);
                
		// check configurtion instance id
		JsonNode configIdNodes = data.path("condition").path("configurationInstanceId").path("specific");
		HandlerHelper.removeNonExistedEntityId(configIdNodes, factory, "configurationinstances", true);
	}
	
	/**
	 * Adds the localized action name and, for built-in rules, localizes the rule name.
	 * @param dataIn the alarm action rule node
	 * @return the processed node
	 */
	 private JsonNode processSingleNode(JsonNode dataIn) {
		// The action name is looked up in "actionsets", while validation checks "actions". Both
		// are read from the same actionId field.
		DomainService actionSetService = factory.get("actionsets");
		if(actionSetService != null) {
			String actionSetId = dataIn.path("actionId").asText();
			if (!StringUtils.isBlank(actionSetId)) {
				Filter filter = new Filter();
				filter.setPropertyNames(ProjectionUtil.includeFields("name"));
				JsonNode actionSet = actionSetService.getById(actionSetId, filter);
				if (actionSet != null) {
					((ObjectNode) dataIn).put("actionName", tafI18n.getString(actionSet.path("name").asText()));
				}
			}
		}
		// Only built-in rules hold a localization key as their name. Other names are kept as
		// entered.
		if(dataIn.path("builtIn").asBoolean()) {
			((ObjectNode) dataIn).put("name", tafI18n.getString(dataIn.path("name").asText()));
		}
		return dataIn;
	 }
}
