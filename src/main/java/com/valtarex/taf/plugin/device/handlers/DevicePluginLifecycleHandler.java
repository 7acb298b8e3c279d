/*
 * At plugin start, seeds the categoryexts resource with one record for each category-to-extension
 * pair held in a fixed map. The map is built once in a static block and wrapped as unmodifiable.
 * onPluginInitialization gets the service through the factory and, if it exists, creates a record
 * holding categoryName and extensionName for each key. DeviceBeforeHandler later queries
 * categoryexts by categoryName and reads extensionName. These records therefore decide which
 * extension object specificProperties must carry for a given primary category.
 */
package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * OnPluginInitialization handler. This will be invoked when the plugin is initialized.
 */
public class DevicePluginLifecycleHandler implements OnPluginInitialization {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePluginLifecycleHandler.class);

    /**
     * Keys are primary category names and values are extension names. Several keys share one
     * value: BREAKER, MAIN_BREAKER and SUBFEED_BREAKER all map to breaker.
     */
    private static final Map<String, String> MAP_CAT_EXT;
    private static final String BREAKER = "breaker";

    static {
        MAP_CAT_EXT = createMap();
    }

    @Autowired
    private DomainServiceFactory factory;

    private DomainService categoryExtService;

    public DevicePluginLifecycleHandler() {
    }

    /**
     * Creates the handler with the given services.
     */
    public DevicePluginLifecycleHandler(DomainServiceFactory serviceFactory, DomainService catextService) {
        this.factory = serviceFactory;
        // The service set here is replaced on initialization, because onPluginInitialization
        // fetches it from the factory again.
        this.categoryExtService = catextService;
    }

    private static Map<String, String> createMap() {
        Map<String, String> result = new HashMap<>();
        result.put("ASSET_CONTROLLER", "assetController");
        result.put("BRANCH_BREAKER", BREAKER);
        result.put("BREAKER", BREAKER);
        result.put("BREAKER_PANEL", "breakerPanel");
        result.put("CARD", "card");
        result.put("CIRCUIT_BREAKER", BREAKER);
        result.put("COOLING", "roomCoolingProvider");
        result.put("CRAC", "crac");
        result.put("CRAH", "crah");
        result.put("FLOOR_PDU", "pdu");
        result.put("FLOOR_UPS", "ups");
        result.put("LOW_VOLTAGE_BREAKER", BREAKER);
        result.put("LOW_VOLTAGE_ISOLATOR", "isolator");
        result.put("LOW_VOLTAGE_SWITCH", "electricalSwitch");
        result.put("MAIN_BREAKER", BREAKER);
        result.put("MEDIUM_VOLTAGE_BREAKER", BREAKER);
        result.put("MEDIUM_VOLTAGE_SWITCH", "electricalSwitch");
        result.put("MODULAR_COOLING_UNIT", "roomCoolingProvider");
        result.put("PDU", "pdu");
        result.put("POWER_CONSUMER", "powerConsumer");
        result.put("POWER_DISTRIBUTOR", "powerDistributor");
        result.put("RACK", "rack");
        result.put("RACK_PDU", "pdu");
        result.put("RACK_UPS", "ups");
        result.put("RPP", "rpp");
        result.put("SELF_CONTAINED_RACK_SYSTEM", "rack");
        result.put("SERVER", "server");
        result.put("SUBFEED_BREAKER", BREAKER);
        result.put("UPS", "ups");

        // Unmodifiable, so later code cannot change the seed data held in the static field.
        return Collections.unmodifiableMap(result);
    }

    @Override
    public JsonNode onPluginInitialization(JsonNode pluginDefinition) {
        // Looked up anew on each call. When the factory has no categoryexts service, nothing is
        // created.
        this.categoryExtService = this.factory.get("categoryexts");
        if (categoryExtService != null) {
            LOGGER.info("populating the category extensions mappings");
            // HashMap iteration order is unspecified, so the records are created in no fixed
            // order.
            Iterator<String> categoryNames = MAP_CAT_EXT.keySet().iterator();
            while (categoryNames.hasNext()) {
                String categoryName = categoryNames.next();

                JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
                ObjectNode categoryExt = nodeFactory.objectNode();

                categoryExt.put("categoryName", categoryName);
                categoryExt.put("extensionName", MAP_CAT_EXT.get(categoryName));
                // One create per entry: key RACK_PDU yields {categoryName: RACK_PDU,
                // extensionName: pdu}.
                categoryExtService.create(categoryExt);
            }
            LOGGER.info("done populating the cat exts");
        }
        // The return value carries no data, and the plugin definition passed in is not read.
        return null;
    }
}
