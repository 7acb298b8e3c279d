/*
 * Lists the alarm types that apply to one device or to a set of devices, each tagged with the
 * device categories it applies to. The work runs in three stages, each reading the previous
 * result. First, devices are grouped into a map from product type identifier tag to categories.
 * Next, that map becomes a map from event programmatic name to categories, built by asking the
 * product monitoring mappings service for each tag's events. Last, alarm types whose transition
 * rules name one of those events are fetched and given a deviceCategories array. A stage whose
 * service is not found yields an empty map or array, which ends in an empty result.
 */
package com.valtarex.taf.plugin.device.actions;

import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.device.DeviceConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.StringUtils;

public class DeviceAlarmTypesAction implements OnExecuteCustomAction, OnExecuteCollectionAction {

    /**
     * Keys of the geteventprogrammaticnames action: the array field read from its result and the
     * typeIdentifierTag input field.
     */
    static final String ACTION_RESULT_PARAMETER_EVENT_PROGRAMMATIC_NAMES = "eventprogrammaticnames";
    static final String ACTION_PARAMETER_TYPE_IDENTIFIER_TAG = "typeIdentifierTag";
    static final String GET_EVENT_PROGRAMMATIC_NAMES_ACTION = "geteventprogrammaticnames";
    static final String TRANSITION_RULES_EVENT_TYPE_PROGRAMMATIC_NAME = "transitionRules.eventTypeProgrammaticName";
    static final String TRANSITION_RULES = "transitionRules";
    static final String EVENT_TYPE_PROGRAMMATIC_NAME = "eventTypeProgrammaticName";
    static final String EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME = "effectiveSeverityProgrammaticName";
    /**
     * Name of the array added to each returned alarm type to carry the matched device categories.
     */
    static final String DEVICE_CATEGORIES_ATTR = "deviceCategories";
    private static final String DISPLAY_NAME = "displayName";
    private static final String CLASSIFICATION = "classification";
    private static final String LONG_DESCRIPTION = "longDescription";
    private static final String PROVIDED_BY_PLUGIN = "providedByPlugin";
    private static final String PROGRAMMATIC_NAME = "programmaticName";

    @Autowired
    private DomainServiceFactory factory;

    /**
     * Both entry points run the same lookup. An id in the input narrows it to one device;
     * otherwise devices are selected by the requested categories.
     */
    @Override
    public ArrayNode onExecuteCollectionAction(JsonNode dataIn) {
        return getDeviceAlarmTypes(dataIn);
    }

    @Override
    public ArrayNode onExecuteCustomAction(JsonNode dataIn) {
        return getDeviceAlarmTypes(dataIn);
    }

    private ArrayNode getDeviceAlarmTypes(JsonNode dataIn) {
        String deviceId = null;
        // hasText rejects an empty or blank id, so an input without an id leaves deviceId null and
        // selects devices by category instead.
        if (dataIn != null && StringUtils.hasText(dataIn.path("id").asText())) {
            deviceId = dataIn.path("id").asText();
        }

        Set<String> severities = new HashSet<>();
        // Filters are read only when given as arrays. A single string value is ignored, which
        // leaves that set empty and that filter off.
        if (dataIn != null && dataIn.path("parameter").path(EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME).isArray()) {
            ArrayNode severitiesNode = (ArrayNode) dataIn.path("parameter").path(
                    EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME);
            severitiesNode.forEach(severityNode -> severities.add(severityNode.asText()));
        }

        Set<String> categories = new HashSet<>();
        if (dataIn != null
                && dataIn.path("parameter").path("primaryCategoryProgrammaticName").isArray()) {
            ArrayNode categoriesNode = (ArrayNode) dataIn.path("parameter").path(
                    "primaryCategoryProgrammaticName");
            categoriesNode.forEach(categoryNode -> categories.add(categoryNode.asText()));
        }

        Map<String, Set<String>> categorizedTypeIdTags = getCategorizedTypeIdentifierTags(deviceId,
                categories);

        Map<String, Set<String>> eventProgrammaticNames = getCategorizedEventProgrammaticNames(
                categorizedTypeIdTags);
        return getAlarmTypesForEventNames(eventProgrammaticNames, severities);
    }

    private ArrayNode getAlarmTypesForEventNames(Map<String, Set<String>> eventProgrammaticNames,
            Set<String> severities) {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ArrayNode nodes = nodeFactory.arrayNode();

        DomainService alarmTypesSvc = factory.get(DeviceConstants.SERVICE_ALARM_TYPES);
        // An empty event map means no device produced any event name, so no query is run and an
        // empty array is returned.
        if (alarmTypesSvc != null && !eventProgrammaticNames.isEmpty()) {

            Filter filter = new Filter();
            Criteria query = Criteria.where(TRANSITION_RULES_EVENT_TYPE_PROGRAMMATIC_NAME).in(
                    eventProgrammaticNames.keySet());

            // Severity is ANDed with the event name condition only when at least one severity was
            // requested.
            if (!severities.isEmpty()) {
                query = query.and(EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME).in(severities);
            }

            filter.setPropertyNames(ProjectionUtil.includeFields("_id", PROGRAMMATIC_NAME,
                    TRANSITION_RULES, EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME, PROVIDED_BY_PLUGIN,
                    CLASSIFICATION, DISPLAY_NAME, LONG_DESCRIPTION));
            filter.setQuery(query.getCriteriaObject().toString());
            alarmTypesSvc.forEach(filter, type -> {

                // Only the first transition rule's event name is used to find categories. If it is
                // not a key of the map, the type is still added, but with no categories.
                String eventProgrammaticName = type.path(TRANSITION_RULES).path(0)
                        .path(EVENT_TYPE_PROGRAMMATIC_NAME).asText();

                Set<String> categories = new HashSet<>();
                if (eventProgrammaticNames.containsKey(eventProgrammaticName)) {
                    categories = eventProgrammaticNames.get(eventProgrammaticName);
                }

                // withArray creates the deviceCategories array on the type node, or reuses one
                // already there, and the categories are appended to it.
                ArrayNode deviceCategories = type.withArray(DEVICE_CATEGORIES_ATTR);
                categories.forEach(category -> deviceCategories.add(category));
                nodes.add(type);
            });
        }
        return nodes;
    }

