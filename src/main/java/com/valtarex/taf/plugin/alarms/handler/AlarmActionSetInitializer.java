/*
 * On plugin initialization, creates a built-in action set that holds the built-in send-email
 * command action, guarded by a registry marker so the work is done once. If the marker is absent,
 * it looks up the email action, creates the set only if no built-in set with the default name
 * exists, then writes the marker. Any exception is logged and swallowed, so startup goes on
 * without the marker and the next initialization tries again. The factory and i18n fields are
 * filled by Spring autowiring.
 */
package com.valtarex.taf.plugin.alarms.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * {@link AlarmActionSetInitializer} initializes the default alarm notification action set,
 * which holds the built-in send email action.
 * The action set is initialized only once, record to track this is created in registry object.
 */
public class AlarmActionSetInitializer implements OnPluginInitialization {

	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmActionSetInitializer.class);

	@Autowired
	private DomainServiceFactory factory;
	@Autowired
	private TafI18n i18n;

	@Override
	public JsonNode onPluginInitialization(JsonNode dataIn) {
		DomainService actionsets = factory.get("actionsets");

		DomainService commandactions = factory.get("commandactions");
		
		try {
			LOGGER.debug("inside AlarmActionSetInitializer");
			DomainService registryService = factory.get("registry");
			
			// Only the presence of this registry key is checked, not its entryValue, to decide
			// whether initialization runs.
			Filter filter = Filter.create(Criteria.where("key").is("taf.alarms.init.create_default_set").getCriteriaObject().toString());

			List<JsonNode> registryEntries = registryService.find(null, filter);
			if (registryEntries.isEmpty()) {
				// The email action is looked up before the existing-set check, so a missing email
				// action stops the whole block even when the set already exists.
				JsonNode defaultEmailAction = getDefaultEmailAction(commandactions);
				String defaultEmailActionId = defaultEmailAction.path("_id").asText();

				LOGGER.debug("default email action found :" + defaultEmailActionId);
				
				Page<JsonNode> actionsetsPage =findActionSet( actionsets); 
				
				// This check keeps a second copy from being created when the set exists but the
				// registry marker does not.
				if(actionsetsPage.getContent() == null || actionsetsPage.getContent().isEmpty() ) {
				createDefaultActionSet(actionsets, "taf-plugin-alarm.actionType.defaultalarmnotificationset.name",
						defaultEmailActionId);
				}
				// The marker is written whether or not a set was created, so later runs skip both
				// lookups.
				ObjectNode newRegistryNode = JsonUtil.createObjectNode();

				newRegistryNode.put("key", "taf.alarms.init.create_default_set");
				newRegistryNode.put("category", "Globals");
				newRegistryNode.put("entryType", "Boolean");
				newRegistryNode.put("entryValue", "true");
				registryService.create(newRegistryNode);
			} 
		} catch (Exception e) {
			LOGGER.error("Error Creating default alarm action set, {}", e);
		}

		// Returns null instead of passing the input node through.
		return null;
	}

	private Page<JsonNode> findActionSet(DomainService actionsets) {
		Filter actionSetFilter = new Filter();

		Criteria actionSetCriteria = Criteria.where("builtIn").is(true);
		// and(...) adds the name to the same criteria object, so the query requires both builtIn
		// true and this exact name key.
		actionSetCriteria.and("name").is("taf-plugin-alarm.actionType.defaultalarmnotificationset.name");
		actionSetFilter.setQuery(actionSetCriteria.getCriteriaObject().toString());
		LOGGER.debug("filter query is :" + actionSetFilter.getQuery());
		Page<JsonNode> actionsetsPage = actionsets.getPage(null, actionSetFilter);
		LOGGER.debug("actionsets results are :" + actionsetsPage.getContent());
		
		return actionsetsPage;
	}

	private void createDefaultActionSet(DomainService actionsets, String actionSetName, String... actionsIds) {
		ObjectNode defaultActionSet = JsonUtil.createObjectNode();
		ArrayNode actionsArrayNode = JsonUtil.createArrayNode();
		// Action ids keep the order they are passed in, and the set is marked to run them
		// sequentially and continue after a failure.
		Arrays.asList(actionsIds).stream().forEach(actionId -> actionsArrayNode.add(actionId));
		defaultActionSet.put("name", actionSetName);
		defaultActionSet.put("description", "");
		defaultActionSet.put("builtIn", true);
		defaultActionSet.put("executeSequentially", true);
		defaultActionSet.put("continueAfterFailure", true);
		defaultActionSet.set("actions", actionsArrayNode);

		LOGGER.debug("creating action set");

		actionsets.create(defaultActionSet);
		LOGGER.debug("created action set");
	}

	private JsonNode getDefaultEmailAction(DomainService commandactions) {
		Filter emailFilter = new Filter();
		Criteria emailCriteria = Criteria.where("builtIn").is(true);
		emailCriteria.and("name").is("taf-data-application-defaults.actionType.send_email.name");
		emailFilter.setQuery(emailCriteria.getCriteriaObject().toString());
		
		LOGGER.debug("filter query is :" + emailFilter.getQuery());
		// Only the first match is used; if the page is empty, get(0) throws, and the caller's
		// catch logs it without creating the set or the marker.
		Page<JsonNode> emailActionsPage = commandactions.getPage(null, emailFilter);
		// Takes the first matching action.
		return emailActionsPage.getContent().get(0);
	}
}
