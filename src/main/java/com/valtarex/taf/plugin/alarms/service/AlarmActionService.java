package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.valtarex.taf.plugin.alarms.criteria.AlarmRuleMatchingCriteria;
import com.valtarex.taf.plugin.alarms.criteria.AlarmTypeMatchingCriteria;
import com.valtarex.taf.plugin.alarms.criteria.ConfigurationInstanceMatchingCriteria;
import com.valtarex.taf.plugin.alarms.handler.AlarmActionListener;
import com.valtarex.taf.plugin.alarms.model.ActionOperator;
import com.valtarex.taf.plugin.alarms.util.CapabilityUtil;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Service which responsible for execution action when alarm consumed
 *
 */
public class AlarmActionService {
	/**
	 * The logger is registered under the listener class, so messages from this service appear
	 * under the listener's logger name.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmActionListener.class);
	private DomainServiceFactory factory;
	private AlarmService alarmService;
	private ActionExecutor actionExecutor;
	private NotificationService notificationService;
	private static final String EMAIL_ACTION = "email";
	private static final String ACTION_ACTION = "action";
	private static final String SMS_ACTION = "sms";
	private static final String SHUTDOWN_ACTION = "shutdown";
	private static final String CANCEL_SHUTDOWN_ACTION = "cancelshutdown";
	private static final String PARAMETER_KEY = "key";
	private static final String PARAMETER_VALUE = "value";

	/**
	 * Creates a new {@link AlarmActionService} instance.
	 */
	public AlarmActionService(DomainServiceFactory factory, AlarmService alarmService, ActionExecutor actionExecutor,
			NotificationService notificationService) {
		this.factory = factory;
		this.alarmService = alarmService;
		this.actionExecutor = actionExecutor;
		this.notificationService = notificationService;
	}

	/**
	 * Get all matched alarm rule actions to be executed
	 * 
	 * @param originAlarmNode alarm get from alarms table
	 * @param devices         the service with operations on devices
	 */
	public void createAction(JsonNode originAlarmNode, DomainService devices) {
		final DomainService alarmRules = factory.get("alarmrules");
		LOGGER.debug("Search for alarm rule for specific resourceId={} and alarmProgrammaticName={}",
				originAlarmNode.path("resourceId").asText(),
				originAlarmNode.path("alarmTypeProgrammaticName").asText());
		Filter filter = getAlarmRulesFilter(originAlarmNode);
		List<JsonNode> filteredActions = getFilteredActions(alarmRules, filter);
		if (!filteredActions.isEmpty()) {
			// Holds the keys from getActionId for actions that ran successfully, so several rules
			// that point at the same action run it only once per alarm.
			Set<String> executedActions = new HashSet<>();
			for (JsonNode actionNode : filteredActions) {
				String alarmId = originAlarmNode.path("_id").asText();
				// The stored alarm is read again for each rule, so later actions see any history
				// written by earlier ones; if the lookup finds nothing, the consumed node is used
				// instead.
				JsonNode alarmNode = getAlarmDetails(alarmId, originAlarmNode);

				String actionId = getActionId(actionNode);
				// A rule whose type is unknown gets a null key; the set accepts null, so the first
				// such rule counts as executed and later ones are skipped.
				if (!executedActions.contains(actionId)) {
					LOGGER.debug("Execute action={} for data={}", actionNode, alarmNode);
					if (executeAction(alarmNode, devices, originAlarmNode, actionNode)) {
						// The key is recorded only on success, so a failed action can still be
						// tried through another matching rule.
						executedActions.add(actionId);
					}
				} else {
					LOGGER.debug(
							"Skip action execution, action already executed via another matching rule. "
							+ "action={} for data={}",
							actionNode, alarmNode);
				}
			}
		} else {
			LOGGER.debug("No alarm rules for resourceId={} and alarmProgrammaticName={}",
					originAlarmNode.path("resourceId").asText(),
					originAlarmNode.path("alarmTypeProgrammaticName").asText());
		}
	}

