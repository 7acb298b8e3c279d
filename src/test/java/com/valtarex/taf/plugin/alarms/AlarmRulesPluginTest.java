/*
 * Integration tests for alarm rules, run on an in-process host loaded with the alarms and device
 * plug-ins. Start-up builds one shared fixture: the t_fan alarm type, three assets, an
 * administrator with one e-mail and two phones (only one of them takes SMS), and two dictionary
 * terms. An HTTPS receiver records outgoing pushes. Each test adds its own records through the
 * host's services and checks the results by querying collections. Records made by one test stay
 * visible to later ones.
 */
package com.valtarex.taf.plugin.alarms;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnPluginInitialization;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.HttpsReceiver;
import com.valtarex.mtp.host.Runner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AlarmRulesPluginTest {
    static HttpsReceiver receiver;
    static Host host;
    static Runner runner;

    @BeforeAll
    static void start() throws Exception {
        // The receiver listens on the standard HTTPS port, so pushes to a callback address that
        // has no port reach it. alarmsPushedToThirdParties reads what it received.
        receiver = HttpsReceiver.start(443);
        host = new Host();
        host.load("alarms", "device");
        runner = new Runner(host);
        // fan.fail maps to Active and fan.ok maps to Clear, at Critical severity. Events in the
        // tests use these type names to raise and clear t_fan alarms.
        host.get("alarmtypes").create(json("{'programmaticName':'t_fan','classification':'alarmType','isAlarmEvent':true,"
                + "'effectiveSeverityProgrammaticName':'Critical','transitionRules':[{'eventTypeProgrammaticName':'fan.fail',"
                + "'alarmCondition':'Active'},{'eventTypeProgrammaticName':'fan.ok','alarmCondition':'Clear'}]}"));
        // Alarm rules keep only references to assets that exist (see
        // alarmRulePrunedOfMissingReferences), so the assets that rules name are stored here
        // first.
        for (String id : new String[]{"D1", "D2", "D9"}) {
            host.service("assets").create(json("{'_id':'" + id + "'}"));
        }
        // Only the first phone has smsNotification set. That is why the SMS in
        // rulesRunOnRaiseAndCancelOnClear has exactly one recipient.
        host.service("users").create(json("{'programmaticName':'admin','contactInformation':{'emails':[{'value':'admin@example.com'}],"
                + "'phones':[{'value':'+1555','smsNotification':true},{'value':'+1666'}]}}"));
        for (String term : new String[]{"DEVICE", "ASSET"}) {
            host.service("dictionaryterms").create(json("{'programmaticName':'" + term + "'}"));
        }
    }

    @AfterAll
    static void stop() {
        host.close();
        receiver.close();
    }

    /**
     * Test JSON is written with single quotes, which are turned into double quotes here. Because
     * every single quote is replaced, no value may contain an apostrophe.
     */
    static JsonNode json(String text) throws Exception {
        return JsonUtil.toJsonNode(text.replace('\'', '"'));
    }

    /**
     * The query text is handed to Filter.create as it is, so the queries below can use unquoted
     * keys and operators such as $in and $regex.
     */
    static List<JsonNode> find(String service, String query) {
        return host.service(service).find(null, Filter.create(query));
    }

    /**
     * Returns the rule's specific resource ids rendered as JSON text, for example ["D1"], for
     * direct string comparison.
     */
    static String specificIds(String service, String id) {
        return host.get(service).getById(id, null).at("/condition/resourceId/specific").toString();
    }

    /** A raised alarm runs its rules (e-mail by severity, SMS, device shutdown job, action), each in the history; a device clear cancels the runs. */
    @Test
    void rulesRunOnRaiseAndCancelOnClear() throws Exception {
        // These are the fixtures for the four rule actions: a shutdown profile, action A2, and an
        // e-mail transformation for t_fan at Critical whose subject takes the event's resource
        // name.
        host.service("shutdownprofiles").create(json("{'name':'default'}"));
        host.service("actions").create(json("{'_id':'A2','name':'Page the NOC'}"));
        host.service("transformationrules").create(json("{'type':'t_fan:Critical','sourcePath':'alarmActionListener',"
                + "'target':{'notificationType':'email','message':{'subject':'CRITICAL ${source.resourceName}'}}}"));
        // Four enabled rules, one per action type. All of them fire when t_fan becomes Active on
        // D2. The action rule points at A2 through its actionId parameter.
        for (String action : new String[]{"{'type':'email'}", "{'type':'sms'}", "{'type':'shutdown'}",
                "{'type':'action','parameters':[{'key':'actionId','value':'A2'}]}"}) {
            host.get("alarmrules").create(json("{'enabled':true,'condition':{'alarmState':'Active','alarmTypeProgrammaticName':"
                    + "{'specific':['t_fan']},'resourceId':{'specific':['D2']}},'action':" + action + "}"));
        }
        String event = "{'category':'Device','resourceId':'D2','resourceName':'UPS-2','timestamp':'2024-05-01T10:00:00.000Z','type':";
        // A fan.fail event on D2 raises the alarm and runs all four rules. The alarm's _id ties
        // the checks below to this raise.
        host.get("events").create(json(event + "'fan.fail'}"));
        String id = find("alarms", "{resourceId: 'D2'}").get(0).path("_id").asText();

        // The subject comes from the transformation rule: resourceName UPS-2 fills the
        // placeholder, giving 'CRITICAL UPS-2'.
        assertEquals(1, find("emails", "{subject: 'CRITICAL UPS-2', 'to.email': 'admin@example.com'}").size());
        // Only the phone flagged for SMS is a recipient, so the to array holds a single mobile
        // entry.
        assertEquals("[{\"mobile\":\"+1555\"}]", find("smsmessages", "{}").get(0).path("to").toString());
        assertEquals(1, find("jobs", "{commandProgrammaticName: 'taf-plugin-shutdown-mgr.shutdown', 'parameterData.alarmId': '" + id + "'}").size());
        assertEquals("Executed", find("actionspersisted", "{actionId: 'A2', contextId: '" + id + "'}").get(0).path("state").asText());
        // findValuesAsText collects every commentKey anywhere in the alarm, so each executed
        // action must have left its own history entry.
        List<String> history = host.get("alarms").getById(id, null).findValuesAsText("commentKey");
        for (String done : new String[]{"email_action", "sms_action", "shutdown_action", "action"}) {
            assertEquals(true, history.contains("taf-plugin-alarm.alarmActionHistory.comment." + done + "_executed"), done);
        }

        // fan.ok clears the alarm from the device side. This moves the persisted A2 run from
        // Executed to CancelledWithHook.
        host.get("events").create(json(event + "'fan.ok'}"));
        assertEquals("CancelledWithHook", find("actionspersisted", "{actionId: 'A2', contextId: '" + id + "'}").get(0).path("state").asText());

        // with configuration instances, a rule for any severity runs too
        String capability = host.service("capabilities").create(json("{'programmaticName':'capability-configuration-instances'}")).path("_id").asText();
        // This rule matches any configuration instance at any severity. The capability created
        // just above is deleted right after the D3 event, so later tests run without it.
        host.get("alarmrules").create(json("{'enabled':true,'condition':{'alarmState':'Active','configurationInstanceId':{'any':true},"
                + "'alarmSeverity':{'any':true}},'action':{'type':'action','parameters':[{'key':'actionId','value':'A2'}]}}"));
        // This is the same event with D2 replaced by D3. None of the earlier rules names D3, so
        // the single A2 run for this alarm comes from the rule just created.
        host.get("events").create(json(event.replace("D2", "D3") + "'fan.fail'}"));
        host.service("capabilities").delete(capability);
        String id3 = find("alarms", "{resourceId: 'D3'}").get(0).path("_id").asText();
        assertEquals(1, find("actionspersisted", "{actionId: 'A2', contextId: '" + id3 + "'}").size());
    }

    /** An alarm and its clearing are posted over HTTPS with the secret to each enabled receiver; each push recorded, a refused one as Failed. */
    @Test
    void alarmsPushedToThirdParties() throws Exception {
        // Three API keys: an enabled one whose callback reaches the receiver, an enabled one whose
        // pushes fail, and a disabled one.
        host.get("apikey").create(json("{'ifEnable':true,'callbackAddress':'127.0.0.1','thirdSecret':'s3cret','apiId':'vm-1','apiKey':'k1'}"));
        host.get("apikey").create(json("{'ifEnable':true,'callbackAddress':'127.0.0.9','thirdSecret':'x','apiId':'vm-2','apiKey':'k2'}"));
        host.get("apikey").create(json("{'ifEnable':false,'callbackAddress':'127.0.0.1','thirdSecret':'off','apiId':'vm-3','apiKey':'k3'}"));
        // Publishing straight to AlarmStateChangeTopic delivers an alarm and then its clearing,
        // without going through any event.
        runner.run("publish AlarmStateChangeTopic " + json("{'_id':'V1','alarmState':'Active','resourceId':'V1','timestamp':'t1'}"));
        runner.run("publish AlarmStateChangeTopic " + json("{'_id':'V1','alarmState':'Cleared','resourceId':'V1','clearedTime':'t2'}"));

        // Only bodies for resource V1 are kept, because the receiver is shared by the whole class.
        List<JsonNode> got = receiver.received().stream().filter(r -> r.at("/body/resourceId").asText().equals("V1")).collect(Collectors.toList());
        // Two posts arrive, the alarm and its clearing. The disabled key has the same callback
        // address, so any push to it would have made this count four.
        assertEquals(2, got.size());
        // The alarm goes to /api/alarms with the key's thirdSecret as the bearer token.
        assertEquals("/api/alarms Bearer s3cret", got.get(0).path("receiver").asText() + " " + got.get(0).path("authorization").asText());
        // The clearing goes to /api/alarmsclear and carries the alarm's clearedTime as its
        // timestamp.
        assertEquals("/api/alarmsclear t2", got.get(1).path("receiver").asText() + " " + got.get(1).at("/body/timestamp").asText());
        // Each attempt is recorded per key and business type. Sorting makes the comparison
        // independent of push order.
        List<String> pushed = find("pushrecordsthird", "{'businessInfo.resourceId': 'V1'}").stream()
                .map(r -> r.path("apiId").asText() + " " + r.path("businessType").asText() + " " + r.path("pushResults").asText())
                .sorted().collect(Collectors.toList());
        // vm-3 is absent because disabled keys get no push. vm-2's failed attempts are still
        // recorded.
        assertEquals(List.of("vm-1 alarm Success", "vm-1 clearAlarm Success", "vm-2 alarm Failed", "vm-2 clearAlarm Failed"), pushed);
    }

    /** An alarm rule keeps only the alarm types, assets and configuration instances that exist, on create and on update. */
    @Test
    void alarmRulePrunedOfMissingReferences() throws Exception {
        // C12 exists, so the rule keeps it and drops C_GONE.
        host.service("configurationinstances").create(json("{'_id':'C12'}"));
        // Every reference list mixes existing and missing entries, and GONE appears twice in the
        // resource list.
        JsonNode rule = host.get("alarmrules").create(json("{'condition':{'alarmTypeProgrammaticName':{'specific':['t_fan','t_gone']},"
                + "'resourceId':{'specific':['D1','GONE','GONE']},'configurationInstanceId':{'specific':['C12','C_GONE']},"
                + "'resourceAlarmCount':[{'resourceId':'D1'},{'resourceId':'GONE'}]}}"));
        // Missing types, assets, instances and resourceAlarmCount entries are removed. The order
        // of the condition's fields is kept.
        assertEquals("{\"alarmTypeProgrammaticName\":{\"specific\":[\"t_fan\"]},\"resourceId\":{\"specific\":[\"D1\"]},"
                + "\"configurationInstanceId\":{\"specific\":[\"C12\"]},\"resourceAlarmCount\":[{\"resourceId\":\"D1\"}]}",
                rule.path("condition").toString());
        // A patch is pruned the same way: D9 was stored as an asset at start-up, and GONE was not.
        host.get("alarmrules").patchUpdate(rule.path("_id").asText(), json("{'condition':{'resourceId':{'specific':['D9','GONE']}}}"));
        assertEquals("[\"D9\"]", specificIds("alarmrules", rule.path("_id").asText()));
    }

    /** An action rule needs a known action; its alarm rule is generated, replaced on update, deleted with it; read with the action's name. */
    @Test
    void actionRuleKeepsItsAlarmRule() throws Exception {
        // S13 is the action the rule below refers to. Its name comes back when the rule is read.
        host.service("actionsets").create(json("{'_id':'S13','name':'Mail the team'}"));
        DomainService rules = host.get("alarmactionrules");
        // An unknown actionId is refused with this programmatic error code.
        assertEquals("taf-plugin-alarm.error.alarm.action.rule.actionId.not.found", assertThrows(MtpRuntimeException.class,
                () -> rules.create(json("{'name':'bad','actionId':'NOPE'}"))).getProgrammaticErrorCode());
        // GONE is not an asset, so the generated alarm rule keeps only D1.
        rules.create(json("{'_id':'AR13','name':'Fan mail','actionId':'S13','condition':{'resourceId':{'specific':['D1','GONE']}}}"));
        rules.patchUpdate("AR13", json("{'name':'Fan mail v2'}"));
        // The generated alarm rule is found by the action rule's id in its action parameters. A
        // single match shows the update replaced it rather than adding a second one.
        List<JsonNode> generated = find("alarmrules", "{'action.parameters.value': 'AR13'}");
        assertEquals(1, generated.size());
        // The generated name is 'AlarmActionRule ' followed by the action rule's current name, so
        // the patched name shows through.
        assertEquals("AlarmActionRule Fan mail v2", generated.get(0).path("name").asText());
        assertEquals("[\"D1\"]", generated.get(0).at("/condition/resourceId/specific").toString());
        // A read of the action rule carries the action set's name as actionName.
        assertEquals("Mail the team", rules.getById("AR13", null).path("actionName").asText());
        // Deleting the action rule also removes its generated alarm rule, as the final count of 0
        // shows.
        rules.delete("AR13");
        assertEquals(0, find("alarmrules", "{'action.parameters.value': 'AR13'}").size());
    }

    /** A device deleted through the device plug-in is stripped from alarm rules and alarm action rules by its cleanup job. */
    @Test
    void deletedDeviceStrippedFromRules() throws Exception {
        // D9 is created as a device so that it can be deleted through the device plug-in.
        host.get("devices").create(json("{'_id':'D9','name':'UPS-9'}"));
        host.service("actionsets").create(json("{'_id':'S14','name':'s'}"));
        // R14 names D9 twice, next to D1. R14s gives D9 as a single string rather than a list.
        host.get("alarmrules").create(json("{'_id':'R14','condition':{'resourceId':{'specific':['D9','D1','D9']}},'action':{'type':'email'}}"));
        host.get("alarmrules").create(json("{'_id':'R14s','condition':{'resourceId':{'specific':'D9'}},'action':{'type':'email'}}"));
        host.get("alarmactionrules").create(json("{'_id':'AR14','name':'n','actionId':'S14','condition':{'resourceId':{'specific':['D1','D9']}}}"));
        // The rules are read as soon as delete returns, so the checks depend on the cleanup having
        // run by then.
        host.get("devices").delete("D9");
        // Both copies of D9 are removed and D1 stays.
        assertEquals("[\"D1\"]", specificIds("alarmrules", "R14"));
        assertEquals("[\"D1\"]", specificIds("alarmactionrules", "AR14"));
        // A single-string reference to the deleted device becomes an empty list.
        assertEquals("[]", specificIds("alarmrules", "R14s"));
    }

    /** A device's alarm types flagged for e-mail (the seeded rule for any resource) and SMS (the device's own rule); a missing device id refused. */
    @Test
    void deviceAlarmTypesWithNotificationFlags() throws Exception {
        // This mapping ties the device's product tag to event types ea15 and eb15. The alarm types
        // created below are raised by those events.
        host.service("productmonitoringmappings").create(json("{'typeIdentifierTag':'T15','eventprogrammaticnames':['ea15','eb15']}"));
        host.get("devices").create(json("{'_id':'D15','product':{'typeIdentifierTag':'T15'}}"));
        for (String type : new String[]{"a15", "b15"}) {
            host.get("alarmtypes").create(json("{'programmaticName':'t_" + type + "','classification':'alarmType',"
                    + "'transitionRules':[{'eventTypeProgrammaticName':'e" + type + "'}]}"));
        }
        // This action set's only command sends SMS, so rules that point at it are counted as SMS
        // rules.
        host.service("commandactions").create(json("{'_id':'SMS15','name':'sms','commandProgrammaticName':'tafSendSMS'}"));
        host.service("actionsets").create(json("{'_id':'S15','name':'sms','actions':['SMS15']}"));
        String smsRule = "{'action':{'type':'action','parameters':[{'key':'actionId','value':'S15'}]},'condition':";
        for (String device : new String[]{"D15", "D99"}) {
            host.service("assets").create(json("{'_id':'" + device + "'}"));
        }
        // The t_a15 SMS rule names D15, so t_a15 is flagged for SMS. The t_b15 rule names only
        // D99, so t_b15 is not.
        host.get("alarmrules").create(json(smsRule + "{'resourceId':{'specific':['D15']},'alarmTypeProgrammaticName':{'specific':['t_a15']}}}"));
        host.get("alarmrules").create(json(smsRule + "{'resourceId':{'specific':['D99']},'alarmSeverity':{'any':true},"
                + "'alarmTypeProgrammaticName':{'specific':['t_b15']}}}"));

        DomainService alarms = host.get("alarms");
        String flags = "";
        // Each returned alarm type carries email and sms flags. email is true for both types
        // through the seeded rule for any resource.
        for (JsonNode type : alarms.executeAction("getalarmswithnotificationrules", json("{'deviceId':'D15'}"))) {
            flags += type.path("programmaticName").asText() + " " + type.path("email") + " " + type.path("sms") + "; ";
        }
        assertEquals("t_a15 true true; t_b15 true false; ", flags);
        // Calling the action without a deviceId fails with this code.
        assertEquals("taf-plugin-alarm.missing.deviceId.exception", assertThrows(MtpRuntimeException.class,
                () -> alarms.executeAction("getalarmswithnotificationrules", json("{}"))).getProgrammaticErrorCode());
    }

    /** The seeders made the default action set and action rule, the e-mail and SMS templates and rules; a second start adds nothing; the SMS rule's text is its template's. */
    @Test
    void startUpSeedersRunOnce() throws Exception {
        // Each pair is a collection and a query that selects seeded records: the built-in action
        // set and action rule, templates, rules for any type, and registry keys starting with
        // taf.alarms.init.
        String[][] seeded = {{"actionsets", "{builtIn: true}"}, {"alarmactionrules", "{builtIn: true}"}, {"templates", "{}"},
                {"transformationrules", "{type: '*'}"}, {"registry", "{key: {$regex: '^taf.alarms.init'}}"}};
        String counts = "";
        // Counts are taken on the first pass, then every initialization bean runs again, then the
        // counts are taken on the second pass. Matching passes show the seeders do not repeat work
        // already done.
        for (int start = 1; start <= 2; start++) {
            for (String[] s : seeded) {
                counts += find(s[0], s[1]).size() + " ";
            }
            if (start == 1) {
                host.plugin("alarms").getBeansOfType(OnPluginInitialization.class).values().forEach(b -> b.onPluginInitialization(null));
            }
        }
        // Each pass finds 1 action set, 1 action rule, 2 templates, 2 transformation rules and 2
        // registry keys.
        assertEquals("1 1 2 2 2 1 1 2 2 2 ", counts);
        JsonNode rule = find("alarmactionrules", "{builtIn: true}").get(0);
        assertEquals(find("actionsets", "{builtIn: true}").get(0).path("_id").asText(), rule.path("actionId").asText());
        // The built-in action rule generated exactly one alarm rule.
        List<JsonNode> generated = find("alarmrules", "{'action.parameters.value': '" + rule.path("_id").asText() + "'}");
        assertEquals(1, generated.size());
        assertEquals("Default Alarm Notification Rule", generated.get(0).path("name").asText());
        // The seeded e-mail rule refers to AlarmEmailTemplate by its _id.
        assertEquals(find("templates", "{name: 'AlarmEmailTemplate'}").get(0).path("_id"),
                find("transformationrules", "{'target.notificationType': 'email', type: '*'}").get(0).at("/target/message/templateId"));

        // With an SMS rule for D1, a fan.fail event on D1 sends one SMS whose text comes from the
        // seeded template.
        host.get("alarmrules").create(json("{'enabled':true,'condition':{'alarmState':'Active','alarmTypeProgrammaticName':"
                + "{'specific':['t_fan']},'resourceId':{'specific':['D1']}},'action':{'type':'sms'}}"));
        host.get("events").create(json("{'category':'Device','resourceId':'D1','resourceName':'UPS-16','timestamp':'2024-05-01T10:00:00.000Z','type':'fan.fail'}"));
        // The template filled in type t_fan, resourceName UPS-16 and state Active.
        assertEquals(1, find("smsmessages", "{text: 'Alarm t_fan on UPS-16: Active'}").size());
    }
}
