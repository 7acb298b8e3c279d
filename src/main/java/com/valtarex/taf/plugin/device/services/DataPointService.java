/*
 * Builds JSON views of a resource's datapoints by joining stored datapoint values with their
 * definitions. Values live in the datapoints service under ids made of resource, component and
 * datapoint name joined by "::", and the third part of each value's cid is matched against
 * definition programmatic names. Definitions come from the resource's monitored object when one is
 * found; otherwise they are looked up by programmatic name in the datapointdefinitions service.
 * The category view walks the monitored object's collection rules and attaches every datapoint
 * stored under each rule's correlation id. Definition lookups share a time-expiring cache that
 * init creates once injection is complete.
 */
package com.valtarex.taf.plugin.device.services;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.map.PassiveExpiringMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Component
public class DataPointService {
  private static final Logger LOGGER = LoggerFactory.getLogger(DataPointService.class);

  private static final String DATAPOINT_ID = "_id";
  public static final String DATAPOINT_CORRELATION_ID = "cid";
  private static final String OBJECT_ID = "objectId";
  private static final String MONITOREDOBJECTS_PATH = "monitoredobjects";
  private static final String GROUPS_FIELD = "groups";
  private static final String COMPONENTS_FIELD = "components";
  private static final String DATAPOINT_COLLECTION_RULES = "datapointCollectionRules";
  private static final String DATAPOINT_DEFINITION = "datapointDefinition";
  private static final String DATAPOINT_DEFINITION_PATH = "datapointdefinitions";
  private static final String DATAPOINT_CATEGORY_PROGRAMMATIC_NAMES = "datapointCategoryProgrammaticNames";
  public static final String PROGRAMMATIC_NAME = "programmaticName";
  private static final String DATAPOINT_CORRELATION_ID_FIELD = "datapointCorrelationId";
  private static final String DATAPOINTS_PATH = "datapoints";
  private static final String DEFINITION_FIELD = "definition";
  private static final String COMPONENT_IDENTIFIER = "componentIdentifier";
  private static final String DISTRIBUTED = "Distributed";
  private static final String DISTRIBUTION_STATUS = "distributionStatus";
  private static final String ASSET = "asset";
  private static final String OBJECT_CLASSIFICATION_PROGRAMMATIC_NAME = "objectClassificationProgrammaticName";
  private static final String TRELLIS_DPOINT_CAT_OTHERS = "trellis_dpoint_cat_others";
  public static final String CID_DELIM = "::";
  public static final String DATAPOINT_VALUES_PROPERTY = "datapoint_values";
  public static final String DATAPOINT_DEFS_PROPERTY = "datapoint_definitions";
  private static final String OVERRIDE_DISPLAY_NAME = "overrideDisplayName";
  private static final String DISPLAY_NAME = "displayName";

  @Autowired
  private DomainServiceFactory factory;

  @Autowired
  private TafI18n tafI18n;

  /**
   * Lifetime in milliseconds of a cached definition, 60000 by default; it is passed to
   * PassiveExpiringMap, which drops an entry that many milliseconds after it was put.
   */
  @Value("${taf-plugin-device.datapointdefinition.cache.timetolive:60000}")
  private int datapointDefTimeToLive;

  private Map<String, JsonNode> dataPointDefCache;

  @PostConstruct
  private void init() {
    // PassiveExpiringMap is not synchronized, and this singleton component can be called from
    // several threads, so every access goes through the synchronized wrapper; expiry is only
    // checked when the map is accessed.
    dataPointDefCache = Collections.synchronizedMap(new PassiveExpiringMap<String, JsonNode>(datapointDefTimeToLive));
  }

  /**
   * datapointNames is a comma-separated list, or null to fetch every value of the component; the
   * result holds the values under datapoint_values and the definitions under
   * datapoint_definitions.
   */
  public ObjectNode getDataPointValuesAndDefinitions(final String resourceId, final String componentId,
      final String datapointNames) {
    ObjectNode dps = JsonUtil.createObjectNode();
    ArrayNode datapointValues = getDatapointValues(resourceId, componentId, datapointNames);
    dps.set(DATAPOINT_VALUES_PROPERTY, datapointValues);
    JsonNode monitoredObject = getMonitoredObject(resourceId);
    if (monitoredObject == null) {
      LOGGER.info("Monitored object not found for {}", resourceId);
      dps.set(DATAPOINT_DEFS_PROPERTY, getDefinitionsFromValues(datapointValues));
    } else {
      dps.set(DATAPOINT_DEFS_PROPERTY, getDefinitionsFromMonitoredObject(componentId, monitoredObject));
    }
    // Pruning reads both arrays back from dps, so it has to run after both have been set.
    removeDatapointsWithoutDefinitions(dps);
    return dps;
  }

