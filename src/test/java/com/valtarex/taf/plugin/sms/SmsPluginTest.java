/*
 * Tests the SMS plug-in against a local Smsc simulator that records each request it receives as a
 * text line. start opens the simulator, builds the gateway JSON around the simulator's port, loads
 * the plug-in and stores that configuration with id gw. clearSmsc empties the recorded lines
 * before each test, so submits() sees only that test's traffic. Tests create messages or call the
 * send action, then compare the submit_sm lines, each cut to begin at serviceType=.
 */
package com.valtarex.taf.plugin.sms;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.Host;
import com.valtarex.mtp.host.Smsc;
import com.valtarex.taf.plugin.sms.handlers.ProviderRegistrationHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SmsPluginTest {
    static Host host;
    static Smsc smsc;
    /**
     * Shared gateway JSON; tests make their variants by string replace, so its exact text matters.
     */
    static String gateway;

    @BeforeAll
    static void start() throws Exception {
        smsc = new Smsc(0, System.out);
        gateway = "{\"_id\":\"gw\",\"host\":\"127.0.0.1\",\"port\":" + smsc.getPort()
                + ",\"systemId\":\"acme\",\"password\":\"pw\",\"sourceNumber\":\"+100\"}";
        host = new Host();
        host.load("sms");
        host.get("smsgatewayconfiguration").create(json(gateway));
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        smsc.close();
    }

    @BeforeEach
    void clearSmsc() {
        smsc.lines().clear();
    }

    static JsonNode json(String text) throws Exception {
        return JsonUtil.toJsonNode(text);
    }

    static List<String> submits() {
        // Keeps only the submit_sm lines and drops everything before serviceType=, so expected
        // strings start there.
        return smsc.lines().stream().filter(l -> l.contains("submit_sm")).map(l -> l.substring(l.indexOf("serviceType="))).toList();
    }

    /** One provider entry however often the plug-in starts; none after it stops. */
    @Test
    void providerEntryWhileRunning() {
        DomainService providers = host.get("smsproviders");
        ProviderRegistrationHandler lifecycle = host.plugin("sms").getBean(ProviderRegistrationHandler.class);
        // The plug-in already started when it was loaded; starting it again must still leave
        // exactly one enabled entry pointing at gatewaysmsmessages.
        lifecycle.onPluginStart(null);
        assertEquals(1, providers.count(Filter.create("{servicePath: 'gatewaysmsmessages', enabled: true}")));
        lifecycle.onPluginStop(null);
        assertEquals(0, providers.count(null));
        // Started again so the provider entry exists for the tests that follow.
        lifecycle.onPluginStart(null);
    }

    /** A second gateway configuration is refused. */
    @Test
    void secondConfigurationRefused() {
        MtpRuntimeException e = assertThrows(MtpRuntimeException.class,
                () -> host.get("smsgatewayconfiguration").create(json(gateway.replace("\"gw\"", "\"gw2\""))));
        // A second configuration is refused with HTTP status 405.
        assertEquals(405, e.getHttpStatus().value());
    }

    /** A created message goes to every recipient, a long text in "(i of n)" parts, part by part; accents kept. */
    @Test
    void messageRecordSent() throws Exception {
        // word repeated 40 times and trimmed is 40 * 5 - 1 = 199 characters, which needs 2 parts.
        // Two recipients make 4 submits, sent part by part, so both get part 1 before either gets
        // part 2.
        String text = "word ".repeat(40).trim();
        host.get("smsmessages").create(json("{\"to\":[{\"mobile\":\"+1\"},{\"mobile\":\"+2\"}],\"text\":\"" + text + "\"}"));
        List<String> submits = submits();
        assertEquals(4, submits.size());
        // The first 50 characters span the header, the (i of n) prefix and the first word.
        assertEquals("serviceType=CMT from=+100 to=+1 text=(1 of 2) word", submits.get(0).substring(0, 50));
        assertEquals("serviceType=CMT from=+100 to=+2 text=(1 of 2) word", submits.get(1).substring(0, 50));
        assertEquals("serviceType=CMT from=+100 to=+1 text=(2 of 2) word", submits.get(2).substring(0, 50));
        smsc.lines().clear();
        // The accented characters must arrive unchanged in the submit line.
        host.get("smsmessages").create(json("{\"to\":[{\"mobile\":\"+5\"}],\"text\":\"Température élevée\"}"));
        assertEquals(List.of("serviceType=CMT from=+100 to=+5 text=Température élevée"), submits());
    }

    /** The send action with a one-off gateway; a request without message is refused. */
    @Test
    void sendActionWithOneOffGateway() throws Exception {
        DomainService messages = host.get("gatewaysmsmessages");
        // The configuration in the request is used for this send only: systemId oneoff, plus
        // servicetype WAP and systemtype x, which show up in the bind and submit lines.
        messages.executeAction("send", json("{\"message\":{\"to\":[{\"mobile\":\"+3\"}],\"text\":\"hi\"},\"configuration\":"
                + gateway.replace("acme", "oneoff").replace("}", ",\"servicetype\":\"WAP\",\"systemtype\":\"x\"}") + "}"));
        // The whole line list is compared, so this send must produce exactly one bind and one
        // submit.
        assertEquals(List.of("SMSC BIND_TX systemId=oneoff systemType=x", "SMSC submit_sm serviceType=WAP from=+100 to=+3 text=hi"),
                smsc.lines());
        MtpRuntimeException e = assertThrows(MtpRuntimeException.class, () -> messages.executeAction("send", json("{\"text\":\"hi\"}")));
        assertEquals(MtpCoreError.SMS_MISSING_MESSAGE.getProgrammaticErrorCode(), e.getProgrammaticErrorCode());
    }

    /** With no stored gateway the registry's taf.sms.* keys are used; a missing one is refused. */
    @Test
    void registryGateway() throws Exception {
        DomainService registry = host.get("registry");
        // With gw deleted the registry is the only source of gateway settings; finally recreates
        // gw for later tests.
        host.get("smsgatewayconfiguration").delete("gw");
        try {
            // sourceNumber is left out at first, so the first send below is refused.
            String[][] entries = {{"host", "\"127.0.0.1\""}, {"port", String.valueOf(smsc.getPort())}, {"systemId", "\"reg\""},
                    {"password", "\"pw\""}};
            for (String[] entry : entries) {
                registry.create(json("{\"category\":\"Globals\",\"key\":\"taf.sms." + entry[0] + "\",\"entryValue\":" + entry[1] + "}"));
            }
            JsonNode send = json("{\"message\":{\"to\":[{\"mobile\":\"+4\"}],\"text\":\"hi\"}}");
            MtpRuntimeException e = assertThrows(MtpRuntimeException.class, () -> host.get("gatewaysmsmessages").executeAction("send", send));
            assertEquals(MtpCoreError.REGISTRY_SMS_CONFIGURATION_MISSING.getProgrammaticErrorCode(), e.getProgrammaticErrorCode());
            registry.create(json("{\"category\":\"Globals\",\"key\":\"taf.sms.sourceNumber\",\"entryValue\":\"+400\"}"));
            host.get("gatewaysmsmessages").executeAction("send", send);
            // from=+400 shows the source number was read from the registry.
            assertEquals(List.of("serviceType=CMT from=+400 to=+4 text=hi"), submits());
        } finally {
            host.get("smsgatewayconfiguration").create(json(gateway));
        }
    }
}
