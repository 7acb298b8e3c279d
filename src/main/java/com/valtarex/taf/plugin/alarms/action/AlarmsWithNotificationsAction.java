/*
 * Builds the list of alarm types for one device and flags each with email and sms booleans taken
 * from the alarm rules that apply to it. onExecuteCollectionAction checks the device id, loads the
 * matching rules, asks the device's domain service for its alarm types, and then runs
 * processAlarmsForSMSandEmail twice. The first pass is for the email command and the second is for
 * the SMS command, working on the first pass's output. Each pass keeps only the rules whose action
 * set lists that command, then flags either every alarm type or just the ones those rules name.
 * The alarm type nodes are changed in place, so the returned nodes carry both flags.
 */
package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Alarms with notifications collection action service. This implementation will handle
 * collection action requests.
 * 
 */
public class AlarmsWithNotificationsAction implements OnExecuteCollectionAction {
	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmsWithNotificationsAction.class);

	/**
	 * Set by field injection and by no constructor, so only instances created by the Spring
	 * container have it; every rule, device and action set lookup below goes through it.
	 */
	@Autowired
	private DomainServiceFactory domainServiceFactory;

	private static final String GET_ALARMTYPES_ACTION = "alarmtypes";

	private static final String ACTION_PARAMETER_TYPE_DEVICEID = "deviceId";

	private static final String ATTR_EMAIL = "email";

	private static final String ATTR_SMS = "sms";

	private static final String DEVICES_PATH = "devices";

	private static final String EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME = "effectiveSeverityProgrammaticName";

	/**
	 * Get the alarm types of a device, flagged with their email and sms notifications.
	 *
	 * @param dataIn
	 *            {@link JsonNode} collection action data object
	 * @return JsonNode
	 */
	public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
		LOGGER.debug("inside onExecuteCollection Action");
		Assert.notNull(dataIn);

		JsonNode inputParam = dataIn.path("parameter");

		String deviceId = inputParam.path(ACTION_PARAMETER_TYPE_DEVICEID).asText();
		JsonNode effectiveSeverity = inputParam.path(EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME);

		ObjectNode parametersData = JsonUtil.createObjectNode();
		if (effectiveSeverity != null) {
			parametersData.set(EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME, effectiveSeverity);
		}

		// The deviceId check runs before any lookup, so a request without a deviceId makes no
		// service calls; a missing deviceId reads as an empty string and is rejected here.
		if (StringUtils.isEmpty(deviceId)) {
			throw new MtpBusinessLogicException(null, "taf-plugin-alarm.missing.deviceId.exception", new Object[]{""});
		}
		ArrayNode processedAlarmsArr = JsonUtil.createArrayNode();
		// Any failure below is logged and thrown on to the caller.
		try {
			// The same rule list feeds both notification passes, so rules are queried once per
			// request.
			List<JsonNode> alarmRules = getAllAlarmRulesForDevice(deviceId);
			LOGGER.debug("got the alarmRules");
			// alarmRulesArr is filled but never read.
			ArrayNode alarmRulesArr = JsonUtil.createArrayNode();
			Iterator<JsonNode> alarmRuleIterator = alarmRules.iterator();
			while (alarmRuleIterator.hasNext()) {
				JsonNode alarmRule = alarmRuleIterator.next();
				alarmRulesArr.add(alarmRule);
			}
			DomainService devices = domainServiceFactory.get(DEVICES_PATH);
			// The effective severity from the request is passed on to the device's "alarmtypes"
			// action. The result is expected to be an array of objects; any other shape yields an
			// empty list.
			JsonNode actionResult = devices.executeAction(deviceId, GET_ALARMTYPES_ACTION, parametersData);
			LOGGER.debug("action result is :" + actionResult);
			// Order matters: the SMS pass receives the list the email pass returned, which holds
			// the same node objects, so each final node carries both the email and sms fields.
			List<JsonNode> processedEmailAlarmsList = processAlarmsForSMSandEmail(convertToList(actionResult), alarmRules, "tafSendEmail");
			List<JsonNode> processedSMSAlarmsList = processAlarmsForSMSandEmail(processedEmailAlarmsList, alarmRules, "tafSendSMS");

			Iterator<JsonNode> smsAlarmIterator = processedSMSAlarmsList.iterator();
			while (smsAlarmIterator.hasNext()) {
				JsonNode alarmNode = smsAlarmIterator.next();
				processedAlarmsArr.add(alarmNode);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("Exception while executing the collection action on alarms : " + e);
			// Rethrowing compiles without a throws clause because everything in the try block is
			// unchecked, so callers receive the original runtime exception after it is logged.
			throw e;
		}

		return processedAlarmsArr;
	}

	private List<JsonNode> getAllAlarmRulesForDevice(String deviceId) {
		DomainService alarmRulesService = domainServiceFactory.get("alarmrules");
		Filter filter = new Filter();
		Criteria alarmCriteria = new Criteria();

		// A rule matches if its resource condition names this device or applies to any resource,
		// and its action type is "action".
		Criteria orCriteria = new Criteria().orOperator(Criteria.where("condition.resourceId.specific").is(deviceId),
				Criteria.where("condition.resourceId.any").is(true));

		// A rule matches when action.type equals "action" and, through the or clause, its specific
		// resource is this device or its any flag is true; for example, a rule with resourceId.any
		// true matches every device.
		alarmCriteria.andOperator(Criteria.where("action.type").is("action"), orCriteria);

		// The filter takes its query as a string, so the criteria are rendered through their
		// document form here.
		filter.setQuery(alarmCriteria.getCriteriaObject().toString());
		LOGGER.debug("alarm rules query is :" + filter.getQuery());
		return alarmRulesService.getPage(null, filter).getContent();
	}

	private List<JsonNode> processAlarmsForEmail(JsonNode actionResult) {
		List<JsonNode> processedAlarms = new ArrayList<>();
		if (actionResult != null && actionResult instanceof ArrayNode) {
			for (JsonNode element : actionResult) {
				ObjectNode processedElement = (ObjectNode) element;
				processedElement.put(ATTR_EMAIL, true);
				processedAlarms.add(processedElement);
			}
		}
		return processedAlarms;
	}

	private List<JsonNode> convertToList(JsonNode actionResult) {
		List<JsonNode> processedAlarms = new ArrayList<>();
		if (actionResult != null && actionResult instanceof ArrayNode) {
			for (JsonNode element : actionResult) {
				// Each element is cast to ObjectNode because later passes put flags on it; a
				// non-object element in the array throws ClassCastException.
				ObjectNode processedElement = (ObjectNode) element;
				processedAlarms.add(processedElement);
			}
		}
		return processedAlarms;
	}

	/**
	 * Keeps only the rules whose action set contains commandProgName, then flags the alarms. If
	 * any kept rule has alarmTypeProgrammaticName.any true, every alarm gets the flag. Otherwise
	 * only alarms whose programmaticName appears in the combined specific lists of the kept rules
	 * get it. Returns an empty list when commandProgName is neither "tafSendEmail" nor
	 * "tafSendSMS" (compared ignoring case).
	 */
	private List<JsonNode> processAlarmsForSMSandEmail(List<JsonNode> alarms, List<JsonNode> alarmRules, String commandProgName) {
		List<JsonNode> finalAlarmsList = new ArrayList<>();

		List<JsonNode> finalAlarmRules = new ArrayList<>();

		List<Boolean> alarmAnyValues = new ArrayList<>();

		List<String> alarmSpecificValues = new ArrayList<>();

		Iterator<JsonNode> alarmRuleIterator = alarmRules.iterator();

		while (alarmRuleIterator.hasNext()) {
			JsonNode alarmRule = alarmRuleIterator.next();
			JsonNode actionNode = alarmRule.path("action");
			JsonNode paramsNode = actionNode.path("parameters");
			// The action set id comes from the "value" field of the first entry in
			// action.parameters; each rule is expected to carry that entry.
			JsonNode actionSetNode = paramsNode.get(0);
			String actionSetId = actionSetNode.path("value").asText();
			LOGGER.debug("action set id is :" + actionSetId);
			// This lookup runs for every rule in each pass, so each rule's action set is fetched
			// twice per request.
			List<String> commandProgNames = getCommandProgNamesForActionSet(actionSetId);

			if (commandProgNames.contains(commandProgName)) {
				LOGGER.debug("it is sms or email action, add the rule to final rules");
				finalAlarmRules.add(alarmRule);
			}
		}

		Iterator<JsonNode> finalAlarmRuleIterator = finalAlarmRules.iterator();
		while (finalAlarmRuleIterator.hasNext()) {
			JsonNode finalAlarmRule = finalAlarmRuleIterator.next();
			LOGGER.debug("sms rule is : " + finalAlarmRule);
			JsonNode condition = finalAlarmRule.path("condition");
			JsonNode alarmRulePropertyNode = condition.path("alarmTypeProgrammaticName");
			// asBoolean on a missing field returns false, so rules without an any flag only add
			// their specific list.
			Boolean alarmAny = finalAlarmRule.path("condition").path("alarmTypeProgrammaticName").path("any").asBoolean();
			LOGGER.debug("alarm any is :" + alarmAny);

			JsonNode alarmSpecific = finalAlarmRule.path("condition").path("alarmTypeProgrammaticName").path("specific");
			LOGGER.debug("alarm specific is :" + alarmSpecific);
			List<String> specificAlarmTypes = createListFromArrayNode(alarmSpecific);

			// Only true values are recorded, and a single one makes the pass flag every alarm
			// whatever the other rules' specific lists hold.
			if (alarmAny != null && alarmAny) {
				alarmAnyValues.add(alarmAny);
			}

			if (specificAlarmTypes != null && !specificAlarmTypes.isEmpty()) {
				alarmSpecificValues.addAll(specificAlarmTypes);
			}
		}

		if (commandProgName.equalsIgnoreCase("tafSendSMS")) {
			if (alarmAnyValues.contains(true)) {
				LOGGER.debug("set all alarm rules to have sms true");
				finalAlarmsList = processAllAlarmsToHaveSMS(alarms);
			} else {
				LOGGER.debug("set only for specific values");
				finalAlarmsList = processSpecificAlarmsToHaveSMS(alarms, alarmSpecificValues);
			}
		}

		if (commandProgName.equalsIgnoreCase("tafSendEmail")) {
			if (alarmAnyValues.contains(true)) {
				LOGGER.debug("set all alarm rules to have email true");
				finalAlarmsList = processAllAlarmsToHaveEmail(alarms);
			} else {
				LOGGER.debug("set only for specific values");
				finalAlarmsList = processSpecificAlarmsToHaveEmail(alarms, alarmSpecificValues);
			}
		}

		return finalAlarmsList;
	}

	/**
	 * Any failure while reading the action set is logged and gives an empty list. That leaves the
	 * rule out of the pass instead of failing the whole request.
	 */
	private List<String> getCommandProgNamesForActionSet(String actionSetId) {
		List<String> commandProgNames = new ArrayList<>();
		try {
			DomainService actionSetService = domainServiceFactory.get("actionsets");
			JsonNode actionSet = actionSetService.getById(actionSetId, null);
			JsonNode commandProgNamesNode = actionSet.path("commandProgrammaticNames");
			LOGGER.debug("commandPrognames array :" + commandProgNamesNode);

			commandProgNames = createListFromArrayNode(commandProgNamesNode);

		} catch (Exception e) {
			LOGGER.error("Exception while getting the command programmatic names for an action set" + e);
		}

		return commandProgNames;
	}

	private List<String> createListFromArrayNode(JsonNode arrayNode) {
		List<String> elements = new ArrayList<>();

		// Anything other than an array node, including a missing node, gives an empty list;
		// elements are turned into strings with asText.
		if (arrayNode != null && arrayNode instanceof ArrayNode) {
			for (JsonNode element : arrayNode) {
				LOGGER.debug("element prog name is : " + element.asText());
				elements.add(element.asText());
			}
		}
		LOGGER.debug("elements size is :" + elements.size());
		return elements;
	}

	/**
	 * Sets sms to true on each alarm in place and returns the same nodes in a new list.
	 */
	private List<JsonNode> processAllAlarmsToHaveSMS(List<JsonNode> alarms) {
		List<JsonNode> finalAlarmsList = new ArrayList<>();
		Iterator<JsonNode> alarmIterator = alarms.iterator();
		while (alarmIterator.hasNext()) {
			ObjectNode alarm = (ObjectNode) alarmIterator.next();
			alarm.put(ATTR_SMS, true);
			finalAlarmsList.add(alarm);
		}
		return finalAlarmsList;
	}

	/**
	 * An alarm that already has sms true keeps it; otherwise the flag comes from list membership.
	 * For example, with specific types [HighTemp], alarms HighTemp and LowBattery end with sms
	 * true and false.
	 */
	private List<JsonNode> processSpecificAlarmsToHaveSMS(List<JsonNode> alarmsWithEmail, List<String> specificAlarmTypes) {
		List<JsonNode> finalAlarmsList = new ArrayList<>();
		Iterator<JsonNode> alarmIterator = alarmsWithEmail.iterator();

		while (alarmIterator.hasNext()) {
			ObjectNode alarm = (ObjectNode) alarmIterator.next();
			String progName = alarm.path("programmaticName").asText();
			Boolean sms = false;
			// path never returns null, and asBoolean on a missing field gives false, so alarms
			// without the field go on to the membership check.
			if (alarm.path(ATTR_SMS) != null) {
				sms = alarm.path(ATTR_SMS).asBoolean();
			}

			if (!sms) {
				if (specificAlarmTypes.contains(progName)) {
					alarm.put(ATTR_SMS, true);
				} else {
					alarm.put(ATTR_SMS, false);
				}
			}
			finalAlarmsList.add(alarm);
		}

		return finalAlarmsList;

	}

	/**
	 * Sets email to true on each alarm in place, used when a kept email rule applies to any alarm
	 * type.
	 */
	private List<JsonNode> processAllAlarmsToHaveEmail(List<JsonNode> alarms) {
		List<JsonNode> finalAlarmsList = new ArrayList<>();
		Iterator<JsonNode> alarmIterator = alarms.iterator();

		while (alarmIterator.hasNext()) {
			ObjectNode alarm = (ObjectNode) alarmIterator.next();
			alarm.put(ATTR_EMAIL, true);

			finalAlarmsList.add(alarm);
		}

		return finalAlarmsList;
	}

	/**
	 * Same rule as the SMS variant, applied to email: a true flag is kept, and the others become
	 * true only when their programmaticName is in specificAlarmTypes.
	 */
	private List<JsonNode> processSpecificAlarmsToHaveEmail(List<JsonNode> alarms, List<String> specificAlarmTypes) {
		List<JsonNode> finalAlarmsList = new ArrayList<>();
		Iterator<JsonNode> alarmIterator = alarms.iterator();

		while (alarmIterator.hasNext()) {
			ObjectNode alarm = (ObjectNode) alarmIterator.next();
			String progName = alarm.path("programmaticName").asText();
			Boolean email = false;
			if (alarm.path(ATTR_EMAIL) != null) {
				email = alarm.path(ATTR_EMAIL).asBoolean();
			}

			if (!email) {
				if (specificAlarmTypes.contains(progName)) {
					alarm.put(ATTR_EMAIL, true);
				} else {
					alarm.put(ATTR_EMAIL, false);
				}
			}
			finalAlarmsList.add(alarm);
		}

		return finalAlarmsList;

	}
}