	/**
	 * Do action chosen by parameter actionNode.
	 * 
	 * @param alarmNode
	 * @param devices
	 * @param dataIn      origin alarm node
	 * @param actionNode
	 * @return true if no error occurred while executing the action
	 */
	private boolean executeAction(JsonNode alarmNode, DomainService devices, JsonNode dataIn, JsonNode actionNode) {
		String alarmId = dataIn.path("_id").asText();
		String resourceId = dataIn.path("resourceId").asText();
		String alarmProgrammaticName = dataIn.path("alarmTypeProgrammaticName").asText();
		try {
			// An unknown or missing type matches no branch and still returns true, so its key is
			// marked as executed.
			String action = actionNode.path("type").asText();
			if (EMAIL_ACTION.equals(action)) {
				notificationService.sendNotification(alarmNode, "alarmActionListener",
						alarmProgrammaticName, dataIn.path("alarmSeverityProgrammaticName").asText(), true, false);
				alarmService.updateAlarmHistory(alarmId, actionNode,
						"taf-plugin-alarm.alarmActionHistory.comment.email_action_executed");
			} else if (SMS_ACTION.equals(action)) {
				notificationService.sendNotification(alarmNode, "alarmActionListener",
						alarmProgrammaticName, dataIn.path("alarmSeverityProgrammaticName").asText(), false, true);
				alarmService.updateAlarmHistory(alarmId, actionNode,
						"taf-plugin-alarm.alarmActionHistory.comment.sms_action_executed");

			} else if (SHUTDOWN_ACTION.equals(action) || CANCEL_SHUTDOWN_ACTION.equals(action)) {
				ObjectNode payload = JsonNodeFactory.instance.objectNode();
				payload.set("alarmId", new TextNode(alarmId));
				payload.set("alarmProgrammaticName", new TextNode(alarmProgrammaticName));
				LOGGER.debug("Execute shutdown request for resourceId={}, action={}, payload={}", resourceId, action,
						payload);
				// Shutdown and cancel shutdown go to the device service under the type name
				// itself, with only the alarm id and programmatic name as payload.
				devices.executeAction(resourceId, action, payload);
				alarmService.updateAlarmHistory(alarmId, actionNode,
						SHUTDOWN_ACTION.equals(action)
								? "taf-plugin-alarm.alarmActionHistory.comment.shutdown_action_executed"
								: "taf-plugin-alarm.alarmActionHistory.comment.cancelshutdown_action_executed");
			} else if (ACTION_ACTION.equals(action)) {
				String actionId = getParameterValue("actionId", actionNode);
				String name = getActionName(actionId);
				// If the action definition cannot be found, nothing runs and no history is
				// written, yet the method still reports success.
				if (null != name) {
					ObjectNode payload = JsonNodeFactory.instance.objectNode();
					// The alarm is deep copied into the payload because the executor runs fire and
					// forget and may hold on to the node after this call returns.
					payload.set("alarm", JsonUtil.deepCopyJsonNode(alarmNode));
					LOGGER.debug("Execute action executor resourceId={}, action={}, payload={}", resourceId, action,
							payload);
					actionExecutor.executeFireAndForget(actionId, payload);
					alarmService.updateAlarmHistory(alarmId, actionNode,
							"taf-plugin-alarm.alarmActionHistory.comment.action_executed", name);
				}
			}
			return true;
		} catch (Exception e) {
			LOGGER.error("Unable to execute action for resourceId={}, action={}, payload={}", resourceId, actionNode,
					e);
			// The history write may fail for the same reason as the action, so it has its own
			// guard to keep the failure from escaping the loop.
			try {
				alarmService.updateAlarmHistory(alarmId, actionNode,
						"taf-plugin-alarm.alarmActionHistory.comment.failed_to_execute_action",
						actionNode.path("type").asText(), e.getMessage());
			} catch (Exception ignored) {
				LOGGER.error(
						"Unable to store the failure in the alarm history, resourceId={}, action={}, payload={}",
						resourceId, actionNode, ignored);
			}
			return false;
		}
	}

