/*
 * Tests the product template plug-in on a shared Host that loads only producttemplate, so no
 * resourcetemplates service is present for the last test. Records are created and updated through
 * the producttemplates service, and the tests check the derived typeIdentifierTag and the error
 * codes of MtpRuntimeException.
 */
package com.valtarex.taf.plugin.producttemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ProductTemplatePluginTest {
    static Host host;
    static DomainService templates;

    @BeforeAll
    static void start() throws Exception {
        host = new Host();
        host.load("producttemplate");
        templates = host.get("producttemplates");
    }

    @AfterAll
    static void stop() {
        host.close();
    }

    static JsonNode json(String text) throws Exception {
        // Text is parsed as written, with no quote swapping, so inputs use escaped double quotes.
        return JsonUtil.toJsonNode(text);
    }

    /** Required fields checked, the type tag derived. */
    @Test
    void createChecksFieldsAndDerivesTag() throws Exception {
        JsonNode created = templates.create(json("{\"name\":\"t1\",\"version\":\"1\",\"product\":"
                + "{\"manufacturer\":\"Acme\",\"model\":\"X 1/2\",\"modelQualifier\":\"b\",\"classification\":\"ups\"}}"));
        // The tag is manufacturer, model and qualifier joined and uppercased, with the space
        // dropped and the slash turned into $.
        assertEquals("ACMEX$1$2B", created.path("product").path("typeIdentifierTag").asText());

        MtpRuntimeException refused = assertThrows(MtpRuntimeException.class, () -> templates.create(
                json("{\"name\":\"t2\",\"version\":\"1\",\"product\":{\"manufacturer\":\"Acme\",\"classification\":\"ups\"}}")));
        assertEquals("taf-plugin-producttemplate.error.missing.requred.field", refused.getProgrammaticErrorCode());
        // The missing field is reported by its dotted path as the first localization parameter.
        assertEquals("product.model", refused.getLocalizationParameters()[0]);
    }

    /** The stored identity fields are kept on update; an unknown id is refused by the handler. */
    @Test
    void updateKeepsIdentity() throws Exception {
        String id = templates.create(json("{\"name\":\"t3\",\"version\":\"1\",\"product\":"
                + "{\"manufacturer\":\"Acme\",\"model\":\"M\",\"classification\":\"ups\"}}")).get("_id").asText();
        // The put changes version and product identity, yet version and manufacturer come back as
        // stored; the tag is still built from the stored manufacturer and model M.
        JsonNode updated = templates.putUpdate(id, json("{\"name\":\"renamed\",\"version\":\"2\",\"product\":"
                + "{\"manufacturer\":\"Other\",\"model\":\"N\",\"classification\":\"pdu\"}}"));
        assertEquals("renamed", updated.path("name").asText());
        assertEquals("1", updated.path("version").asText());
        assertEquals("Acme", updated.path("product").path("manufacturer").asText());
        assertEquals("ACMEM", updated.path("product").path("typeIdentifierTag").asText());

        MtpRuntimeException refused = assertThrows(MtpRuntimeException.class,
                () -> templates.putUpdate("nope", json("{\"name\":\"x\"}")));
        assertEquals("taf-plugin-producttemplate.error.service.record.not.found", refused.getProgrammaticErrorCode());
    }

    /** Without resourcetemplates the action is refused with its key. */
    @Test
    void createInstanceNeedsTemplateService() throws Exception {
        MtpRuntimeException refused = assertThrows(MtpRuntimeException.class,
                () -> templates.executeAction("t", "createinstance", json("{\"a\":1}")));
        assertEquals("taf-plugin-producttemplate.error.template.service.missing", refused.getProgrammaticErrorCode());
    }
}
