/*
 * Tests how the data-dictionary plug-in fills each term's display name when terms are read. It
 * creates terms through the dictionaryterms service of one shared host and compares the
 * displayName that find and getById return.
 */
package com.valtarex.taf.plugin.datadictionary;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.host.Host;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataDictionaryPluginTest {
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        host.load("datadictionary");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /** Override wins, else (also for a null override) the i18n key of plugin.classification.name, else the stored name. */
    @Test
    void displayNamesAfterQuery() throws Exception {
        // The service is used directly, with no runner or command text.
        var terms = host.get("dictionaryterms");
        String keyed = terms.create(JsonUtil.toJsonNode("{\"providedByPlugin\":\"core\",\"classification\":\"asset\","
                + "\"programmaticName\":\"serial\",\"displayName\":\"stored\"}")).get("_id").asText();
        terms.create(JsonUtil.toJsonNode("{\"programmaticName\":\"p2\",\"overrideDisplayName\":\"Mine\",\"displayName\":\"stored\"}"));
        // A blank override counts as absent, so the stored name is used.
        terms.create(JsonUtil.toJsonNode("{\"programmaticName\":\"p3\",\"overrideDisplayName\":\"  \",\"displayName\":\"stored\"}"));
        terms.create(JsonUtil.toJsonNode("{\"providedByPlugin\":\"core\",\"classification\":\"asset\","
                + "\"programmaticName\":\"p4\",\"overrideDisplayName\":null,\"displayName\":\"stored\"}"));

        // The expected list follows the order in which find returns the four terms.
        List<JsonNode> all = terms.find(null, Filter.create("{programmaticName: {$in: ['serial', 'p2', 'p3', 'p4']}}"));
        assertEquals(List.of("core.asset.serial", "Mine", "stored", "core.asset.p4"),
                all.stream().map(t -> t.path("displayName").asText()).toList());
        // A read by id applies the same display-name rule as a query.
        assertEquals("core.asset.serial", terms.getById(keyed, null).path("displayName").asText());
    }
}
