/*
 * Sends SMS text over an SMPP transmitter session, opening a new session for each send and
 * stopping it afterwards. Connection settings come from an explicit SMSServer when one is passed.
 * Otherwise they come from the first smsgatewayconfiguration record, and if that collection is
 * missing or empty, from "taf.sms.*" entries in the Globals category of the registry.
 * buildConfiguration turns an SMSServer into a configured SmppSessionFactoryBean plus source
 * number and service type. send then splits long text into numbered parts and submits every part
 * to every recipient. Setup failures surface as SMS_CONFIGURATION_ERROR and send failures as
 * SMS_SENDER_FAILED.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.sms.support.SMSConfiguration;
import com.valtarex.taf.plugin.sms.support.SMSMessage;
import com.valtarex.taf.plugin.sms.support.SMSServer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.jsmpp.bean.Address;
import org.jsmpp.bean.BindType;
import org.jsmpp.bean.ESMClass;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.RawDataCoding;
import org.jsmpp.bean.RegisteredDelivery;
import org.jsmpp.bean.SMSCDeliveryReceipt;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.util.AbsoluteTimeFormatter;
import org.jsmpp.util.TimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.integration.smpp.session.ExtendedSmppSession;
import org.springframework.integration.smpp.session.SmppSessionFactoryBean;

public class SMSSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(SMSSender.class);

    private DomainServiceFactory domainServiceFactory;
    /**
     * Lazily resolved and cached by getRegistryDomainService; it stays null while the factory
     * cannot supply "registry".
     */
    private DomainService registryDomainService;
    /**
     * Lazily resolved and cached by getSmsConfigurationDomainService for the
     * "smsgatewayconfiguration" collection.
     */
    private DomainService smsConfigurationDomainService;

    public SMSSender(DomainServiceFactory domainServiceFactory) {
        Objects.requireNonNull(domainServiceFactory);
        this.domainServiceFactory = domainServiceFactory;
    }

    public void sendMessage(SMSMessage smsMessage) {
        sendMessage(smsMessage, null);
    }

    /**
     * buildConfiguration either returns a present Optional or throws, so ifPresent always runs
     * send, and a configuration problem reaches the caller as an exception rather than a skipped
     * message.
     */
    public void sendMessage(SMSMessage smsMessage, SMSServer smsServer) {
        Optional.ofNullable(smsServer)
                .map(s -> buildConfiguration(s))
                .orElseGet(() -> buildConfiguration())
                .ifPresent(smsConfiguration -> {
                    this.send(smsMessage, smsConfiguration);
                });
    }

    private void send(SMSMessage smsMessage, SMSConfiguration smsConfiguration) {

        // A null recipient list becomes an empty array; the session is still opened and closed,
        // but nothing is submitted.
        Address[] addresses = Optional.ofNullable(smsMessage.getTo())
                .orElseGet(ArrayList::new)
                .stream()
                .map(m -> new Address(TypeOfNumber.INTERNATIONAL, NumberingPlanIndicator.ISDN, m.getMobile()))
                .toArray(Address[]::new);

        ExtendedSmppSession smppSession = null;
        try {

            SMSConfiguration.ServiceType serviceType = smsConfiguration.getServiceType();
            String sourceNumber = smsConfiguration.getSourceNumber();

            // Each send gets its own session from the factory bean, and the finally block stops it
            // whether the submits succeed or fail.
            smppSession = smsConfiguration.getSessionFactoryBean().getObject();
            smppSession.start();


            TimeFormatter timeFormatter = new AbsoluteTimeFormatter();
            List<byte[]> messages;
            // Texts up to 155 characters go out as one message. Longer ones are wrapped at 146
            // characters, breaking words longer than that, and each line gets a "(i of n) "
            // prefix. For fewer than ten parts the prefix is 9 characters, so each part is at most
            // 155. For example, a 400-character text becomes three lines of at most 146 characters
            // each, sent as "(1 of 3) …", "(2 of 3) …" and "(3 of 3) …".
            if (StringUtils.length(smsMessage.getText()) > 155) {
                // wrap the text at word boundaries so that it can be sent as
                // several smaller messages
                String wrappedMessage = WordUtils.wrap(smsMessage.getText(), 146, "\n", true);
                // StringUtils.split treats adjacent newlines as one separator, so blank lines in
                // the text do not produce empty parts.
                String[] messageParts = StringUtils.split(wrappedMessage, "\n");

                int partCount = messageParts.length;
                // for big messages, the message has to start with the number of the message
                // example: (1 of 5)
                messages = IntStream.range(0, partCount)
                        .mapToObj(i -> String.join("", "(", String.valueOf(i + 1), " of ", String.valueOf(partCount), ") " , messageParts[i]))
                        .map(m -> m.getBytes(StandardCharsets.ISO_8859_1))
                        .collect(Collectors.toList());
            }
            else{
                // Text is encoded as ISO-8859-1, so characters outside that charset are replaced
                // when converted to bytes, both here and in the multi-part branch.
                messages = Stream.of(smsMessage.getText())
                        .map(m -> m.getBytes(StandardCharsets.ISO_8859_1))
                        .collect(Collectors.toList());
            }

            // Parts form the outer loop, so every recipient receives part 1 before any recipient
            // receives part 2.
            for(byte[] message : messages){
                for (Address address : addresses) {
                     // The first argument is the service type's string form. The absolute time
                     // produced by the formatter from the current system-zone time is passed as
                     // the scheduled delivery time. The data coding is raw 0, matching the
                     // ISO-8859-1 bytes.
                     smppSession.submitShortMessage(
                            serviceType.toString(),
                            TypeOfNumber.INTERNATIONAL,
                            NumberingPlanIndicator.ISDN,
                            sourceNumber,
                            TypeOfNumber.INTERNATIONAL,
                            NumberingPlanIndicator.ISDN,
                            address.getAddress(),
                            new ESMClass(),
                            (byte) 0,
                            (byte) 1,
                            timeFormatter.format(Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant())),
                            null,
                            new RegisteredDelivery(SMSCDeliveryReceipt.DEFAULT),
                            (byte) 0,
                            new RawDataCoding((byte) 0),
                            (byte) 0,
                            message,
                            new OptionalParameter[0]
                    );
                }
            }
            LOGGER.debug("SMS Message sent to  '{}' with message '{}' !", addresses, smsMessage.getText());
        } catch (Exception e) {
            throw new MtpRuntimeException(e, MtpCoreError.SMS_SENDER_FAILED.getHttpStatus(),
                    MtpCoreError.SMS_SENDER_FAILED.getProgrammaticErrorCode());

        } finally {
            if (smppSession != null) {
                smppSession.stop();
            }
        }
    }

    /**
     * The stored gateway record takes precedence. The registry is read only when the
     * "smsgatewayconfiguration" service is missing or has no records, and in that case missing
     * required registry keys throw.
     */
    private Optional<SMSConfiguration> buildConfiguration() {
        // we firstly read the configuration from smsgatewayconfiguration domain data (if exists)
        SMSServer smsServer = this.getSmsConfigurationDomainService()
                .flatMap(ds -> QueryResultHelper.findFirst(ds, null))
                .map(node -> toValueType(node, SMSServer.class))
                .orElseGet(this::getFromRegistry);

        return buildConfiguration(smsServer);
    }

    /**
     * host, port, systemId, password and sourceNumber are required, and each missing one throws
     * REGISTRY_SMS_CONFIGURATION_MISSING naming the key. ssl defaults to false, and systemtype and
     * servicetype are set only when present.
     */
    private SMSServer getFromRegistry() {
        SMSServer smsServer = new SMSServer();
        DomainService registryService = this.getRegistryDomainService()
                .orElseThrow(() ->
                        new MtpRuntimeException(null, MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getHttpStatus(),
                                MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH.getProgrammaticErrorCode(), "registry"));

        List<String> keys = Arrays.asList(
                "taf.sms.host",
                "taf.sms.port",
                "taf.sms.systemId",
                "taf.sms.password",
                "taf.sms.sourceNumber",
                "taf.sms.ssl",
                "taf.sms.systemtype",
                "taf.sms.servicetype"
        );

        Criteria[] keyCriteria = keys.stream().map(k -> Criteria.where("key").is(k)).toArray(Criteria[]::new);

        Criteria globalCriteria = Criteria.where("category").is("Globals");
        Criteria orCriteria = new Criteria().orOperator(keyCriteria);
        // The query matches registry entries in category "Globals" whose key is any of the listed
        // names.
        Criteria andCriteria = new Criteria().andOperator(globalCriteria, orCriteria);

        // Entries are keyed by their "key" field. Collectors.toMap throws IllegalStateException if
        // two Globals entries share a key.
        Map<String, JsonNode> smsRegistryEntries =
                QueryResultHelper.stream(registryService, Filter.create(andCriteria.getCriteriaObject().toString()))
                        .collect(Collectors.toMap(n -> n.path("key").asText(), n -> n));

        // An entry without "entryValue" maps to an empty Optional and fails the same way as a
        // missing key.
        String host = Optional.ofNullable(smsRegistryEntries.get("taf.sms.host"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .orElseThrow(() -> configurationException("taf.sms.host"));
        smsServer.setHost(host);
        // asInt yields 0 for text that is not numeric, so a malformed port passes this check and
        // only fails when the session connects.
        Integer port = Optional.ofNullable(smsRegistryEntries.get("taf.sms.port"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asInt())
                .orElseThrow(() -> configurationException("taf.sms.port"));
        smsServer.setPort(port);
        String systemId = Optional.ofNullable(smsRegistryEntries.get("taf.sms.systemId"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .orElseThrow(() -> configurationException("taf.sms.systemId"));
        smsServer.setSystemId(systemId);
        String password = Optional.ofNullable(smsRegistryEntries.get("taf.sms.password"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .orElseThrow(() -> configurationException("taf.sms.password"));
        smsServer.setPassword(password);
        String sourceNumber = Optional.ofNullable(smsRegistryEntries.get("taf.sms.sourceNumber"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .orElseThrow(() -> configurationException("taf.sms.sourceNumber"));
        smsServer.setSourceNumber(sourceNumber);
        // asBoolean is true only for a boolean true or the text "true"; any other value, or a
        // missing entry, gives false.
        boolean ssl = Optional.ofNullable(smsRegistryEntries.get("taf.sms.ssl"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asBoolean())
                .orElse(false);
        smsServer.setSsl(ssl);
        Optional.ofNullable(smsRegistryEntries.get("taf.sms.systemtype"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .ifPresent((systemType) -> {
                    smsServer.setSystemtype(systemType);
                });

        Optional.ofNullable(smsRegistryEntries.get("taf.sms.servicetype"))
                .map(node -> node.get("entryValue"))
                .map(n -> n.asText())
                .ifPresent((serviceType) -> {
                    smsServer.setServicetype(serviceType);
                });

        return smsServer;
    }

    /**
     * Builds a transmitter-only binding with international/ISDN addressing and reconnect disabled,
     * because each session is used for one send and then stopped. Any exception, including one
     * from afterPropertiesSet, is logged and rethrown as SMS_CONFIGURATION_ERROR.
     */
    private Optional<SMSConfiguration> buildConfiguration(SMSServer smsServer) {
        try {
            SmppSessionFactoryBean sessionFactoryBean = new SmppSessionFactoryBean();
            sessionFactoryBean.setHost(smsServer.getHost());
            sessionFactoryBean.setPassword(smsServer.getPassword());
            sessionFactoryBean.setBindType(BindType.BIND_TX);
            sessionFactoryBean.setPort(smsServer.getPort());
            sessionFactoryBean.setSystemId(smsServer.getSystemId());

            Optional.ofNullable(smsServer.getSystemtype())
                    .ifPresent((systemType) -> {
                        sessionFactoryBean.setSystemType(systemType);
                    });

            sessionFactoryBean.setAddrTon(TypeOfNumber.INTERNATIONAL);
            sessionFactoryBean.setSsl(smsServer.isSsl());
            sessionFactoryBean.setAddrNpi(NumberingPlanIndicator.ISDN);
            sessionFactoryBean.setReconnect(false);

            // the factory is created here rather than by Spring, so initialise it manually
            sessionFactoryBean.afterPropertiesSet();

            // get the service type or default to "CMT"
            SMSConfiguration.ServiceType serviceType = Optional.ofNullable(smsServer.getServicetype())
                    .flatMap(SMSConfiguration.ServiceType::fromValue)
                    .orElse(SMSConfiguration.ServiceType.CMT);

            // everything ok, return the object
            return Optional.of(new SMSConfiguration(sessionFactoryBean, smsServer.getSourceNumber(), serviceType));
        }
        catch (Exception e) {
            LOGGER.error("SMS Message could not be sent due to an SMS server configuration problem!", e);
            throw new MtpRuntimeException(e, MtpCoreError.SMS_CONFIGURATION_ERROR.getHttpStatus(),
                    MtpCoreError.SMS_CONFIGURATION_ERROR.getProgrammaticErrorCode());
        }
    }

    /**
     * Returns the exception rather than throwing it, so it can be passed to orElseThrow and only
     * logs when a key is actually missing.
     */
    private MtpRuntimeException configurationException(String entry) {
        LOGGER.error("SMS Gateway Registry Configuration missing entry {}", entry);
        return new MtpRuntimeException(null, MtpCoreError.REGISTRY_SMS_CONFIGURATION_MISSING.getHttpStatus(),
                MtpCoreError.REGISTRY_SMS_CONFIGURATION_MISSING.getProgrammaticErrorCode(), entry);
    }

    /**
     * JSON mapping failures become HTTP_INTERNAL_SERVER_ERROR.
     */
    private <T> T toValueType(JsonNode node, Class<T> clazz) {
        try {
            return JsonUtil.toValueType(node, clazz);
        } catch (JsonProcessingException e) {
            throw new MtpRuntimeException(null, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getHttpStatus(),
                    MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getProgrammaticErrorCode());
        }
    }

    /**
     * A null result from the factory is not cached, so the lookup is retried on the next call.
     */
    private Optional<DomainService> getRegistryDomainService() {

        Optional<DomainService> optional = Optional.ofNullable(this.registryDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(this.domainServiceFactory.get("registry"));
            this.registryDomainService = optional.isPresent() ? optional.get() : null;
        }

        return optional;
    }

    /**
     * A missing service makes buildConfiguration fall back to the registry rather than fail.
     */
    private Optional<DomainService> getSmsConfigurationDomainService() {

        Optional<DomainService> optional = Optional.ofNullable(this.smsConfigurationDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(this.domainServiceFactory.get("smsgatewayconfiguration"));
            this.smsConfigurationDomainService = optional.isPresent() ? optional.get() : null;
        }

        return optional;
    }
}
