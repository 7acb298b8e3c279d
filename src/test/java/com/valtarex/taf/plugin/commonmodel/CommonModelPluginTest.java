/*
 * Tests the common-model plug-in through one shared host loaded with it, plus a runner and a
 * buffer for what the host writes. The helpers let each test write JSON with single quotes, which
 * are turned into double quotes before running, so values in test text cannot contain a literal
 * single quote. Refusals are checked through the error code of the returned node, not through
 * exceptions. Data created by one test stays for the others, so each uses its own ids. Only
 * devicesAreAssets starts its own host, which loads several plug-ins together.
 */
package com.valtarex.taf.plugin.commonmodel;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Runner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.i18n.LocaleContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommonModelPluginTest {
    /**
     * Prefix shared by the plug-in's service error codes; tests append the specific key.
     */
    static final String ERROR = "taf-plugin-commonmodel.service.error.";
    static Host host;
    static Runner runner;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        host.load("commonmodel");
        runner = new Runner(host);
        // Output is captured only for the one test that resets the buffer and compares what it
        // receives.
        host.setOut(new PrintStream(out, true));
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode json(String text) {
        try {
            return JsonUtil.toJsonNode(text.replace('\'', '"'));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JsonNode run(String line) {
        // Swaps every single quote for a double quote, so commands can be written without
        // escaping.
        return runner.run(line.replace('\'', '"'));
    }

    static String code(JsonNode result) {
        // Gives empty text when the result has no error, so a mismatch shows up in the assertion
        // rather than as a null.
        return result.path("error").path("code").asText();
    }

    static String state(String assetId) {
        return host.service("assets").getById(assetId, null).path("monitoringConfiguration").path("monitoringState").asText();
    }

    static List<JsonNode> jobs(String assetId) {
        // Jobs are matched on the device id in their parameter data, with the filter text built
        // from the asset id.
        return host.service("jobs").find(null, Filter.create("{'parameterData.deviceId': '" + assetId + "'}"));
    }

    /** Devices are assets: with the plug-ins loaded together a device is read in assets, kept in an alarm rule and given its communication status. */
    @Test
    void devicesAreAssets() throws Exception {
        // A separate host loaded with the alarms, device, commonmodel and assetstatus plug-ins, so
        // they interact without touching the shared host; try-with-resources closes it.
        try (Host joined = new Host()) {
            joined.load("alarms", "device", "commonmodel", "assetstatus");
            // Output from this host is discarded.
            joined.setOut(new PrintStream(OutputStream.nullOutputStream()));
            Runner together = new Runner(joined);
            List<JsonNode> results = new ArrayList<>();
            // Results are read back by position: 1 is the asset read, 2 the stored alarm rule, 4
            // the device after comm-lost.
            for (String line : new String[]{"create devices {'_id':'D1','name':'UPS-1'}", "get assets D1",
                    "create alarmrules {'condition':{'resourceId':{'specific':['D1']}},'action':{'type':'email'}}",
                    "create events {'type':'t_evt_app_deviceCommLost','resourceId':'D1','data':{'data':{'_hierarchy':['Device']}}}",
                    "get devices D1"}) {
                results.add(together.run(line.replace('\'', '"')));
            }
            // A device created through devices is readable through assets, with hierarchy Asset,
            // Device.
            assertEquals("[\"Asset\",\"Device\"]", results.get(1).path("_hierarchy").toString());
            assertEquals("[\"D1\"]", results.get(2).at("/condition/resourceId/specific").toString());
            // The assetstatus plug-in's comm-lost handling reaches the device, since it is an
            // asset.
            assertEquals("NotCommunicating", results.get(4).at("/status/communicationStatusActual").asText());
        }
    }

    /** The licence check refuses; nothing is patched and no job is submitted. */
    @Test
    void enableMonitoringRefusedByLicence() {
        run("create assets {'_id':'e1','monitoringConfiguration':{'monitoringState':'Disabled'}}");
        // The licence check refuses enabling in this host, and the error code is the core licence
        // code.
        assertEquals("mtp.core.error.license-refused", code(run("action assets e1 enablemonitoring")));
        assertEquals("Disabled", state("e1"));
        // The refusal comes before any change: the state stays Disabled and no job exists for e1.
        assertEquals(0, jobs("e1").size());
    }

    /** The asset disabled and the monitoring plug-in's job completed on its monitored object; an unknown asset is refused,
     *  an asset already disabled is not refused and its job runs again. */
    @Test
    void disableMonitoring() {
        run("create assets {'_id':'d1','monitoringConfiguration':{'monitoringState':'Enabled'}}");
        run("create monitoredobjects {'_id':'m1','objectId':'d1'}");
        // Disabling patches the asset and runs a job that marks the monitored object whose
        // objectId is d1.
        run("action assets d1 disablemonitoring");
        assertEquals("Disabled", state("d1"));
        assertEquals("Completed", jobs("d1").get(0).path("state").asText());
        assertEquals("Disable", run("get monitoredobjects m1").path("monitoringState").asText());
        assertEquals(ERROR + "asset.not-found", code(run("action assets nope disablemonitoring")));
        // Disabling an already disabled asset returns its id instead of an error and runs a second
        // job, so two jobs exist.
        assertEquals("d1", run("action assets d1 disablemonitoring").path("id").asText());
        assertEquals(2, jobs("d1").size());
    }

    /** Matching devices are disabled, then enabling goes through the licence check, which refuses; a second run,
     *  with the device then disabled, reaches the licence check again. */
    @Test
    void reMonitorByFilter() {
        run("create assets {'_id':'r1','monitoringConfiguration':{'monitoringState':'Enabled'}}");
        run("create monitoredobjects {'objectId':'r1','objectName':'ups','dependencies':{'productMonitoringMappings':'prodR-1'}}");
        // Only prodR-1 matches the regular-expression filter prodR.*, so r9 is never touched.
        run("create monitoredobjects {'objectId':'r9','dependencies':{'productMonitoringMappings':'prodS-1'}}");
        // A missing filter is refused with a code that is the message text itself.
        assertEquals("filter parameter not provided.", code(run("collection-action assets remonitor {}")));
        assertEquals("mtp.core.error.license-refused", code(run("collection-action assets remonitor {'filter':'prodR.*'}")));
        assertEquals("Disabled", state("r1"));
        // r1 was disabled, with one job, before enabling was refused by the licence.
        assertEquals(1, jobs("r1").size());
        assertEquals("mtp.core.error.license-refused", code(run("collection-action assets remonitor {'filter':'prodR.*'}")));
        // The second run disables again and reaches the licence check again, adding one more job.
        assertEquals(2, jobs("r1").size());
        assertEquals(0, jobs("r9").size());
    }

    /** Duplicate addresses refused on create and update, also without a type; no agent identification, no check;
     *  monitoredobjects consulted once it is there. */
    @Test
    void assetAddressesAndMonitoredObjects() {
        run("create assets {'_id':'n1','agentIdentifications':[{'type':'IPv4','address':'10.1.0.1'}]}");
        assertEquals(ERROR + "asset.duplicate-address",
                code(run("create assets {'_id':'n2','agentIdentifications':[{'type':'IPv4','address':'10.1.0.1'}]}")));
        run("create assets {'_id':'n2','agentIdentifications':[{'type':'IPv4','address':'10.1.0.2'}]}");
        assertEquals(ERROR + "asset.duplicate-address",
                code(run("update assets n2 {'agentIdentifications':[{'type':'IPv4','address':'10.1.0.1'}]}")));
        // An empty identification list skips the address check.
        assertEquals("n3", run("create assets {'_id':'n3','agentIdentifications':[]}").path("_id").asText());
        assertEquals("n4", run("create assets {'_id':'n4','agentIdentifications':[{'address':'10.1.0.4'}]}").path("_id").asText());
        // An entry without a type is still checked by address, so reusing n4's address is refused.
        assertEquals(ERROR + "asset.duplicate-address", code(run("create assets {'_id':'n5','agentIdentifications':[{'address':'10.1.0.4'}]}")));
        // Once a monitored object exists for n1, asset updates consult the monitoredobjects
        // service.
        run("create monitoredobjects {'objectId':'n1'}");
        // Emptied so that only the two consultation lines from the next update remain to compare.
        out.reset();
        // Updating n1 with its own address is not a duplicate, and the other change is kept.
        assertEquals("kept", run("update assets n1 {'name':'kept','agentIdentifications':[{'type':'IPv4','address':'10.1.0.1'}]}")
                .path("name").asText());
        // The consultations happen in order: ischangeallowed first, then determineimpact, each
        // written as one line.
        assertEquals("{'monitoredobjects':'ischangeallowed','resourceId':'n1'}\n{'monitoredobjects':'determineimpact','resourceId':'n1'}\n",
                out.toString().replace('"', '\''));
    }

    /** Correlation types checked against the dictionary; relations dropped with the object. */
    @Test
    void baseObjectCorrelationsAndRelations() {
        // Only correlation types registered as dictionary terms are accepted; dependsOn is
        // registered, bogus is not.
        run("create dictionaryterms {'classification':'correlationType','programmaticName':'dependsOn'}");
        run("create assets {'_id':'b1','correlations':[{'correlationType':'dependsOn'}]}");
        assertEquals(ERROR + "invalid-correlation-type", code(run("create assets {'_id':'b2','correlations':[{'correlationType':'bogus'}]}")));
        run("create onetoonerelationships {'sourceId':'b1','targetId':'b1-target'}");
        run("delete assets b1");
        // Deleting b1 also removed the one-to-one relationship whose source was b1.
        assertEquals(0, host.service("onetoonerelationships").count(Filter.create("{sourceId: 'b1'}")));
    }

    /** Categories filled from _hierarchy, the primary category too when absent or null; unknown categories and primary category refused. */
    @Test
    void containerCategories() {
        run("create dictionaryterms {'classification':'containerCategory','programmaticName':'CONTAINER'}");
        run("create dictionaryterms {'classification':'containerCategory','programmaticName':'RACK_UNIT'}");
        // Left without its closing brace so each case appends fields and closes it.
        String rack = "create containers {'_type':'RackUnit','_hierarchy':['BaseObject','Container','RackUnit']";
        JsonNode created = run(rack + "}");
        // Hierarchy BaseObject, Container, RackUnit yields categories CONTAINER and RACK_UNIT; the
        // primary category is RACK_UNIT.
        assertEquals("[\"CONTAINER\",\"RACK_UNIT\"]", created.path("categories").toString());
        assertEquals("RACK_UNIT", created.path("primaryCategoryProgrammaticName").asText());
        // An explicit null primary category is filled in the same way as an absent one.
        assertEquals("RACK_UNIT", run(rack + ",'primaryCategoryProgrammaticName':null}").path("primaryCategoryProgrammaticName").asText());
        // SHELF has no dictionary term, so it is refused both as a category and as the primary
        // category.
        assertEquals(ERROR + "invalid-categories", code(run(rack + ",'categories':['CONTAINER','SHELF']}")));
        assertEquals(ERROR + "invalid-primary-category", code(run(rack + ",'primaryCategoryProgrammaticName':'SHELF'}")));
    }

    /** Display name composed; last name first with no spaces in a Chinese locale. */
    @Test
    void contactDisplayName() {
        assertEquals("John Smith - Acme", run("create contacts {'firstname':'John','lastname':'Smith','organizationname':'Acme'}")
                .path("displayname").asText());
        // In the China locale the name is last name then first name with no space, followed by "-
        // Acme".
        LocaleContextHolder.setLocale(Locale.CHINA);
        try {
            assertEquals("WangWei- Acme", run("create contacts {'firstname':'Wei','lastname':'Wang','organizationname':'Acme'}")
                    .path("displayname").asText());
        } finally {
            // The locale is reset even on failure, so later tests run with the default.
            LocaleContextHolder.resetLocaleContext();
        }
    }

    /** One-to-one and one-to-many enforced, ancestor chains kept, loops and second parents refused, context stamped. */
    @Test
    void relationships() {
        // The context is stamped with the relationship kind.
        assertEquals("OneToOneRelationship", run("create onetoonerelationships {'sourceId':'s1','targetId':'t1'}").path("context").asText());
        // s1 already has a target, so a second one breaks one-to-one.
        assertEquals(ERROR + "one-to-one-relationship-constraint-violated",
                code(run("create onetoonerelationships {'sourceId':'s1','targetId':'t2'}")));
        run("create onetomanyrelationships {'sourceId':'p','targetId':'c1'}");
        run("create onetomanyrelationships {'sourceId':'p','targetId':'c2'}");
        // c1 already has parent p, so a second parent q is refused.
        assertEquals(ERROR + "one-to-many-relationship-constraint-violated",
                code(run("create onetomanyrelationships {'sourceId':'q','targetId':'c1'}")));
        String link = "create hierarchyrelationships {";
        run(link + "'_id':'AB','sourceId':'A','targetId':'B'}");
        run(link + "'_id':'BC','sourceId':'B','targetId':'C'}");
        // C to A would close the chain A, B, C into a loop.
        assertEquals(ERROR + "hierarchy-relationship-no-loop", code(run(link + "'sourceId':'C','targetId':'A'}")));
        // B already has parent A, and hierarchies allow one parent.
        assertEquals(ERROR + "one-to-many-relationship-constraint-violated", code(run(link + "'sourceId':'Z','targetId':'B'}")));
        run(link + "'_id':'XA','sourceId':'X','targetId':'A'}");
        // With X above A, BC's chain runs from the root down to its own source: X, A, B.
        assertEquals("[\"X\",\"A\",\"B\"]", run("get hierarchyrelationships BC").path("parentIds").toString());
        run("delete hierarchyrelationships XA");
        // Deleting XA recomputes the chains below it, so BC's chain drops X.
        assertEquals("[\"A\",\"B\"]", run("get hierarchyrelationships BC").path("parentIds").toString());
    }

    /** A named hierarchy keeps its chains and refuses loops within its name only. */
    @Test
    void namedHierarchies() {
        String link = "create namedhierarchyrelationships {'hierarchyNameId':";
        // For named hierarchies the context is the hierarchy name.
        assertEquals("site-tree", run(link + "'site-tree','sourceId':'NA','targetId':'NB'}").path("context").asText());
        assertEquals("[\"NA\",\"NB\"]", run(link + "'site-tree','sourceId':'NB','targetId':'NC'}").path("parentIds").toString());
        assertEquals(ERROR + "hierarchy-relationship-no-loop", code(run(link + "'site-tree','sourceId':'NC','targetId':'NA'}")));
        // NB to NA is allowed in power-tree even though NA to NB exists in site-tree, because
        // loops are checked only within one name; the chain is just NB.
        assertEquals("[\"NB\"]", run(link + "'power-tree','sourceId':'NB','targetId':'NA'}").path("parentIds").toString());
    }
}
