/*
 * Bridges platform hooks to SMSSender. After a record is created in the collection this handler is
 * attached to, the record is mapped to an SMSMessage and sent with the stored gateway settings. A
 * collection action instead reads "parameter.message" and an optional "parameter.configuration",
 * validates each against its schema, maps them to SMSMessage and SMSServer, and sends with the
 * given server, or with the stored settings when none is given. Validation always happens before
 * mapping and sending.
 */
package com.valtarex.taf.plugin.sms.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.taf.plugin.sms.support.SMSMessage;
import com.valtarex.taf.plugin.sms.support.SMSServer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSSenderHandler implements OnAfterCreate, OnExecuteCollectionAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SMSSenderHandler.class);
    private static final String SMS_MESSAGE_SCHEMA_URL = "http://valtarex.com/schemas/sms-definition-schema-v1";
    private static final String SMS_GATEWAY_CONFIGURATION_SCHEMA_URL =
            "http://valtarex.com/schemas/sms/sms-gateway-configuration-definition-schema-v1";
    private SMSSender smsSender;
    private SchemaValidator validator;

    public SMSSenderHandler(SMSSender smsSender, SchemaValidator validator) {
        Objects.requireNonNull(smsSender);
        Objects.requireNonNull(validator);
        this.smsSender = smsSender;
        this.validator = validator;
    }

    /**
     * A record that cannot be mapped to SMSMessage is only logged, and the create still succeeds.
     * Errors from sending are not caught here and propagate to the caller. The input is returned
     * unchanged.
     */
    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        LOGGER.debug("SMSSenderHandler.onAfterCreate called.");

        try {
            smsSender.sendMessage(JsonUtil.toValueType(dataIn, SMSMessage.class));
        } catch (JsonProcessingException e) {
            LOGGER.error("Error in processing SMS message.", e);
        }

        return dataIn;
    }

    @Override
    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
        // A null input or a missing "parameter" field is reported with the EMAIL_MISSING_PARAMETER
        // error code.
        JsonNode parameter = Optional.ofNullable(dataIn)
                .map(data -> data.get("parameter"))
                .orElseThrow(() -> new MtpRuntimeException(null, MtpCoreError.EMAIL_MISSING_PARAMETER.getHttpStatus(),
                        MtpCoreError.EMAIL_MISSING_PARAMETER.getProgrammaticErrorCode()));

        JsonNode messageNode = Optional.ofNullable(parameter.get("message"))
                .orElseThrow(() -> new MtpRuntimeException(null, MtpCoreError.SMS_MISSING_MESSAGE.getHttpStatus(),
                        MtpCoreError.SMS_MISSING_MESSAGE.getProgrammaticErrorCode()));

        // Validation runs before conversion, so a schema violation stops the action before any
        // session is opened.
        validator.validateJson(SMS_MESSAGE_SCHEMA_URL, messageNode, SchemaValidator.ValidationLevel.POST_IN_MEMORY);

        // The configuration is validated only when present. When it is absent, smsServer stays
        // null and SMSSender reads the stored gateway record or the registry.
        Optional<JsonNode> optionalServerNode = Optional.ofNullable(parameter.get("configuration"));

        optionalServerNode.ifPresent(serverNode -> validator.validateJson(SMS_GATEWAY_CONFIGURATION_SCHEMA_URL, serverNode,
                SchemaValidator.ValidationLevel.POST_IN_MEMORY));

        SMSMessage smsMessage = toValueType(messageNode, SMSMessage.class);
        SMSServer smsServer = optionalServerNode
                .map(serverNode -> toValueType(serverNode, SMSServer.class))
                .orElse(null);

        smsSender.sendMessage(smsMessage, smsServer);

        // The action returns no body; success means the SMS submits did not throw.
        return null;
    }

    /**
     * Mapping failures become HTTP_INTERNAL_SERVER_ERROR; schema validation has already run, so
     * this covers mismatches between schema and class.
     */
    private <T> T toValueType(JsonNode node, Class<T> clazz) {
        try {
            return JsonUtil.toValueType(node, clazz);
        } catch (JsonProcessingException e) {
            throw new MtpRuntimeException(null, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getHttpStatus(),
                    MtpCoreError.HTTP_INTERNAL_SERVER_ERROR.getProgrammaticErrorCode());
        }
    }
}