  /**
   * The map is only used as a set of definition names; a value survives only if its cid names one
   * of them, and values whose cid has fewer than three parts are always dropped.
   */
  private void removeDatapointsWithoutDefinitions(final ObjectNode dps) {
    ArrayNode datapointValues = (ArrayNode) dps.get(DATAPOINT_VALUES_PROPERTY);
    ArrayNode datapointDefinitions = (ArrayNode) dps.get(DATAPOINT_DEFS_PROPERTY);
    Map<String, String> datapointProgrammaticNameMap = new HashMap<String, String>();
    for (int i = 0; i < datapointDefinitions.size(); i++) {
      String datapointProgrammaticName = datapointDefinitions.get(i).get(PROGRAMMATIC_NAME).asText();
      datapointProgrammaticNameMap.put(datapointProgrammaticName, datapointProgrammaticName);
    }

    // the third part of a cid is the datapoint's programmatic name
    for (int i = datapointValues.size() - 1; i >= 0; i--) {
      String[] cidParts = datapointValues.get(i).get("cid").asText().split(CID_DELIM);
      // Example: cid "r1::c1::temp" splits into r1, c1 and temp, and is kept only if some
      // definition has programmaticName temp; the loop runs backwards so remove(i) never shifts an
      // element that has not yet been checked.
      if (cidParts.length < 3 || datapointProgrammaticNameMap.get(cidParts[2]) == null) {
        datapointValues.remove(i);
      }

    }
  }

  /**
   * With no names, one regex query fetches every value whose id starts with the resource and
   * component prefix; with names, each id is fetched exactly, e.g. "r1", "c1" and "temp,hum" give
   * r1::c1::temp and r1::c1::hum, and ids that return null are skipped. Names are not trimmed, so
   * "temp, hum" looks up r1::c1:: hum.
   */
  private ArrayNode getDatapointValues(final String resourceId, final String componentId, final String datapointNames) {
    LOGGER.debug("Get datapoint values for RES {}, DP_NAMES {}", resourceId, datapointNames);
    ArrayNode datapointValues = JsonUtil.createArrayNode();
    String sensorId = resourceId + CID_DELIM + componentId + CID_DELIM;
    if (datapointNames == null) {
      Filter filter = new Filter();
      // The prefix is escaped so its characters match literally inside the regex; the /i flag
      // makes this match case-insensitive, while the getById branch needs the exact case.
      filter.setJsonPathQuery("[?(@._id =~ /^" + escapeRegexLiteral(sensorId) + ".*/i)]");
      datapointValues.addAll(getAllDatapoints(filter));
    } else {
      DomainService service = factory.get(DATAPOINTS_PATH);
      String[] dpNames = datapointNames.split(",");
      for (int i = 0; i < dpNames.length; i++) {
        JsonNode dp = service.getById(sensorId + dpNames[i], null);
        if (dp != null) {
          datapointValues.add(dp);
        }
      }
    }
    return datapointValues;
  }

