/*
 * Integration tests for the alarm service, on an in-process host loaded with only the alarms
 * plug-in. Start-up signs in a user for runner commands, captures everything the host publishes in
 * a byte buffer, and stores the t_fan alarm type. Tests create alarms with the alarm helper or
 * through device events, and drive actions with runner command lines. They check stored alarms,
 * related records, runner responses, and topic messages counted in the buffer.
 */
package com.valtarex.taf.plugin.alarms;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Runner;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.valtarex.taf.plugin.alarms.service.query.AlarmSpliceQueryService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlarmsPluginTest {
    static Host host;
    static DomainService alarms;
    static Runner runner;
    static final ByteArrayOutputStream published = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        // Published topic messages are written to this buffer. Tests reset it just before the
        // steps whose messages they count.
        host.setOut(new PrintStream(published, true));
        host.load("alarms");
        alarms = host.get("alarms");
        runner = new Runner(host);
        // Runner commands run as this user. The same name later appears in acknowledgedBy,
        // clearedBy and note ownership.
        runner.run("user alice");
        host.get("alarmtypes").create(json("{'programmaticName':'t_fan','classification':'alarmType','isAlarmEvent':true,"
                + "'displayName':'Fan failure','effectiveSeverityProgrammaticName':'Critical','transitionRules':["
                + "{'eventTypeProgrammaticName':'fan.fail','alarmCondition':'Active'},"
                + "{'eventTypeProgrammaticName':'fan.ok','alarmCondition':'Clear'}]}"));
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode json(String text) throws Exception {
        return JsonUtil.toJsonNode(text.replace('\'', '"'));
    }

    /**
     * Every helper alarm is a Critical t_fan alarm on component Base. Its resource id is R plus
     * the alarm id, and its name is UPS- plus the id: A4 gives RA4 and UPS-A4. more is appended as
     * it is and must start with a comma.
     */
    static void alarm(String id, String state, String time, String more) throws Exception {
        alarms.create(json("{'_id':'" + id + "','alarmTypeProgrammaticName':'t_fan','alarmState':'" + state
                + "','resourceId':'R" + id + "','resourceName':'UPS-" + id + "','timestamp':'" + time
                + "','componentIdentifier':'Base','alarmSeverityProgrammaticName':'Critical'" + more + "}"));
    }

    static JsonNode run(String line) {
        return runner.run(line);
    }

    /**
     * Counts the literal occurrences of part, which has quotes and braces in it and so is quoted
     * for split. The limit of -1 keeps trailing empty pieces, so n matches give n+1 pieces. For
     * example, 'xax' split on 'x' gives 3 pieces, a count of 2.
     */
    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** Raised, re-activated and cleared by device events; both topics told. */
    @Test
    void eventGridRaisesRepeatsAndClears() throws Exception {
        // Emptying the buffer means only this test's topic messages are counted.
        published.reset();
        // Two fan.fail events some minutes apart, then a fan.ok, all for resource E1.
        for (String e : new String[]{"fan.fail','timestamp':'2024-05-01T10:00:00.000Z",
                "fan.fail','timestamp':'2024-05-01T10:05:00.000Z", "fan.ok','timestamp':'2024-05-01T11:00:00.000Z"}) {
            host.get("events").create(json("{'category':'Device','resourceId':'E1','resourceName':'UPS-E1','type':'" + e + "'}"));
        }
        // The repeated fan.fail updates the same alarm instead of raising a second one.
        List<JsonNode> found = alarms.find(null, Filter.create("{resourceId: 'E1'}"));
        assertEquals(1, found.size());
        assertEquals("Cleared", found.get(0).path("alarmState").asText());
        // There is one transition for each of the three events.
        assertEquals(3, found.get(0).path("alarmTransitions").size());
        assertTrue(found.get(0).path("clearedByDevice").asBoolean());
        // Only the raise and the clear publish on AlarmStateChangeTopic, while AlarmTopic gets
        // three messages, as many as the events.
        assertEquals(2, count(published.toString(), "\"topic\":\"AlarmStateChangeTopic\""));
        assertEquals(3, count(published.toString(), "\"topic\":\"AlarmTopic\""));
    }

    /** Acknowledged by the user; the alarm's persisted action cancelled. */
    @Test
    void acknowledge() throws Exception {
        alarm("A3", "Active", "2024-05-01T10:00:00.000Z", "");
        // A persisted action whose context is the alarm. Acknowledging the alarm must cancel it.
        host.get("actionspersisted").create(json("{'actionId':'P3','contextId':'A3'}"));
        run("action alarms A3 acknowledge");
        JsonNode acked = alarms.getById("A3", null);
        assertEquals("alice", acked.path("acknowledgedBy").asText());
        assertEquals("Normal", acked.path("acknowledgmentType").asText());
        assertEquals("Cancelled", host.get("actionspersisted").find(null, Filter.create("{contextId: 'A3'}"))
                .get(0).path("state").asText());
    }

    /** Cleared by hand and before delete, each with an audit event. */
    @Test
    void clearByHandAndBeforeDelete() throws Exception {
        alarm("A4", "Active", "2024-05-01T10:00:00.000Z", "");
        alarm("A4d", "Active", "2024-05-01T10:00:00.000Z", "");
        run("action alarms A4 clear");
        // Deleting an active alarm clears it first, which produces the second audit event.
        run("delete alarms A4d");
        JsonNode cleared = alarms.getById("A4", null);
        assertEquals("Cleared", cleared.path("alarmState").asText());
        assertEquals("alice", cleared.path("clearedBy").asText());
        // Audit events are looked up by the alarms' resource ids, RA4 and RA4d.
        List<JsonNode> audit = host.get("events").find(null, Filter.create("{resourceId: {$in: ['RA4', 'RA4d']}}"));
        assertEquals(2, audit.size());
        // The audit event names the alarm by its alarm type's displayName.
        assertEquals("Fan failure", audit.get(0).path("parameters").path("alarmName").asText());
        // This configuration instance matches the alarm's device, type and component. With
        // overrideDisplayName set on the alarm, the instance's displayName replaces the type's
        // name in the audit event.
        host.service("configurationinstances").create(json("{'cid':'C4','deviceId':'RA4c','programmaticName':'t_fan','componentIdentifier':'Base','displayName':'Pump North'}"));
        alarm("A4c", "Active", "2024-05-01T10:00:00.000Z", ",'data':{'overrideDisplayName':true}");
        run("action alarms A4c clear");
        assertEquals("Pump North", host.get("events").find(null, Filter.create("{resourceId: 'RA4c'}")).get(0).path("parameters").path("alarmName").asText());
    }

    /** Suspended; the state change is told once. */
    @Test
    void suspend() throws Exception {
        alarm("A5", "Active", "2024-05-01T10:00:00.000Z", "");
        // Resetting after the alarm is created keeps its creation messages out of the count.
        published.reset();
        run("action alarms A5 suspend");
        // A second suspend of an already suspended alarm publishes nothing more.
        run("action alarms A5 suspend");
        assertEquals("Supressed", alarms.getById("A5", null).path("alarmState").asText());
        assertEquals(1, count(published.toString(), "\"topic\":\"AlarmStateChangeTopic\""));
    }

    /** Notes added, edited and deleted by their owner; empty note and other user refused. */
    @Test
    void notes() throws Exception {
        // The alarm starts with one note, N1, owned by the signed-in user.
        alarm("A6", "Active", "2024-05-01T10:00:00.000Z", ",'alarmNotes':[{'id':'N1','createdBy':'alice','note':'a'}]");
        // An empty note is refused with status 400.
        assertEquals(400, run("action alarms A6 addnote {\"note\":\"\"}").path("error").path("status").asInt());
        assertEquals("alice", run("action alarms A6 addnote {\"note\":\"x\"}").path("createdBy").asText());
        assertEquals("b", run("action alarms A6 updatenote {\"id\":\"N1\",\"note\":\"b\"}").path("note").asText());
        run("user bob");
        // A user other than the note's owner gets 403 when deleting it.
        assertEquals(403, run("action alarms A6 deletenote {\"id\":\"N1\"}").path("error").path("status").asInt());
        run("user alice");
        assertEquals("N1", run("action alarms A6 deletenote {\"id\":\"N1\"}").path("id").asText());
        // N1 plus the added note make two. After N1 is deleted, one note remains.
        assertEquals(1, alarms.getById("A6", null).path("alarmNotes").size());
    }

    /** Refused without the shutdown-manager schema; then recorded and merged by device. */
    @Test
    void shutdownInfo() throws Exception {
        alarm("A7", "Active", "2024-05-01T10:00:00.000Z", "");
        String line = "action alarms A7 updateshutdowninfo [{\"deviceId\":\"D1\",\"deviceName\":\"d\",\"timeSent\":\"t\",\"shutdownState\":\"%s\"}]";
        // Without the shutdown-manager metadata definition, the action fails with this code.
        assertEquals("taf-plugin-alarm.error.alarm.shutdown.not.installed",
                run(String.format(line, "Sent")).path("error").path("code").asText());
        // Registering this schema id lets the action proceed.
        host.service("metadatadefinitions").create(json("{'id':'shutdown-mgr-alarm-schema-v1'}"));
        run(String.format(line, "Sent"));
        // The second report for D1 replaces the first rather than adding another device entry.
        JsonNode devices = run(String.format(line, "Done")).path("devices");
        assertEquals(1, devices.size());
        assertEquals("Done", devices.get(0).path("shutdownState").asText());
    }

    /** Paged query by state, severity and time range, sorted. */
    @Test
    void pagedQuery() throws Exception {
        // Four alarms: two active inside the queried range, one active after it, and one cleared
        // inside it.
        alarm("A8a", "Active", "2023-01-02T00:00:00.000Z", "");
        alarm("A8b", "Active", "2023-01-03T00:00:00.000Z", "");
        alarm("A8c", "Active", "2023-02-03T00:00:00.000Z", "");
        alarm("A8d", "Cleared", "2023-01-04T00:00:00.000Z", "");
        // State and severity match regardless of case. The range leaves A8a and A8b. count is the
        // total over all pages, while limitNum 1 returns only the latest by descending timestamp,
        // A8b.
        JsonNode page = run("collection-action alarms query {\"alarmState\":\"active\",\"alarmSeverityProgrammaticName\":\"critical\","
                + "\"startTime\":\"2023-01-01\",\"endTime\":\"2023-01-31\",\"sort\":\"timestamp,desc\",\"pageNum\":0,\"limitNum\":1}");
        assertEquals(2, page.path("count").asInt());
        assertEquals("A8b", JsonUtil.toJsonNode(page.path("alarms").toString()).get(0).path("_id").asText());
        // With no startTime, only the end bound applies. A8c lies after it, so the count is again
        // 2.
        assertEquals(2, run("collection-action alarms query {\"alarmState\":\"active\",\"endTime\":\"2023-01-31\",\"pageNum\":0,\"limitNum\":10}")
                .path("count").asInt());
    }

    /** Fuzzy query by device or configuration-instance name, by lookup and by splice. */
    @Test
    void fuzzyQuery() throws Exception {
        // A9 is found through its data.cid, which leads to this displayName.
        host.service("configurationinstances").create(json("{'cid':'C9','displayName':'Chiller West'}"));
        alarm("A9", "Active", "2024-05-01T10:00:00.000Z", ",'data':{'cid':'C9'}");
        // GENSET's resource name is UPS-GENSET, so the term ups-gen matches it.
        alarm("GENSET", "Active", "2024-05-01T10:00:00.000Z", "");
        String query = "collection-action alarms query {\"name\":\"%s\",\"alarmState\":\"active\",\"sort\":\"timestamp,desc\","
                + "\"pageNum\":0,\"limitNum\":5,\"maxQueryLimit\":100}";
        // The search term matches the name partially and regardless of case.
        assertEquals("A9", run(String.format(query, "chiller")).path("alarms").get(0).path("_id").asText());
        assertEquals("GENSET", run(String.format(query, "ups-gen")).path("alarms").get(0).path("_id").asText());
        // A negative maxQueryLimit makes the query fail with status 500.
        assertEquals(500, run(String.format(query, "ups-gen").replace("100}", "-1}")).path("error").path("status").asInt());
        // The same search is run through the splice service, called directly as a bean with its
        // parameters set by hand.
        PagingQueryParams params = new PagingQueryParams("configurationinstances", "data.cid", "cid", "configurationinstance");
        params.setName("chiller");
        params.setAlarmState("Active");
        params.setSort(new String[]{"timestamp", "desc"});
        params.setLimitNum(5);
        JsonNode spliced = host.plugin("alarms").getBean(AlarmSpliceQueryService.class).query(params);
        assertEquals("A9", JsonUtil.toJsonNode(spliced.path("alarms").toString()).get(0).path("_id").asText());
    }

    /** A read alarm carries its display names, duration and history comments. */
    @Test
    void decoratedOnRead() throws Exception {
        // The alarm was cleared one hour, two minutes and 5.9 seconds after it was raised. The
        // duration reads 01:02:05, so the fraction of a second is dropped.
        alarm("A10", "Cleared", "2024-05-01T10:00:00.000Z", ",'clearedTime':'2024-05-01T11:02:05.900Z',"
                + "'alarmActionHistory':[{'commentKey':'k.sent','commentParams':['p']}]");
        JsonNode read = alarms.getById("A10", null);
        // Display fields are added on read: the type's displayName, and message keys for state and
        // severity.
        assertEquals("Fan failure", read.path("alarmTypeShortDescription").asText());
        assertEquals("taf-plugin-alarm.alarmState.cleared", read.path("alarmStateDisplayName").asText());
        assertEquals("taf-gdd-data.eventSeverity.Critical", read.path("alarmSeverityDisplayName").asText());
        assertEquals("01:02:05", read.path("data").path("durationTime").asText());
        // Each history entry's commentKey is returned as comment.
        assertEquals("k.sent", read.path("alarmActionHistory").get(0).path("comment").asText());
    }
}