    private Map<String, Set<String>> getCategorizedEventProgrammaticNames(
            Map<String, Set<String>> categorizedTypeIdTags) {
        Map<String, Set<String>> categorizedEventNames = new HashMap<>();
        DomainService productMonitoringMappingsSvc = factory
                .get(DeviceConstants.SERVICE_PRODUCT_MONITORING_MAPPINGS);
        if (productMonitoringMappingsSvc != null) {

            // Inverts the tag map. Each tag's events are requested one by one, and every event
            // name collects the union of categories from all tags that list it. Example: T1 with
            // {UPS, PDU} listing E1 and E2, and T2 with {UPS} listing E2, give E1 to {UPS, PDU}
            // and E2 to {UPS, PDU}.
            categorizedTypeIdTags.keySet().forEach(typeIdentifierTag -> {
                JsonNode actionResult = productMonitoringMappingsSvc.executeAction(
                        GET_EVENT_PROGRAMMATIC_NAMES_ACTION, JsonNodeFactory.instance.objectNode()
                                .put(ACTION_PARAMETER_TYPE_IDENTIFIER_TAG, typeIdentifierTag));
                if (actionResult != null) {
                    JsonNode eventProgrammaticNames = actionResult
                            .get(ACTION_RESULT_PARAMETER_EVENT_PROGRAMMATIC_NAMES);
                    // A null result, or one without an eventprogrammaticnames array, adds nothing
                    // for that tag.
                    if (eventProgrammaticNames instanceof ArrayNode) {
                        for (JsonNode element : eventProgrammaticNames) {
                            if (categorizedEventNames.containsKey(element.asText())) {
                                categorizedEventNames.get(element.asText()).addAll(
                                        categorizedTypeIdTags.get(typeIdentifierTag));
                            } else {
                                // A copy of the tag's set is stored so that later addAll calls for
                                // the same event name do not change the set held in
                                // categorizedTypeIdTags.
                                categorizedEventNames.put(element.asText(),
                                        categorizedTypeIdTags.get(typeIdentifierTag).stream()
                                                .collect(Collectors.toSet()));
                            }
                        }
                    }
                }
            });
        }
        return categorizedEventNames;
    }

    private Map<String, Set<String>> getCategorizedTypeIdentifierTags(String deviceId,
            Set<String> deviceCategories) {

        Map<String, Set<String>> categorizedTypeIdTags = new HashMap<>();

        DomainService devicesSvc = factory.get(DeviceConstants.SERVICE_DEVICES);
        if (devicesSvc != null) {
            Filter deviceFilter = new Filter();
            deviceFilter.setPropertyNames(ProjectionUtil.includeFields(
                    DeviceConstants.DEVICE_PRODUCT,
                    DeviceConstants.ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME));

            // With a device id the map holds at most one entry: that device's tag mapped to its
            // primary category. If getById returns null, the map stays empty.
            if (deviceId != null) {
                JsonNode device = devicesSvc.getById(deviceId, deviceFilter);

                if (device != null) {
                    // A device without a product tag or a category contributes empty strings,
                    // which are kept as a key or as a category value.
                    String typeId = device.path(DeviceConstants.DEVICE_PRODUCT).path(
                            DeviceConstants.PRODUCT_TYPE_IDENTIFIER_TAG).asText();
                    String category = device.path(DeviceConstants.ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME)
                            .asText();
                    categorizedTypeIdTags.put(typeId, new HashSet<>(Collections.singletonList(category)));
                }

            } else {
                // Without requested categories no query is set, so every device the service
                // returns is grouped.
                if (!deviceCategories.isEmpty()) {
                    Criteria query = Criteria.where(DeviceConstants.ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME).in(
                            deviceCategories);
                    deviceFilter.setQuery(query.getCriteriaObject().toString());
                }

                devicesSvc.forEach(deviceFilter, device -> {
                    if (device != null) {
                        String typeId = device.path(DeviceConstants.DEVICE_PRODUCT).path(
                                DeviceConstants.PRODUCT_TYPE_IDENTIFIER_TAG).asText();
                        String category = device.path(DeviceConstants.ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME)
                                .asText();
                        // Example: devices (T1, UPS), (T1, PDU) and (T2, UPS) give T1 to {UPS,
                        // PDU} and T2 to {UPS}; repeated pairs collapse in the set.
                        if (categorizedTypeIdTags.containsKey(typeId)) {
                            categorizedTypeIdTags.get(typeId).add(category);
                        } else {
                            categorizedTypeIdTags.put(typeId, new HashSet<>(
                                    Collections.singletonList(category)));
                        }
                    }

                });
            }
        }
        return categorizedTypeIdTags;
    }
}