	/**
	 * Cancel the persisted actions of the alarm.
	 * @param dataIn as origin alarm consumed from bus
	 */
	public void tryAcknowledgeAction(JsonNode dataIn) {
		doCancelAction(dataIn, ActionOperator.Cancel);
	}
	
	public void tryCancelAction(JsonNode dataIn) {
		doCancelAction(dataIn, ActionOperator.CancelWithHook);
	}
	
	public void tryClearAction(JsonNode dataIn) {
		doCancelAction(dataIn, ActionOperator.Delete);
	}
	
	private void doCancelAction(JsonNode dataIn, ActionOperator operator) {
		String alarmId = dataIn.path("_id").asText();
		String resourceId = dataIn.path("resourceId").asText();
		DomainService actionsPersistedService = factory.get("actionspersisted");
		// Persisted actions are linked to the alarm through contextId, which holds the alarm id.
		String queryActionsPersisted = Criteria.where("contextId").is(alarmId).getCriteriaObject().toString();
		// get all persisted actions
		List<JsonNode> persistedActions = actionsPersistedService.find(null, Filter.create(queryActionsPersisted));
		// The alarm is loaded once before the loop, and every persisted action gets its own deep
		// copy of it as payload.
		JsonNode alarmNode = getAlarmDetails(alarmId, dataIn);
		for (JsonNode persistedAction : persistedActions) {
			ObjectNode payload = JsonNodeFactory.instance.objectNode();
			payload.set("alarm", JsonUtil.deepCopyJsonNode(alarmNode));
			// The history entry uses a synthetic action node of type action, because the rule that
			// created the persisted action is not known here.
			JsonNode actionNode = JsonUtil.createObjectNode().put("type", ACTION_ACTION);
			String actionId = persistedAction.path("actionId").asText();
			try {
				switch (operator) {
				case Delete:
					actionExecutor.clear(actionId, payload);
					break;
				case Cancel:
					actionExecutor.cancel(actionId, payload);
					break;
				case CancelWithHook:
					actionExecutor.cancelWithHook(actionId, payload);
					break;
				default:						
					break;
				}
				alarmService.updateAlarmHistory(alarmId, actionNode,
					"taf-plugin-alarm.alarmActionHistory.comment.attempt_to_cancel_action");
			} catch (Exception e) {
				LOGGER.error(
						"Unable to cancel action execution for resourceId={}, action={}, payload={}, details={}",
						resourceId, actionId, payload, e);
				try {
					alarmService.updateAlarmHistory(alarmId, actionNode,
						"taf-plugin-alarm.alarmActionHistory.comment.failed_to_cancel_action", e.getMessage());
				} catch (Exception ignored) {
					LOGGER.error(
							"Unable to store the failure in the alarm history, resourceId={}, action={}, payload={}, details={}",
							resourceId, actionId, payload, ignored);
				}
				
			}
		}
	}

	/**
	 * Generate the action id according action node type if action is an enumorate items(email/shutdown/etc).
	 * If is "action", use alarm rule specified action id to check its status.
	 * @param actionNode
	 * @return action id generated
	 */
	private String getActionId(JsonNode actionNode) {
		String action = actionNode.path("type").asText();
			// Built-in types share one key per type, so an email action runs once per alarm no
			// matter how many rules send it.
			if (EMAIL_ACTION.equals(action) 
					|| SMS_ACTION.equals(action) 
					|| SHUTDOWN_ACTION.equals(action)
					|| CANCEL_SHUTDOWN_ACTION.equals(action)) {
			return action;
		} else if (ACTION_ACTION.equals(action)) {
			String actionId = getParameterValue("actionId",
					actionNode);
			// Custom actions are keyed by type plus id, for example action and 42 give "action42",
			// so different custom actions do not block each other; a missing id gives
			// "actionnull".
			return action + actionId;
		}
		return null;
	}

	/**
	 * Get action name by action's id
	 * 
	 * @param actionId
	 * @return name
	 */
	private String getActionName(String actionId) {
		JsonNode action = getActionNode(actionId);
		if (action != null) {
			return action.path("name").asText();
		}
		return null;
	}