  /**
   * Puts a backslash before each character that is not a letter or digit, so "r1::c1::" becomes
   * r1\:\:c1\:\:; doubling the length covers the case where every character is escaped.
   */
  private static String escapeRegexLiteral(final String value) {
    StringBuilder escaped = new StringBuilder(value.length() * 2);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  /**
   * Used when no monitored object exists: the definition is found from the name in each value's
   * cid, values with a short cid or an unknown name add nothing, and two values with the same name
   * add the same definition twice.
   */
  private ArrayNode getDefinitionsFromValues(final ArrayNode datapointValues) {
    LOGGER.debug("Get datapoint definitions based on Datapoint Values {}", datapointValues);
    ArrayNode datapointDefinitions = JsonUtil.createArrayNode();
    for (int i = 0; i < datapointValues.size(); i++) {
      JsonNode dp = datapointValues.get(i);
      String[] cidParts = dp.get("cid").asText().split(CID_DELIM);
      if (cidParts.length >= 3) {
        JsonNode datapointDefinition = getActualDatapointDefinition(cidParts[2]);
        if (datapointDefinition != null) {
          datapointDefinitions.add(datapointDefinition);
        }
      }
      LOGGER.debug("Processing dp value {}", dp);
    }
    return datapointDefinitions;
  }

  /**
   * Matches only an asset whose distribution status is Distributed; callers treat a null result as
   * not found.
   */
  private JsonNode getMonitoredObject(final String resourceId) {
    Filter filter = new Filter();
    filter.setQuery(Criteria.where(OBJECT_ID).is(resourceId).and(OBJECT_CLASSIFICATION_PROGRAMMATIC_NAME)
        .is(ASSET).and(DISTRIBUTION_STATUS).is(DISTRIBUTED).getCriteriaObject().toString());
    return DatabaseUtility.getFirstItemOnServiceByFilter(filter, MONITOREDOBJECTS_PATH, factory);
  }

  /**
   * Returns an empty object when no monitored object is found; otherwise the shape is
   * {"groups":[{"<translated category>":[{definition, datapoints}]}]}, with one group per category
   * in the order the categories were first seen.
   */
  public ObjectNode getDataPoints(final String resourceId) {
    JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
    LOGGER.info("Getting Datapoints for resource {}", resourceId);
    JsonNode monitoredObject = getMonitoredObject(resourceId);

    if (monitoredObject == null) {
      LOGGER.info("Monitored object not found for {}", resourceId);
      return nodeFactory.objectNode();
    }
    Set<String> categories = findAllDpCategoryProgrammaticNames(monitoredObject);
    LOGGER.debug("Categories found for {} - {}", resourceId, categories);
    ObjectNode objectNode = nodeFactory.objectNode();
    ArrayNode groupCategoryNodes = objectNode.putArray(GROUPS_FIELD);
    categories.forEach(category -> {
      ObjectNode catNode = nodeFactory.objectNode();
      // The group key is the translated text of the category, not its programmatic name.
      ArrayNode dpArrayNode = catNode.putArray(tafI18n.getString(category));

      dpArrayNode.addAll(getDataPoints(monitoredObject, category));
      groupCategoryNodes.add(catNode);
    });
    return objectNode;
  }

  /**
   * The LinkedHashSet drops duplicate categories while keeping first-seen order across all
   * components and rules; rules without a datapointDefinition are skipped, and the "others"
   * category is left out. The components and category fields must be arrays, because a missing
   * field gives a MissingNode and the cast fails.
   */
  private Set<String> findAllDpCategoryProgrammaticNames(final JsonNode monitoredObject) {
    Set<String> dpCategories = new LinkedHashSet<String>();
    ArrayNode components = (ArrayNode) monitoredObject.path(COMPONENTS_FIELD);
    Iterator<JsonNode> componentsElements = components.elements();
    while (componentsElements.hasNext()) {
      ArrayNode rules = (ArrayNode) componentsElements.next().path(DATAPOINT_COLLECTION_RULES);
      rules.forEach(dpNode -> {
        if (!dpNode.path(DATAPOINT_DEFINITION).isMissingNode()) {
          ArrayNode categories = (ArrayNode) dpNode.path(DATAPOINT_DEFINITION)
              .path(DATAPOINT_CATEGORY_PROGRAMMATIC_NAMES);
          categories.forEach(catNode -> {
            if (!catNode.asText().equals(TRELLIS_DPOINT_CAT_OTHERS)) {
              dpCategories.add(catNode.asText());
            }
          });
        }
      });
    }
    return dpCategories;
  }

  private List<JsonNode> getDataPoints(final JsonNode monitoredObject, final String category) {
    Map<String, JsonNode> correlationIDs = findDpCorrelationIDsByCategory(category, monitoredObject);
    LOGGER.debug("Correlation IDs");
    return findDatapointsByCorrelationIDs(correlationIDs);
  }

  /**
   * This lookup filters on objectId only, unlike getMonitoredObject, so it also finds objects that
   * are not distributed assets; it reads one element from the first page and returns an empty list
   * when nothing matches.
   */
  public List<JsonNode> getDataPoints(final String resourceId, final String category) {
    LOGGER.info("Getting datapoints for resource {} and category {}", resourceId, category);
    DomainService moService = factory.get(MONITOREDOBJECTS_PATH);
    Filter filter = new Filter();
    filter.setQuery(Criteria.where(OBJECT_ID).is(resourceId).getCriteriaObject().toString());
    Page<JsonNode> page = moService.getPage(new PageRequest(0, 1), filter);
    if (page.getTotalElements() > 0) {
      return getDataPoints(page.getContent().get(0), category);
    }
    return Collections.emptyList();
  }

  /**
   * Runs one query per correlation id and builds an entry holding the rule's definition and every
   * datapoint stored under that cid; the entries come out in the map's iteration order.
   */
  private List<JsonNode> findDatapointsByCorrelationIDs(final Map<String, JsonNode> dpCorrIds) {
    List<JsonNode> datapoints = new ArrayList<JsonNode>();
    JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
    dpCorrIds.forEach((cid, definitionNode) -> {
       ObjectNode node = nodeFactory.objectNode();
       Filter filter = new Filter();
       // The cid is placed inside single quotes in the JSONPath filter, so the query compares the
       // datapoint's cid field with it for equality.
       filter.setJsonPathQuery("[?(@." + DATAPOINT_CORRELATION_ID + " == '" + cid + "')]");
       node.set(DEFINITION_FIELD, definitionNode);
       node.putArray(DATAPOINTS_PATH).addAll(getAllDatapoints(filter));
       datapoints.add(node);
     });
    return datapoints;
  }

  /**
   * Maps each correlation id of a rule tagged with the category to that rule's definition, as read
   * from the definitions service; a later rule with the same correlation id replaces the earlier
   * one.
   */
  private Map<String, JsonNode> findDpCorrelationIDsByCategory(final String category, final JsonNode monitoredObject) {

    Map<String, JsonNode> dpCIDsNames = new HashMap<String, JsonNode>();
    ArrayNode components = (ArrayNode) monitoredObject.path(COMPONENTS_FIELD);
    Iterator<JsonNode> componentsElements = components.elements();
    while (componentsElements.hasNext()) {
      ArrayNode rules = (ArrayNode) componentsElements.next().path(DATAPOINT_COLLECTION_RULES);
      rules.forEach(dpNode -> {
        JsonNode datapointDefinitionNode = dpNode.path(DATAPOINT_DEFINITION);
        if (!datapointDefinitionNode.isMissingNode()) {
          ArrayNode categories = (ArrayNode) datapointDefinitionNode.path(DATAPOINT_CATEGORY_PROGRAMMATIC_NAMES);
          categories.forEach(catNode -> {
            if (catNode.asText().equals(category)) {
              // getDatapointDefinition returns an empty object for unknown names, so the
              // correlation id is still mapped and its datapoints are still fetched.
              JsonNode dataPointDefNode = getDatapointDefinition(datapointDefinitionNode.path(PROGRAMMATIC_NAME).asText());
              dpCIDsNames.put(dpNode.path(DATAPOINT_CORRELATION_ID_FIELD).asText(), dataPointDefNode);
            }
          });

        }
      });
    }

    return dpCIDsNames;
  }

  /**
   * Checks the cache first; on a miss it takes the first definition whose programmaticName matches
   * and caches the result, which may be null when none exists.
   */
  private JsonNode getActualDatapointDefinition(final String programmaticName) {
    JsonNode definitionNode = dataPointDefCache.get(programmaticName);
    if (definitionNode == null) {
      DomainService dataPointDefService = factory.get(DATAPOINT_DEFINITION_PATH);
      Filter filter = new Filter();
      filter.setQuery(Criteria.where(PROGRAMMATIC_NAME).is(programmaticName).getCriteriaObject().toString());
      Page<JsonNode> page = dataPointDefService.getPage(new PageRequest(0, 1), filter);
      if (page.getTotalElements() > 0) {
        definitionNode = page.getContent().get(0);
      } else {
        definitionNode = null;
      }
      dataPointDefCache.put(programmaticName, definitionNode);
    }
    return definitionNode;
  }

  /**
   * Swaps a missing definition for an empty object so that callers always get a node they can set
   * or traverse.
   */
  private JsonNode getDatapointDefinition(final String programmaticName) {
    JsonNode definitionNode = getActualDatapointDefinition(programmaticName);
    if (definitionNode == null) {
      JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
      definitionNode = nodeFactory.objectNode();
    }
    return definitionNode;
  }

  /**
   * Gathers every datapoint the service yields for the filter into a list.
   */
  private List<JsonNode> getAllDatapoints(final Filter filter) {
    List<JsonNode> datapoints = new ArrayList<JsonNode>();
    DomainService service = factory.get(DATAPOINTS_PATH);
    service.forEach(filter, dp -> {
      datapoints.add(dp);
    });
    return datapoints;
  }

  /**
   * Uses the rules of the component whose componentIdentifier equals componentId. The definitions
   * added are the monitored object's own nodes, so the display name change below also changes the
   * monitored object.
   */
  private ArrayNode getDefinitionsFromMonitoredObject(final String componentId, final JsonNode monitoredObject) {
    JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
    ArrayNode definitions = nodeFactory.arrayNode();
    JsonNode component = JsonUtil.findMatch((ArrayNode) monitoredObject.path(COMPONENTS_FIELD), COMPONENT_IDENTIFIER,
        componentId, false);
    ArrayNode rules = (ArrayNode) component.path(DATAPOINT_COLLECTION_RULES);
    rules.forEach(dpNode -> {
      JsonNode datapointDefinition = dpNode.path(DATAPOINT_DEFINITION);
      if (!datapointDefinition.isMissingNode()) {
        if (!datapointDefinition.path(OVERRIDE_DISPLAY_NAME).isMissingNode()) {
          // asText("") turns a JSON null into an empty string, and trim makes a blank override
          // count as absent; e.g. "  Inlet Temp " sets displayName to "Inlet Temp".
          String overrideDisplayName = datapointDefinition.get(OVERRIDE_DISPLAY_NAME).asText("").trim();
          if (overrideDisplayName.length() > 0) {
            ((ObjectNode) datapointDefinition).set(DISPLAY_NAME, new TextNode(overrideDisplayName));
          }
        }
        definitions.add(datapointDefinition);
      }
    });

    return definitions;
  }
}
