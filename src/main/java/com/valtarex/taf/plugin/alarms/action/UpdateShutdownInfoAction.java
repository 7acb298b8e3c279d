/*
 * Runs a custom action that adds shutdown details for a list of devices to one alarm. It first
 * looks up metadata definitions whose id matches the shutdown schema pattern, and throws a
 * business exception when none is found. It then reads the alarm id and the "parameter" array,
 * checks that each element has four non-null fields, and returns the result of
 * AlarmService.addShutdownInfo. The whole array is validated before the service is called, so one
 * bad element stops the call.
 */
package com.valtarex.taf.plugin.alarms.action;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.valtarex.taf.plugin.alarms.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.util.Assert;

public class UpdateShutdownInfoAction implements OnExecuteCustomAction {

	@Autowired
	DomainServiceFactory serviceFactory;

	@Autowired
	AlarmService alarmService;

	/**
	 * Built once in the static block below and shared by all calls; the query is a regex on id, so
	 * any id containing that text matches.
	 */
	private static final Filter SCHEMA_AVAILABLE_FILTER = new Filter();

	static {
		SCHEMA_AVAILABLE_FILTER
				.setQuery("{\"id\": { $regex: 'shutdown-mgr-alarm-schema-v1' } }");
	}

	private final static Logger LOGGER = LoggerFactory
			.getLogger(UpdateShutdownInfoAction.class);

	@Override
	public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
		Assert.notNull(dataIn);
		DomainService metadataDefinitions = serviceFactory
				.get("metadatadefinitions");
		// A page of at most two is enough because the code only checks whether any schema exists.
		Page<JsonNode> schemas = metadataDefinitions.getPage(new PageRequest(0, 2),
				SCHEMA_AVAILABLE_FILTER);
		if (schemas.getNumberOfElements() == 0) {
			LOGGER.info("Shutdown Manager not installed");
			throw new PluginMtpBusinessLogicException(
					MessageUtil.errorAlarmShutdownNotInstalled());
		}
		// path never returns null, so an absent id does not fail here.
		String alarmId = dataIn.path("id").asText();
		LOGGER.info("alarmId: {}", alarmId);
		JsonNode paramNode = dataIn.get("parameter");
		// A missing or non-array parameter is rejected as a missing required property.
		if (paramNode != null && paramNode.isArray()) {
			validateNodes((ArrayNode) paramNode);
			return alarmService.addShutdownInfo(alarmId, (ArrayNode) paramNode);
		} else {
			LOGGER.info("Expecting an arraynode of device updates");
			throw new PluginMtpBusinessLogicException(
					MessageUtil.errorAlarmShutdownRequiredProperty("parameter"));
		}
	}

	private void validateNodes(ArrayNode nodes) {
		// Elements are checked in array order and fields in the order listed, so the first gap
		// found decides which field the error names.
		for (JsonNode node : nodes) {
			validateField(node, "deviceId");
			validateField(node, "deviceName");
			validateField(node, "timeSent");
			validateField(node, "shutdownState");
		}
	}

	private void validateField(JsonNode node, String field) {
		// hasNonNull is false both for an absent field and for an explicit JSON null.
		if (!node.hasNonNull(field)) {
			LOGGER.error("missing required field in one of the devices: {}",
					field);
			throw new PluginMtpBusinessLogicException(
					MessageUtil.errorAlarmShutdownRequiredProperty(field));
		}
	}
}
