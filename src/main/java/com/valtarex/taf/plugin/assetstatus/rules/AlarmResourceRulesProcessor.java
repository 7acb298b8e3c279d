/*
 * Applies configured status rules to incoming alarms. For each alarm it loads the rules whose
 * alarm mapping matches the alarm's state and either its exact type or the "*" wildcard. A
 * Hazelcast map acts as a 60-second cache in front of the "resourcestatusrules" service. Each rule
 * yields a status, either a fixed string or the output of a named StatusEvaluator bean. A fixed
 * status is patched into the target resource, and the result is published when the rule names a
 * broadcast topic. Any failure is logged and rethrown as PluginAssetStatusException.
 */
package com.valtarex.taf.plugin.assetstatus.rules;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.assetstatus.common.TopicPublisher;
import com.valtarex.taf.plugin.assetstatus.evaluators.StatusEvaluator;
import com.valtarex.taf.plugin.assetstatus.exception.PluginAssetStatusException;
import com.valtarex.taf.plugin.assetstatus.rules.model.ResourceRule;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.IMap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Service;

@Service
public class AlarmResourceRulesProcessor implements ApplicationContextAware {
	private static final Logger LOGGER = LoggerFactory.getLogger(AlarmResourceRulesProcessor.class);
	/**
	 * Message key used for every PluginAssetStatusException thrown in this class.
	 */
	private static final String ERROR_PROCESSING_RULES_MSG = "taf-plugin-asset-status.error.rules";
	private static final String RESOURCE_STATUS_RULES_SERVICE = "resourcestatusrules";
	private static final String RULE_STATUS = "status";
	private static final String STATUS_RULE_ALARM_TYPE = "alarmMapping.alarmTypeProgrammaticName";
	private static final String STATUS_RULE_ALARM_STATE = "alarmMapping.alarmState";
	/**
	 * Lifetime of rule lists cached from the database; StatusRuleHandler empties the same cache.
	 */
	private static final int TIME_TO_LIVE = 60; //in seconds

	@Autowired
	private DomainServiceFactory factory;

	@Autowired
    private CacheManager cacheManager;

	/**
	 * Native Hazelcast map behind the Spring cache "resourceRulesCache", used so that put can take
	 * a time-to-live; assigned in postConstruct.
	 */
	private IMap<String, ArrayNode> resourceRulesCache;

	private ApplicationContext applicationContext;

	/**
	 * Publishers are created lazily per topic name; the map is shared by concurrent alarms.
	 */
	private Map<String, TopicPublisher> publishers = new ConcurrentHashMap<>();

	@PostConstruct
	public void postConstruct()
	{
		resourceRulesCache = (IMap<String, ArrayNode>) cacheManager
			      .getCache("resourceRulesCache")
			      .getNativeCache();

	}

	/**
	 * 
	 * Process alarm JSON against defined status rules and update the target resources
	 * 
	 * @param node alarm document
	 */
	@SuppressWarnings("unchecked")
	public void processAlarm(JsonNode node) {
		try {
			LOGGER.info("Getting Rules for alarm {}", node);
			ArrayNode rules = findMatchingRules(node);

			LOGGER.debug("Matching Rules Found {}", rules);

			String resourceId = node.path("resourceId").asText();

			LOGGER.debug("Alarm resource ID {}", resourceId);

			// Rules run in the order returned; an exception in any rule stops the remaining rules
			// and goes to the catch below.
			for (Iterator<JsonNode> ruleElements = rules.elements(); ruleElements.hasNext();) {
				JsonNode ruleNode = ruleElements.next();
				ResourceRule rule = JsonUtil.toValueType(ruleNode, ResourceRule.class);
				LOGGER.debug("Processing Rule {}", rule);
				JsonNode statusNode = applyRule(rule, node);
				// The target resource id is always the alarm's resourceId, whichever service the
				// rule points to.
				updateResource(rule, statusNode, resourceId);
			}
		} catch (Exception ex) {
			LOGGER.error("Error processing rules for alarm {}", node, ex);
			// Wraps every failure, including the checked JsonProcessingException from applyRule,
			// so callers see a single exception type.
			throw new PluginAssetStatusException(ex, ERROR_PROCESSING_RULES_MSG);
		}
	}

