/*
 * Tests the asset-status plug-in end to end. One host is loaded with that plug-in for the whole
 * class, and a runner drives it with text commands. The tests then read back an asset's status
 * object, the jobs store, the shared Hazelcast rules cache, or the buffer that collects everything
 * the host writes out. Host, runner and buffer are static, so assets, rules and published messages
 * stay across tests. Each test therefore uses its own asset ids, and output is checked with
 * contains rather than equality.
 */
package com.valtarex.taf.plugin.assetstatus;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.IMap;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Runner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.cache.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssetStatusPluginTest {
    static Host host;
    static Runner runner;
    /**
     * Never reset, so by the time a test searches it, it also holds every message written by
     * earlier tests.
     */
    static final ByteArrayOutputStream published = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        host.load("assetstatus");
        // From here on, each message the host writes, including topic broadcasts, lands in the
        // shared buffer.
        host.setOut(new PrintStream(published, true));
        runner = new Runner(host);
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode run(String line) {
        return runner.run(line);
    }

    static JsonNode status(String assetId) {
        // path returns a missing node instead of null when the asset has no status or field, so
        // callers can use has or asText directly; an absent field reads as empty text.
        return host.service("assets").getById(assetId, null).path("status");
    }

    @SuppressWarnings("unchecked")
    static IMap<String, Object> rulesCache() {
        // Unwraps the Spring cache named resourceRulesCache to its native Hazelcast map, so tests
        // can seed, count and empty-check it; the cast needs the unchecked suppression on the
        // method.
        return (IMap<String, Object>) host.bean(CacheManager.class).getCache("resourceRulesCache").getNativeCache();
    }

    /** Comm-lost and its clear set the asset's statuses and publish it; an engine's submits the propagation job. */
    @Test
    void commLostAndClear() {
        run("create assets {\"_id\":\"A1\",\"status\":{\"alarmStatusActual\":\"Warning\"}}");
        // The event payload sits under data.data; with no _hierarchy this comm-lost only changes
        // A1's own statuses and publishes A1 on AssetStatusTopic.
        run("create events {\"type\":\"t_evt_app_deviceCommLost\",\"resourceId\":\"A1\",\"data\":{\"data\":{}}}");
        assertEquals("NotCommunicating", status("A1").path("overallStatusActual").asText());
        assertTrue(published.toString().contains("{\"topic\":\"AssetStatusTopic\",\"message\":{\"_id\":\"A1\""));
        run("create events {\"type\":\"t_evt_app_deviceCommLost_clr\",\"resourceId\":\"A1\",\"data\":{\"data\":{}}}");
        assertEquals("Normal", status("A1").path("communicationStatusActual").asText());
        // After the clear, the overall status falls back to the Warning alarm status that A1 was
        // created with.
        assertEquals("Warning", status("A1").path("overallStatusActual").asText());

        run("create assets {\"_id\":\"ENG1\",\"status\":{}}");
        // With _hierarchy naming Engine, the same event instead submits a propagation job, found
        // by command name and engine id.
        run("create events {\"type\":\"t_evt_app_deviceCommLost\",\"resourceId\":\"ENG1\",\"data\":{\"data\":{\"_hierarchy\":[\"Engine\"]}}}");
        assertEquals(1, host.service("jobs").count(Filter.create(
                "{commandProgrammaticName: 'taf-plugin-asset-status.communicationpathpropagation', 'parameterData.engineId': 'ENG1'}")));
    }

    /** A device update whose comm status is newly lost sets attempting-to-communicate; a known old status does not. */
    @Test
    void deviceUpdateAttemptsToCommunicate() {
        run("create assets {\"_id\":\"A2\",\"status\":{}}");
        // The new data reports NotCommunicating; %s fills the old status so one template covers
        // both the known-old and the unknown-old case.
        String event = "create events {\"type\":\"t_evt_app_deviceUpdate\",\"resourceId\":\"A2\",\"data\":{\"data\":"
                + "{\"_id\":\"A2\",\"status\":{\"communicationStatusActual\":\"NotCommunicating\"}},\"oldData\":{\"status\":{%s}}}}";
        run(String.format(event, "\"communicationStatusActual\":\"Normal\""));
        // Old status already Normal, so the change is treated as known and no overall status is
        // written.
        assertFalse(status("A2").has("overallStatusActual"));
        run(String.format(event, ""));
        // An empty old status makes the loss new, giving CommunicationAttempt.
        assertEquals("CommunicationAttempt", status("A2").path("overallStatusActual").asText());
    }

    /** Matching rules patch and broadcast a fixed status or roll up the alarm status; rules are cached; bad rules refused. */
    @Test
    void alarmAppliesRules() {
        run("create assets {\"_id\":\"A3\",\"status\":{\"communicationStatusActual\":\"Normal\"}}");
        // The broadcast topic is registered first, with the plug-in as owner, before a rule names
        // it.
        run("create topics {\"name\":\"DoorTopic\",\"owner\":\"taf-plugin-asset-status\"}");
        // First rule: an active T_DOOR alarm writes the fixed value Open at status/door of the
        // asset in the assets service and broadcasts on DoorTopic.
        run("create resourcestatusrules {\"alarmMapping\":{\"alarmTypeProgrammaticName\":[\"T_DOOR\"],\"alarmState\":[\"Active\"]},"
                + "\"targetResource\":{\"servicePath\":\"assets\",\"targetAttribute\":\"status/door\",\"status\":\"Open\",\"broadcastTopic\":\"DoorTopic\"}}");
        // Second rule for the same alarm type and state delegates to an evaluator that rolls the
        // alarm severity up into overallStatusActual.
        run("create resourcestatusrules {\"alarmMapping\":{\"alarmTypeProgrammaticName\":[\"T_DOOR\"],\"alarmState\":[\"Active\"]},"
                + "\"targetResource\":{\"statusEvaluator\":\"alarmOverallStatusEvaluator\"}}");
        run("publish AlarmTopic {\"resourceId\":\"A3\",\"alarmState\":\"Active\",\"alarmTypeProgrammaticName\":\"T_DOOR\",\"alarmSeverityProgrammaticName\":\"Critical\"}");
        assertEquals("Open", status("A3").path("door").asText());
        assertEquals("Critical", status("A3").path("overallStatusActual").asText());
        // The broadcast carries only the patched status fields plus the asset id.
        assertTrue(published.toString().contains("{\"topic\":\"DoorTopic\",\"message\":{\"status\":{\"door\":\"Open\"},\"_id\":\"A3\"}}"));
        // Looking up the rules for this alarm left a single entry in the rules cache.
        assertEquals(1, rulesCache().size());

        JsonNode before = status("A3");
        run("publish AlarmTopic {\"resourceId\":\"A3\",\"alarmState\":\"Active\",\"alarmTypeProgrammaticName\":\"T_NONE\"}");
        // An alarm type that matches no rule leaves the whole status node unchanged, compared by
        // JsonNode equality.
        assertEquals(before, status("A3"));

        run("create resourcestatusrules {\"alarmMapping\":{\"alarmTypeProgrammaticName\":[\"T_BAD\"],\"alarmState\":[\"Active\"]},"
                + "\"targetResource\":{\"statusEvaluator\":\"statusEvaluator\"}}");
        // A rule naming the evaluator statusEvaluator is refused; the publish returns an error
        // node with the rules error code rather than throwing.
        JsonNode refused = run("publish AlarmTopic {\"resourceId\":\"A3\",\"alarmState\":\"Active\",\"alarmTypeProgrammaticName\":\"T_BAD\"}");
        assertEquals("taf-plugin-asset-status.error.rules", refused.path("error").path("code").asText());
    }

    /** An alarm applies only the rules of its own type, not those whose type merely contains it. */
    @Test
    void alarmAppliesOnlyRulesOfItsType() {
        run("create assets {\"_id\":\"A3b\",\"status\":{}}");
        run("create resourcestatusrules {\"alarmMapping\":{\"alarmTypeProgrammaticName\":[\"T_FAN_FAIL\"],\"alarmState\":[\"Active\"]},"
                + "\"targetResource\":{\"servicePath\":\"assets\",\"targetAttribute\":\"status/fan\",\"status\":\"Failed\"}}");
        // T_FAN is a prefix of the rule's type T_FAN_FAIL, yet it must not match; only the exact
        // type applies the rule.
        run("publish AlarmTopic {\"resourceId\":\"A3b\",\"alarmState\":\"Active\",\"alarmTypeProgrammaticName\":\"T_FAN\"}");
        assertFalse(status("A3b").has("fan"));
        run("publish AlarmTopic {\"resourceId\":\"A3b\",\"alarmState\":\"Active\",\"alarmTypeProgrammaticName\":\"T_FAN_FAIL\"}");
        assertEquals("Failed", status("A3b").path("fan").asText());
    }

    /** Creating, updating or deleting a rule empties the rules cache. */
    @Test
    void ruleChangesClearCache() {
        // Seeding a dummy entry makes the later emptiness check prove the cache was cleared, not
        // merely never filled.
        rulesCache().put("k", "v");
        // The created rule's _id is kept so the same rule can be patched and then deleted.
        String id = run("create resourcestatusrules {\"alarmMapping\":{}}").get("_id").asText();
        assertTrue(rulesCache().isEmpty());
        rulesCache().put("k", "v");
        run("patch resourcestatusrules " + id + " {\"targetResource\":{}}");
        assertTrue(rulesCache().isEmpty());
        rulesCache().put("k", "v");
        run("delete resourcestatusrules " + id);
        assertTrue(rulesCache().isEmpty());
    }

    /** An engine's comm-lost puts the path of the assets it reports for down; its clear brings it back. */
    @Test
    void communicationPathPropagation() {
        run("create assets {\"_id\":\"A5\",\"status\":{\"communicationStatusActual\":\"Normal\",\"alarmStatusActual\":\"Warning\"}}");
        // The data-point event from A5 with origin ENG5 ties A5 to that engine; propagation then
        // finds A5 through it.
        run("create events {\"type\":\"t_evt_app_deviceDataPoint\",\"resourceId\":\"A5\",\"originId\":\"ENG5\"}");
        // The propagation command is run directly here instead of through a submitted job.
        String command = "command taf-plugin-asset-status.communicationpathpropagation {\"engineId\":\"ENG5\",\"type\":\"%s\"}";
        run(String.format(command, "t_evt_app_deviceCommLost"));
        assertEquals("NotOperational", status("A5").path("communicationPathStatusActual").asText());
        assertEquals("CommunicationPathDown", status("A5").path("overallStatusActual").asText());
        run(String.format(command, "t_evt_app_deviceCommLost_clr"));
        // The clear removes the path-down status, and the overall status returns to the asset's
        // own Warning.
        assertEquals("Warning", status("A5").path("overallStatusActual").asText());
        // An unknown type leaves the command's result in state Exception.
        assertEquals("Exception", run(String.format(command, "bogus")).path("state").asText());
    }
}