	/**
	 * Get action json by action's id
	 * 
	 * @param actionId
	 * @return json node of specified action
	 */
	private JsonNode getActionNode(String actionId) {
		DomainService actions = null;
		try {
			actions = factory.get("actions");
		} catch (MtpRuntimeException e) {
			LOGGER.warn("Unable to obtain service actions", e);
			// If the actions service is unavailable, the result is null, which callers treat as an
			// unknown action.
			return null;
		}
		Filter filter = new Filter();
		// Only name and builtIn are loaded, so the returned node carries no other fields of the
		// action.
		filter.setPropertyNames(
				ProjectionUtil.includeFields("name", "builtIn"));
		return actions.getById(actionId, filter);
	}

	/**
	 * Get a parameter from action json node, which has setted parameters in it.
	 * 
	 * @param parameterName
	 * @param actionNode
	 * @return the parameter value, or null if the parameter is absent
	 */
	private String getParameterValue(String parameterName, JsonNode actionNode) {
		// Parameters are an array of key and value objects; the first entry with the key wins, and
		// a missing parameters field yields an empty stream.
		Optional<JsonNode> param = StreamSupport
				.stream(Spliterators.spliteratorUnknownSize(actionNode.path("parameters").elements(),
						Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
				.filter(p -> parameterName.equals(p.path(PARAMETER_KEY).asText())).findFirst();
		return param.isPresent() ? param.get().path(PARAMETER_VALUE).asText() : null;
	}

	/**
	 * Get all actions need to be executed specified by the success filter.
	 * 
	 * @param alarmRules
	 * @param filter
	 * @return list of action nodes
	 */
	private List<JsonNode> getFilteredActions(DomainService alarmRules, Filter filter) {
		List<JsonNode> result = new ArrayList<>();
		// Each rule adds only its action subnode, so the returned list holds actions, not whole
		// rules, in page order.
		forEach(alarmRules, filter, rule -> result.add(rule.path("action")));
		return result;
	}

	/**
	 * Get alarm details from alarms table.
	 * @param alarmId
	 * @param defaultValue if alarm is null return defaultValue
	 * @return alarmNode
	 */
	private JsonNode getAlarmDetails(String alarmId, JsonNode defaultValue) {
		DomainService alarms = factory.get("alarms");
		JsonNode alarmNode = alarms.getById(alarmId, null);
		if (alarmNode != null) {
			return alarmNode;
		}
		return defaultValue;
	}

	/**
	 * Get the filter for alarm rules depending on if configurationinstance
	 * capability is available.
	 * 
	 * @param alarmNode
	 * @return Filter for finding all matching alarm rules for a specific alarm.
	 */
	private Filter getAlarmRulesFilter(JsonNode alarmNode) {
		AlarmRuleMatchingCriteria matchAlarmRuleStrategy;
		// With configuration instances available, rules are matched through configuration
		// instances; otherwise by alarm type alone.
		if (CapabilityUtil.hasConfigurationInstanceCapability(factory)) {
			matchAlarmRuleStrategy = new ConfigurationInstanceMatchingCriteria();
		} else {
			matchAlarmRuleStrategy = new AlarmTypeMatchingCriteria();
		}
		return matchAlarmRuleStrategy.getMatchFilter(alarmNode);
	}

	/**
	 * Helper function to iterate over the data in the collection.
	 *
	 * @param domainService domainService
	 * @param filter        filter
	 * @param consumer      consumer
	 */
	@SuppressWarnings("unchecked")
	public static void forEach(DomainService domainService, Filter filter, Consumer<JsonNode> consumer) {
		// An empty unpaged start page makes nextPageable return the first page, so the loop
		// fetches page one before it checks hasNext.
		Page<JsonNode> page = new PageImpl<>(Lists.newArrayListWithCapacity(0));
		do {
			page = domainService.getPage(page.nextPageable(), filter);
			page.getContent().forEach(consumer);
		} while (page.hasNext());
	}
}