	/**
	 * With a fixed status, the patch body and the published message are built from the target
	 * attribute path. Without one, the evaluator's output is published as returned and nothing is
	 * patched here.
	 */
	private void updateResource(ResourceRule rule, JsonNode statusNode, String resourceId) {
		JsonNode resourceNode = JsonUtil.createObjectNode();
		JsonNode resultNode = statusNode.path(RULE_STATUS);

		if (rule.getTargetResource().getStatus() != null) {
			LOGGER.debug("Updating resource using defined status {}...", resultNode);

			DomainService service = factory.get(rule.getTargetResource().getServicePath());
			// applyRule stores a fixed status with put(String), so resultNode is textual whenever
			// this branch is reached.
			if (resultNode.isTextual()) {
				LOGGER.debug("Result Status is Textual, creating structure...");

				createNode(resourceNode, rule.getTargetResource().getTargetAttribute(), resultNode.asText());
			}
			LOGGER.debug("Updating resource {} using service {}", resourceId, service.getPath());

			// The id is added only after patching, so it goes into the published message but not
			// into the patch body.
			service.patchUpdate(resourceId, resourceNode);
			((ObjectNode)resourceNode).put("_id", resourceId);

		} else {
			LOGGER.debug("Status was not specified, using calculated one from bean {}", resultNode);
			resourceNode = resultNode;
		}

		// Publishing happens in both branches whenever a broadcast topic is set.
		if (rule.getTargetResource().getBroadcastTopic() != null) {
			TopicPublisher topicPublisher = getTopicPublisher(rule.getTargetResource().getBroadcastTopic());

			LOGGER.debug("Publishing json {} to topic {}", resourceNode, rule.getTargetResource().getBroadcastTopic());

			topicPublisher.publish(resourceNode);

		}

	}

	/**
	 * Keeps one TopicPublisher per topic name so that repeated alarms reuse it.
	 */
	private TopicPublisher getTopicPublisher(String topicName) {
		TopicPublisher topicPublisher = publishers.get(topicName);
		LOGGER.debug("Getting topic publisher {}", topicName);

		if (topicPublisher == null) {
			LOGGER.debug("Topic Publisher for {} not available, creating new one", topicName);
			topicPublisher = new TopicPublisher(factory, topicName);
			publishers.put(topicName, topicPublisher);
		}
		return topicPublisher;
	}

	/**
	 * Builds nested objects from a slash-separated path, sets the last segment to value and skips
	 * empty segments. For example, "/status/alarmStatusActual" with "Critical" splits into "",
	 * "status" and "alarmStatusActual", giving {"status":{"alarmStatusActual":"Critical"}}.
	 */
	private void createNode(JsonNode mainNode, String targetAttribute, String value) {
		LOGGER.debug("Creating JSON structure based on pattern {} with value {}", targetAttribute, value);
		String[] nodes = targetAttribute.split("/");
		ObjectNode currentNode = (ObjectNode)mainNode;

		for (int i = 0; i < nodes.length; i++) {
			if (!nodes[i].isEmpty()) {
				if (i == nodes.length - 1) {
					currentNode.put(nodes[i], value);
				} else {
					// with() returns the existing child object, or creates and attaches an empty
					// one.
					currentNode = currentNode.with(nodes[i]);
				}
			}
		}
		LOGGER.debug("JSON Node structure created {}", mainNode);
	}

