/*
 * Tests the device plug-in against one in-process Host that every test shares. start loads the
 * plug-in, keeps the devices service and seeds the dictionary terms that category checks look up;
 * stop closes the host. Each test drives devices through create, update, delete or executeAction.
 * It then compares the stored JSON, or the programmatic error code of the MtpRuntimeException
 * thrown. The host is never reset between tests, and the ids the tests assign (u2, r3, s3b, d6 and
 * so on) are all distinct, so records one test leaves behind do not collide with another's.
 */
package com.valtarex.taf.plugin.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Runner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DevicePluginTest {
    /**
     * Set once in start and shared by every test; stop closes it after the last one.
     */
    static Host host;
    static DomainService devices;

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        host.load("device");
        devices = host.get("devices");
        // These five terms are the only categories known to dictionaryterms, so a primary category
        // outside them, such as WIDGET below, is refused with invalid.category.
        for (String term : new String[]{"DEVICE", "ASSET", "RACK", "SERVER", "UPS"}) {
            host.service("dictionaryterms").create(JsonUtil.createObjectNode().put("programmaticName", term));
        }
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    /** JSON written with single quotes. */
    static JsonNode json(String text) throws Exception {
        // Swapping every single quote for a double quote lets tests write JSON in Java strings
        // without escapes; as a result no value can hold a literal apostrophe.
        return JsonUtil.toJsonNode(text.replace('\'', '"'));
    }

    static void assertRefused(String code, Executable call) {
        // Passes only when the call throws MtpRuntimeException whose programmatic error code
        // equals code; no exception, or another exception type, fails inside assertThrows.
        assertEquals(code, assertThrows(MtpRuntimeException.class, call).getProgrammaticErrorCode());
    }

    static int availableUnits(String rackId) {
        // Reads the rack back from storage so it sees the changes that server writes cause; if the
        // path is absent, at gives a missing node and asInt yields 0.
        return devices.getById(rackId, null).at("/specificProperties/rack/availableUnits").asInt();
    }

    /** Defaults and status set; categories checked against dictionaryterms, extensions against categoryexts. */
    @Test
    void createSetsDefaultsAndChecksCategories() throws Exception {
        // The status sent is replaced with CommunicationAttempt, and with no primary category
        // given, DEVICE is assigned with categories DEVICE, ASSET.
        JsonNode plain = devices.create(json("{'name':'p','status':{'overallStatusActual':'Normal'}}"));
        assertEquals("DEVICE", plain.path("primaryCategoryProgrammaticName").asText());
        assertEquals("[\"DEVICE\",\"ASSET\"]", plain.path("categories").toString());
        assertEquals("{\"overallStatusActual\":\"CommunicationAttempt\"}", plain.path("status").toString());
        // With primary category UPS and a ups block, the primary category is appended after the
        // two base ones: DEVICE, ASSET, UPS.
        JsonNode ups = devices.create(json("{'primaryCategoryProgrammaticName':'UPS','specificProperties':{'ups':{}}}"));
        assertEquals("[\"DEVICE\",\"ASSET\",\"UPS\"]", ups.path("categories").toString());

        // Refusals in order: a term not in dictionaryterms; UPS without its ups extension block;
        // an extension (pdu) whose category is not among the device's; and a ups block on a plain
        // DEVICE.
        assertRefused("taf-device-plugin.error.invalid.category", () -> devices.create(json("{'primaryCategoryProgrammaticName':'WIDGET'}")));
        assertRefused("taf-device-plugin.error.missing.extension", () -> devices.create(json("{'primaryCategoryProgrammaticName':'UPS'}")));
        assertRefused("taf-device-plugin.error.missing.category",
                () -> devices.create(json("{'primaryCategoryProgrammaticName':'UPS','specificProperties':{'pdu':{}}}")));
        assertRefused("taf-device-plugin.error.basicdevice", () -> devices.create(json("{'specificProperties':{'ups':{}}}")));
    }

    /** An update keeps the stored primary category and categories. */
    @Test
    void updateKeepsStoredCategories() throws Exception {
        devices.create(json("{'_id':'u2','primaryCategoryProgrammaticName':'UPS','specificProperties':{'ups':{}}}"));
        // The body asks for SERVER and categories [DEVICE], yet both come back as stored; only the
        // other fields, such as name, are taken from the put.
        JsonNode updated = devices.putUpdate("u2", json("{'name':'renamed','primaryCategoryProgrammaticName':'SERVER','categories':['DEVICE']}"));
        assertEquals("renamed", updated.path("name").asText());
        assertEquals("UPS", updated.path("primaryCategoryProgrammaticName").asText());
        assertEquals("[\"DEVICE\",\"ASSET\",\"UPS\"]", updated.path("categories").toString());
    }

    /** A rack's available units follow the servers created, updated and deleted in it (never below 0). */
    @Test
    void rackAvailableUnitsFollowServers() throws Exception {
        // Worked numbers: a 42-unit rack starts with 42 free; a 2-unit server leaves 42 - 2 = 40;
        // raising it to 50 units would give -8, which is held at 0; after the delete the value is
        // exactly 42 again, not 0 + 50.
        devices.create(json("{'_id':'r3','primaryCategoryProgrammaticName':'RACK','specificProperties':{'rack':{'totalUnits':42}}}"));
        assertEquals(42, availableUnits("r3"));
        devices.create(json("{'_id':'s3','primaryCategoryProgrammaticName':'SERVER','specificProperties':{'server':{'rackId':'r3','unitHeight':2}}}"));
        assertEquals(40, availableUnits("r3"));
        devices.patchUpdate("s3", json("{'specificProperties':{'server':{'unitHeight':50}}}"));
        assertEquals(0, availableUnits("r3"));
        devices.delete("s3");
        assertEquals(42, availableUnits("r3"));
    }

    /** A rack without a rack block is created; a server that moves or leaves frees its units in the rack it left. */
    @Test
    void rackWithoutBlockAndServerLeavingRack() throws Exception {
        DomainService categoryexts = host.get("categoryexts");
        // Removing the RACK mapping means a rack block is no longer required, so a RACK with empty
        // specificProperties is accepted.
        categoryexts.delete(Filter.create("{categoryName: 'RACK'}"));
        try {
            assertEquals("RACK", devices.create(json("{'_id':'r3b','primaryCategoryProgrammaticName':'RACK','specificProperties':{}}"))
                    .path("primaryCategoryProgrammaticName").asText());
        } finally {
            // Restored in finally so later tests, including the seeded row count checked in
            // initializationSeedsCategoryExtensions, see the mapping again even if the create
            // above fails.
            categoryexts.create(json("{'categoryName':'RACK','extensionName':'rack'}"));
        }
        devices.create(json("{'_id':'r3c','primaryCategoryProgrammaticName':'RACK','specificProperties':{'rack':{'totalUnits':10}}}"));
        devices.create(json("{'_id':'r3d','primaryCategoryProgrammaticName':'RACK','specificProperties':{'rack':{'totalUnits':10}}}"));
        devices.create(json("{'_id':'s3b','primaryCategoryProgrammaticName':'SERVER','specificProperties':{'server':{'rackId':'r3c','unitHeight':2}}}"));
        // Moving s3b frees its 2 units in r3c (back to 10) and takes them in r3d (10 - 2 = 8).
        devices.patchUpdate("s3b", json("{'specificProperties':{'server':{'rackId':'r3d'}}}"));
        assertEquals(10, availableUnits("r3c"));
        assertEquals(8, availableUnits("r3d"));
        // A null rackId detaches the server from any rack, so r3d gets its 2 units back and
        // returns to 10.
        devices.patchUpdate("s3b", json("{'specificProperties':{'server':{'rackId':null}}}"));
        assertEquals(10, availableUnits("r3d"));
    }

    /** Deleting a device submits a job for each cleanupdevice command, with the recursive flag. */
    @Test
    void deleteSubmitsCleanupJobs() throws Exception {
        // Jobs are submitted per cleanupdevice command, so one such command is registered first.
        host.service("commands").create(json("{'name':'taf-plugin-alarm.cleanupdevice','programmaticName':'taf-plugin-alarm.cleanupdevice'}"));
        devices.create(json("{'_id':'d4'}"));
        // Going through Runner lets recursive=true travel as a query parameter; it is expected to
        // reach the job as parameterData.recursiveDelete.
        new Runner(host).run("delete devices d4 ?recursive=true");
        // Jobs are matched by the deviceId in their parameter data; one registered command should
        // give exactly one job.
        List<JsonNode> jobs = host.service("jobs").find(null, Filter.create("{'parameterData.deviceId': 'd4'}"));
        assertEquals(1, jobs.size());
        assertEquals("taf-plugin-alarm.cleanupdevice", jobs.get(0).path("commandProgrammaticName").asText());
        assertTrue(jobs.get(0).at("/parameterData/recursiveDelete").asBoolean());
    }

    /** Initialization seeds the category-to-extension table. */
    @Test
    void initializationSeedsCategoryExtensions() {
        DomainService categoryexts = host.get("categoryexts");
        // This count holds only while other tests leave the table as seeded, which is why the RACK
        // row removed elsewhere is put back.
        assertEquals(29, categoryexts.count(null));
        assertEquals("breaker", categoryexts.find(null, Filter.create("{categoryName: 'CIRCUIT_BREAKER'}")).get(0)
                .path("extensionName").asText());
    }

    /** Shutdown and cancel submit the shutdown-manager jobs; no alarm name or no shutdownprofiles is refused. */
    @Test
    void shutdownAndCancelSubmitJobs() throws Exception {
        JsonNode shutdown = json("{'alarmProgrammaticName':'a6','alarmId':'al6'}");
        // Order matters: before any shutdownprofiles record exists, even a valid body is refused
        // with missing.service.
        assertRefused("taf-device-plugin.error.missing.service", () -> devices.executeAction("d6", "shutdown", shutdown));
        host.service("shutdownprofiles").create(json("{'name':'default'}"));
        assertRefused("taf-device-plugin.error.missing.alarmprogrammaticname.info",
                () -> devices.executeAction("d6", "shutdown", json("{'alarmId':'al6'}")));

        JsonNode job = devices.executeAction("d6", "shutdown", shutdown);
        assertEquals("taf-plugin-shutdown-mgr.shutdown", job.path("commandProgrammaticName").asText());
        // toString compares raw text, so key order counts: the path's deviceId comes first, then
        // the body fields in the order sent.
        assertEquals("{\"deviceId\":\"d6\",\"alarmProgrammaticName\":\"a6\",\"alarmId\":\"al6\"}", job.path("parameterData").toString());
        assertTrue(host.service("jobs").exists(job.path("_id").asText()));
        // Cancelling needs only the alarm name and submits the cancelShutdown command instead.
        JsonNode cancel = devices.executeAction("d6", "cancelshutdown", json("{'alarmProgrammaticName':'a6'}"));
        assertEquals("taf-plugin-shutdown-mgr.cancelShutdown", cancel.path("commandProgrammaticName").asText());
    }

    /** A device's datapoints grouped by category, and those of one category. */
    @Test
    void datapointsWithAndWithoutCategory() throws Exception {
        // The monitored object ties device d7 to correlation id c7 and definition temp7 in
        // category cat_input; the datapoint is found by cid and the definition by
        // programmaticName.
        host.service("monitoredobjects").create(json("{'objectId':'d7','objectClassificationProgrammaticName':'asset',"
                + "'distributionStatus':'Distributed','components':[{'componentIdentifier':'Base','datapointCollectionRules':"
                + "[{'datapointCorrelationId':'c7','datapointDefinition':{'programmaticName':'temp7','datapointCategoryProgrammaticNames':['cat_input']}}]}]}"));
        host.service("datapointdefinitions").create(json("{'programmaticName':'temp7','unit':'C'}"));
        host.service("datapoints").create(json("{'cid':'c7','value':21}"));

        // With no body the result nests entries under groups by category; with dataPointCategory
        // it returns that category at the top level, each entry holding definition and datapoints.
        JsonNode all = devices.executeAction("d7", "datapoints", null);
        assertEquals(21, all.at("/groups/0/cat_input/0/datapoints/0/value").asInt());
        JsonNode one = devices.executeAction("d7", "datapoints", json("{'dataPointCategory':'cat_input'}"));
        assertEquals("C", one.at("/cat_input/0/definition/unit").asText());
        assertEquals(21, one.at("/cat_input/0/datapoints/0/value").asInt());
    }

    /** Alarm types for a device and for device categories, with a severity filter. */
    @Test
    void alarmTypesForDeviceAndCategories() throws Exception {
        // The chain runs from device product tag T8 to mapping event e8, and on to alarm type a8,
        // whose transition rule names e8.
        devices.create(json("{'_id':'d8','primaryCategoryProgrammaticName':'UPS','specificProperties':{'ups':{}},'product':{'typeIdentifierTag':'T8'}}"));
        host.service("productmonitoringmappings").create(json("{'typeIdentifierTag':'T8','eventprogrammaticnames':['e8']}"));
        host.service("productmonitoringmappings").create(json("{'typeIdentifierTag':'T0','eventprogrammaticnames':['e8','x']}"));
        host.service("alarmtypes").create(json("{'programmaticName':'a8','transitionRules':[{'eventTypeProgrammaticName':'e8'}],"
                + "'effectiveSeverityProgrammaticName':'MINOR'}"));

        JsonNode forDevice = devices.executeAction("d8", "alarmtypes", json("{}"));
        assertEquals("a8", forDevice.at("/0/programmaticName").asText());
        assertEquals("[\"UPS\"]", forDevice.at("/0/deviceCategories").toString());
        // a8 is MINOR, so a filter that allows only CRITICAL leaves an empty array.
        assertEquals(0, devices.executeAction("d8", "alarmtypes", json("{'effectiveSeverityProgrammaticName':['CRITICAL']}")).size());
        // The form without a device id selects by primary category; asking for UPS gives the same
        // list as asking for d8.
        assertEquals(forDevice, devices.executeAction("alarmtypes", json("{'primaryCategoryProgrammaticName':['UPS']}")));
    }

    /** The template's sample is merged into the device (names kept, categories taken); other classifiers refused. */
    @Test
    void templateUpgradeMergesSample() throws Exception {
        // Expected merge: name stays mine; product keeps its own name but gains model M from the
        // sample; feeds takes the sample's 2; categories are taken whole from the sample, adding
        // RACK_UPS.
        devices.create(json("{'_id':'d9','name':'mine','primaryCategoryProgrammaticName':'UPS','specificProperties':{'ups':{'feeds':1}},'product':{'name':'own'}}"));
        host.service("resourcetemplates").create(json("{'_id':'t9','classifier':'ProductTemplate','commands':[{'commandType':'Sample','sampleCommand':"
                + "{'sample':{'name':'T','categories':['DEVICE','ASSET','UPS','RACK_UPS'],'specificProperties':{'ups':{'feeds':2}},'product':{'name':'P','model':'M'}}}}]}"));
        host.service("resourcetemplates").create(json("{'_id':'t9x','classifier':'Other'}"));

        JsonNode upgraded = devices.executeAction("d9", "templateupgrade", json("{'templateId':'t9'}"));
        assertEquals("mine", upgraded.path("name").asText());
        assertEquals("{\"name\":\"own\",\"model\":\"M\"}", upgraded.path("product").toString());
        assertEquals(2, upgraded.at("/specificProperties/ups/feeds").asInt());
        assertEquals("[\"DEVICE\",\"ASSET\",\"UPS\",\"RACK_UPS\"]", upgraded.path("categories").toString());
        // Only the ProductTemplate classifier is accepted; t9x with classifier Other is refused.
        assertRefused("taf-plugin-device.error.templateupgrade.template.unsupported",
                () -> devices.executeAction("d9", "templateupgrade", json("{'templateId':'t9x'}")));
    }

    /** Metrics view (values without a definition dropped) and named metrics on a device read. */
    @Test
    void metricsOnQuery() throws Exception {
        // Datapoint ids take the form deviceId::component::definition; only load has a definition
        // in the monitored object, so d10::Base::other is dropped and one value remains.
        devices.create(json("{'_id':'d10'}"));
        host.service("monitoredobjects").create(json("{'objectId':'d10','objectClassificationProgrammaticName':'asset','distributionStatus':'Distributed',"
                + "'components':[{'componentIdentifier':'Base','datapointCollectionRules':[{'datapointDefinition':{'programmaticName':'load','overrideDisplayName':'Load %'}}]}]}"));
        host.service("datapoints").create(json("{'_id':'d10::Base::load','cid':'d10::Base::load','value':7}"));
        host.service("datapoints").create(json("{'_id':'d10::Base::other','cid':'d10::Base::other','value':1}"));
        Runner runner = new Runner(host);

        // The metricsview projection gives values plus definitions, with overrideDisplayName shown
        // as displayName; metrics=load instead puts that one value under metrics.load.
        JsonNode view = runner.run("get devices d10 ?projection=metricsview");
        assertEquals(1, view.at("/metrics/datapoint_values").size());
        assertEquals("Load %", view.at("/metrics/datapoint_definitions/0/displayName").asText());
        JsonNode named = runner.run("get devices d10 ?metrics=load");
        assertEquals(7, named.at("/metrics/load/value").asInt());
        assertEquals("Load %", named.at("/metrics/load/displayName").asText());
    }
}
