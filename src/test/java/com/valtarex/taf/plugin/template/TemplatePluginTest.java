/*
 * Drives the template plug-in through one Host that loads the producttemplate, template and device
 * plug-ins once for the whole class and closes it after the last test. Each test reaches services
 * by path, builds request bodies from JSON text with json, and checks either the JSON a call
 * returns or, through refusedCode, the programmatic error code of the MtpRuntimeException a
 * refused call throws. Records stay in the shared host between tests, so a test must not assume
 * that a collection is empty, and a new test should pick ids that no other test uses.
 */
package com.valtarex.taf.plugin.template;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TemplatePluginTest {
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        // The tests reach templates, resourcetemplates, producttemplates, devices, jobs and
        // dictionaryterms through this host, so a plug-in that provides one of them must be named
        // here.
        host.load("producttemplate", "template", "device");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode json(String text) throws Exception {
        // Throws a checked exception on text that is not JSON, which is why the test methods
        // declare throws Exception.
        return JsonUtil.toJsonNode(text);
    }

    static String refusedCode(Executable call) {
        // Fails the test when the call returns normally or throws another type. The body passed in
        // must itself parse: a JSON error inside the lambda fails here as the wrong exception
        // type, not as a refusal.
        return assertThrows(MtpRuntimeException.class, call).getProgrammaticErrorCode();
    }

    /** A template FreeMarker cannot parse is refused on create and on update. */
    @Test
    void templateCheckedOnCreateAndUpdate() throws Exception {
        DomainService templates = host.get("templates");
        templates.create(json("{\"_id\":\"t1\",\"template\":\"Hi ${name}\"}"));
        templates.putUpdate("t1", json("{\"template\":\"Bye ${name}\"}"));
        // The body is valid JSON, but its template text "Hi ${name" never closes the
        // interpolation, so FreeMarker cannot parse it.
        assertEquals("taf.plugin.template.invalid", refusedCode(() -> templates.create(json("{\"template\":\"Hi ${name\"}"))));
        // "<#if>" is an if directive with no condition and no closing tag, so the update is
        // refused with the same code as the create.
        assertEquals("taf.plugin.template.invalid", refusedCode(() -> templates.putUpdate("t1", json("{\"template\":\"<#if>\"}"))));
    }

    /** The classifier must be a templateClassifier term; none (missing or null) is not checked. */
    @Test
    void classifierCheckedAgainstDictionary() throws Exception {
        // Only a term with classification templateClassifier makes a classifier valid; the later
        // "Unknown" has no such term.
        host.service("dictionaryterms").create(json("{\"programmaticName\":\"Known\",\"classification\":\"templateClassifier\"}"));
        DomainService resourceTemplates = host.get("resourcetemplates");
        resourceTemplates.create(json("{\"name\":\"c\",\"version\":\"1\",\"classifier\":\"Known\",\"commands\":[]}"));
        assertEquals("taf-plugin-template.error.service.validation.invalidClassifier", refusedCode(() ->
                resourceTemplates.create(json("{\"name\":\"c\",\"version\":\"2\",\"classifier\":\"Unknown\",\"commands\":[]}"))));
        // The create response carries the generated _id, which the update below then uses.
        String id = resourceTemplates.create(json("{\"name\":\"c\",\"version\":\"3\",\"classifier\":null,\"commands\":[]}")).path("_id").asText();
        resourceTemplates.putUpdate(id, json("{\"name\":\"c\",\"version\":\"4\",\"classifier\":null,\"commands\":[]}"));
    }

    /** A template is evaluated with the run's parameter data laid over its stored ones; a missing value is refused. */
    @Test
    void templateEvaluated() throws Exception {
        DomainService templates = host.get("templates");
        templates.create(json("{\"_id\":\"t3\",\"template\":\"Hello ${name}, ${count}!\",\"parameterData\":{\"name\":\"Ann\",\"count\":3}}"));
        // The run's name Bob and count 7 replace the stored Ann and 3, and the text comes back
        // wrapped in a response field.
        assertEquals("{\"response\":\"Hello Bob, 7!\"}",
                templates.executeAction("t3", "run", json("{\"parameterData\":{\"name\":\"Bob\",\"count\":7}}")).toString());
        templates.create(json("{\"_id\":\"t3x\",\"template\":\"Hello ${nobody}!\",\"parameterData\":{}}"));
        // No parameter data is stored and the run passes null, so ${nobody} has no value;
        // evaluation fails with the same code as a parse error.
        assertEquals("taf.plugin.template.invalid", refusedCode(() -> templates.executeAction("t3x", "run", null)));
    }

    /** Commands run in sequence on the previous result, with scripts, the loader and a context; a filter keeps selected elements. */
    @Test
    void resourceTemplateExecuted() throws Exception {
        // Because devices already holds a record, the created device is checked below by its
        // returned id.
        host.service("devices").create(json("{\"model\":\"old\"}"));
        DomainService resourceTemplates = host.get("resourcetemplates");
        // Commands run in order of their sequence field, not their position in the array: picked
        // (1) keeps only _id, model and serial, and then out (2) returns a clone of that request
        // through the JsonUtils class loaded from the context.
        resourceTemplates.create(json("""
                {"name":"tag","version":"1","commands":[
                 {"name":"out","sequence":2,"processor":"FreeMarker","preScript":"<#assign ju=context.get('loader').load('com.valtarex.taf.plugin.template.functions.JsonUtils')>${ju.clone(request)}"},
                 {"name":"picked","sequence":1,"commandType":"JsonCommand","jsonCommand":{"action":"FILTER","jpath":["_id","model","serial"]}}]}"""));
        // For input {"serial":"S-1"}: the sample gives {"model":"X1"}, and device merges it with
        // the input read from the context into {"model":"X1","serial":"S-1"}. created stores that
        // in devices, tagged filters it through tag, job passes created's _id to registerdevice,
        // and result returns tagged.
        resourceTemplates.create(json("""
                {"_id":"make","name":"make","version":"1","commands":[
                 {"name":"input","sequence":1},
                 {"name":"sample","sequence":2,"commandType":"Sample","sampleCommand":{"sample":{"model":"X1"}}},
                 {"name":"device","sequence":3,"commandType":"JsonCommand","jsonCommand":{"action":"MERGE"},"processor":"FreeMarker","preScript":"[${request}, ${context.get('input')}]"},
                 {"name":"created","sequence":4,"commandType":"DomainServiceCall","domainServiceCall":{"serviceName":"devices","action":"CREATE"}},
                 {"name":"tagged","sequence":5,"commandType":"ResourceTemplateCall","templateCall":{"templateName":"tag","templateVersion":"1"}},
                 {"name":"job","sequence":6,"commandType":"CommandCall","commandCall":{"commandProgramaticName":"registerdevice","runMode":"sync"},"processor":"JsonPath","preScript":"context.created._id"},
                 {"name":"result","sequence":7,"processor":"JsonPath","preScript":"context.tagged"}]}"""));

        JsonNode result = resourceTemplates.executeAction("make", "executetemplate", json("{\"serial\":\"S-1\"}"));
        String deviceId = result.path("_id").asText();
        // The fields follow the filter's jpath order: _id, model, serial.
        assertEquals("{\"_id\":\"" + deviceId + "\",\"model\":\"X1\",\"serial\":\"S-1\"}", result.toString());
        assertEquals("X1", host.get("devices").getById(deviceId, null).path("model").asText());
        // This takes the first job found, so it holds only while no earlier test has left another
        // job in the shared host.
        assertEquals(deviceId, host.get("jobs").find(null, null).get(0).path("parameterData").asText());
        assertEquals("taf-plugin-template.error.service.cannot-retrieve-template-id",
                refusedCode(() -> resourceTemplates.executeAction("nope", "executetemplate", null)));
        resourceTemplates.create(json("{\"_id\":\"pick\",\"name\":\"pick\",\"version\":\"1\",\"commands\":"
                + "[{\"commandType\":\"JsonCommand\",\"jsonCommand\":{\"action\":\"FILTER\",\"jpath\":[\"ports[1]\",\"tags[0]\"]}}]}"));
        // ports[1] keeps only the second port, as a one-element array, and tags[0] keeps only
        // "ups"; site matches no path and is dropped.
        assertEquals("{\"ports\":[{\"name\":\"p1\",\"speed\":10}],\"tags\":[\"ups\"]}", resourceTemplates.executeAction("pick", "executetemplate",
                json("{\"ports\":[{\"name\":\"p0\"},{\"name\":\"p1\",\"speed\":10}],\"tags\":[\"ups\",\"rack\"],\"site\":\"x\"}")).toString());
    }

    /** The product template's create-instance action runs the resource template of the same id through executetemplate. */
    @Test
    void productTemplateCreatesInstance() throws Exception {
        host.get("resourcetemplates").create(json("{\"_id\":\"ups\",\"name\":\"ups\",\"version\":\"1\",\"commands\":"
                + "[{\"commandType\":\"Sample\",\"sampleCommand\":{\"sample\":{\"model\":\"U1\"}}}]}"));
        // The product template's id, ups, selects the resource template of the same id, and the
        // result is that template's sample.
        assertEquals("{\"model\":\"U1\"}",
                host.get("producttemplates").executeAction("ups", "createinstance", json("{}")).toString());
    }

    /** The device template upgrade reads a product template stored through this plug-in. */
    @Test
    void deviceUpgradedFromStoredTemplate() throws Exception {
        // These are the categories named in the sample below; they are created without a
        // classification.
        for (String term : new String[]{"DEVICE", "ASSET", "UPS"}) {
            host.service("dictionaryterms").create(json("{\"programmaticName\":\"" + term + "\"}"));
        }
        // The classifier on ups2 must be a templateClassifier term, or the create is refused as in
        // classifierCheckedAgainstDictionary.
        host.service("dictionaryterms").create(json("{\"programmaticName\":\"ProductTemplate\",\"classification\":\"templateClassifier\"}"));
        host.get("resourcetemplates").create(json("{\"_id\":\"ups2\",\"name\":\"ups2\",\"version\":\"1\",\"classifier\":\"ProductTemplate\","
                + "\"commands\":[{\"commandType\":\"Sample\",\"sampleCommand\":{\"sample\":{\"categories\":[\"DEVICE\",\"ASSET\",\"UPS\"],\"product\":{\"model\":\"U2\"}}}}]}"));
        host.get("devices").create(json("{\"_id\":\"u1\",\"primaryCategoryProgrammaticName\":\"UPS\",\"specificProperties\":{\"ups\":{}}}"));
        // The upgrade reads ups2 by the given templateId, so product.model comes from the stored
        // sample, U2.
        assertEquals("U2", host.get("devices").executeAction("u1", "templateupgrade", json("{\"templateId\":\"ups2\"}"))
                .at("/product/model").asText());
    }
}