	/**
	 * Returns an object whose "status" field holds either the rule's fixed status or the
	 * evaluator's result; updateResource reads this shape.
	 */
	private JsonNode applyRule(ResourceRule rule, JsonNode alarmNode) throws JsonProcessingException {
		ObjectNode resultNode = JsonUtil.createObjectNode();

		String status = rule.getTargetResource().getStatus();

		if (status != null) {
			LOGGER.debug("Rule defines status {}", status);
			resultNode.put(RULE_STATUS, status);
			return resultNode;
		}

		String statusEvaluator = rule.getTargetResource().getStatusEvaluator();
		LOGGER.debug("Rule does not define status, attempting to obtain from bean {}", statusEvaluator);

		// The evaluator is looked up by bean name in the Spring context on every call.
		Object evaluatorBean = applicationContext.getBean(statusEvaluator);
		if (evaluatorBean == null) {
			LOGGER.error("Error applying rule {}, bean not found {}", rule, statusEvaluator);
			throw new PluginAssetStatusException(null, ERROR_PROCESSING_RULES_MSG);
		}

		if (!(evaluatorBean instanceof StatusEvaluator)) {
			LOGGER.error("Error applying rule {}, bean {} is not valid instance of StatusEvaluator", rule,
					statusEvaluator);
			throw new PluginAssetStatusException(null, ERROR_PROCESSING_RULES_MSG);
		}
		LOGGER.debug("Executing evaluator bean {}....", statusEvaluator);
		JsonNode resultStatusNode = ((StatusEvaluator)evaluatorBean).calculateStatus(alarmNode);
		resultNode.set(RULE_STATUS, resultStatusNode);
		LOGGER.debug("Status returned using evaluator {}", resultStatusNode );
		return resultNode;
	}

	/**
	 * The string form of the criteria serves as the cache key, so alarms with the same type and
	 * state share one cached rule list.
	 */
	private ArrayNode findMatchingRules(JsonNode alarmNode) {
		String alarmState = alarmNode.path("alarmState").asText();
		String alarmType = alarmNode.path("alarmTypeProgrammaticName").asText();
		LOGGER.debug("Finding Matching Rules for Alarm state {} and Type {}", alarmState, alarmType);
		Criteria ruleCriteria = new Criteria();
		// Matches rules for this alarm type or for the wildcard "*", both restricted to the alarm
		// state; type and state must equal a rule's value as a whole, taken literally.
		ruleCriteria.orOperator(
				// Selecting the same alarm type
				Criteria.where(STATUS_RULE_ALARM_TYPE).regex(exactly(alarmType)).and(STATUS_RULE_ALARM_STATE).regex(exactly(alarmState)),
				// Selecting All alarm types
				Criteria.where(STATUS_RULE_ALARM_TYPE).regex("\\*").and(STATUS_RULE_ALARM_STATE).regex(exactly(alarmState)));
		//Check Grid cache first
		ArrayNode gridRules =  this.resourceRulesCache.get(ruleCriteria.getCriteriaObject().toString());
		// A null or empty cached list counts as a miss and triggers a database query.
		if (gridRules == null || gridRules.isMissingNode() || gridRules.size() <= 0 ){
			Filter ruleFilter = new Filter();
			ruleFilter.setQuery(ruleCriteria.getCriteriaObject().toString());

			LOGGER.debug("Query Created {} ", ruleFilter.getQuery());
			ArrayNode dbRules = DatabaseUtility.getAllEntitiesInService(ruleFilter, RESOURCE_STATUS_RULES_SERVICE, factory);
			// Only non-empty results are cached, so an alarm with no matching rules queries the
			// database every time.
			if (!dbRules.isMissingNode() && dbRules.size() > 0){
				LOGGER.debug("Rules found in database");
				this.resourceRulesCache.put(ruleCriteria.getCriteriaObject().toString(), dbRules,TIME_TO_LIVE, TimeUnit.SECONDS);

			}
			return dbRules;
		}
		else {
			LOGGER.debug("Rules found in grid, returning cached version");
			return gridRules;
		}
	}

	/** A regular expression that matches the whole value and nothing else. */
	private static String exactly(String value) {
		// Pattern.quote escapes regex characters, so "a.b" becomes "^\Qa.b\E$" and matches only
		// that literal text, not "axb".
		return "^" + Pattern.quote(value) + "$";
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
	{
		// Stored for the bean lookup in applyRule.
		this.applicationContext = applicationContext;
	}

}
