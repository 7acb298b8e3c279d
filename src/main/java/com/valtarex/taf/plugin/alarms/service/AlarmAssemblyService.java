/*
 * Fills the display fields of an alarm JSON node in place, with no return value. processSingleNode
 * reads the programmatic names and state from the node, takes descriptions from a matching
 * configuration instance or from the alarm type service, and takes severity, state and history
 * texts from i18n. For cleared alarms it adds a formatted duration under data.
 */
package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.taf.plugin.alarms.util.HandlerHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.StringUtils;

public class AlarmAssemblyService {
	private DomainServiceFactory factory;
	private TafI18n i18n;
	private AlarmTypeService alarmTypeService;

	public AlarmAssemblyService(DomainServiceFactory factory, TafI18n i18n, AlarmTypeService alarmTypeService) {
		this.factory = factory;
		this.i18n = i18n;
		this.alarmTypeService = alarmTypeService;
	}

	/**
	 * Fills the display fields of an alarm node: short and long description,
	 * severity and state display names, duration time of cleared alarms and the
	 * localized comments of the action history.
	 */
	public void processSingleNode(ObjectNode dataIn) {
		final String alarmTypeProgrammaticName = dataIn.path("alarmTypeProgrammaticName").asText();
		final String severityProgrammaticName = dataIn.path("alarmSeverityProgrammaticName").asText();
		final String alarmState = dataIn.path("alarmState").asText();
		// Descriptions are written only when a type name is present. If the alarm type lookup
		// returns null, both description fields keep whatever the node already held.
		if (StringUtils.isEmpty(alarmTypeProgrammaticName) == false) {
			boolean overrideDisplayName = dataIn.path("data").path("overrideDisplayName").asBoolean();
			// The configuration instance is looked up even when overrideDisplayName is false, but
			// it is only used when that flag is true and an instance was found.
			JsonNode configurationNode = getAlarmConfigurationInstance(dataIn);
			if (overrideDisplayName && configurationNode != null) {
				// if has configurationns instance, get the desc from configurationinstances table
				String displayName = configurationNode.path("displayName").asText();
				// An instance with no displayName falls back to its name in a Chinese environment
				// and to englishName otherwise. The same text fills both the short and the long
				// description.
				if (StringUtils.isEmpty(displayName)) {
					if (HandlerHelper.isChineseEnv()) {
						displayName = configurationNode.path("name").asText();
					} else {
						displayName = configurationNode.path("englishName").asText();
					}
				}
				dataIn.set("alarmTypeShortDescription", new TextNode(displayName));
				dataIn.set("alarmTypeLongDescription", new TextNode(displayName));
			} else {
				// if has no matched desc, get from alarmtype table
				JsonNode alarmType = alarmTypeService.getAlarmType(alarmTypeProgrammaticName);
				if (alarmType != null) {
					dataIn.set("alarmTypeShortDescription",
							new TextNode(alarmType.path("displayName").asText()));
					dataIn.set("alarmTypeLongDescription",
							new TextNode(alarmType.path("longDescription").asText()));
				}
			}
		}

		if (StringUtils.isEmpty(severityProgrammaticName) == false) {
			// severity displayName
			dataIn.set("alarmSeverityDisplayName",
					new TextNode(getEventSeverity(severityProgrammaticName)));
		}

		if (StringUtils.isEmpty(alarmState) == false) {
			// State matching is exact and case-sensitive. Any value other than these three strings
			// sets no alarmStateDisplayName.
			if (alarmState.equals("Active")) {
				// active alarm
				dataIn.put("alarmStateDisplayName", i18n.getString("taf-plugin-alarm.alarmState.active"));
			} else if (alarmState.equals("Cleared")) {
				// cleared alarm
				dataIn.put("alarmStateDisplayName", i18n.getString("taf-plugin-alarm.alarmState.cleared"));
				// Jackson's with returns the existing data object or creates and attaches an empty
				// one when it is missing.
				dataIn.with("data").put("durationTime", getAlarmDurationTime(dataIn));
			} else if (alarmState.equals("Supressed")) {
				// suppressed alarm
				dataIn.put("alarmStateDisplayName", i18n.getString("taf-plugin-alarm.alarmState.supressed"));
			}
		}

		for (JsonNode actionHistory : dataIn.path("alarmActionHistory")) {
			// Only object entries with a commentKey get a comment. Each commentParams value is
			// itself looked up through i18n before being passed as a format argument to the
			// comment key.
			if (actionHistory.has("commentKey") && actionHistory.isObject()) {
				ObjectNode history = (ObjectNode) actionHistory;
				String commentKey = actionHistory.path("commentKey").asText();
				JsonNode actionParams = actionHistory.path("commentParams");
				if (actionParams.isArray() && actionParams.size() > 0) {
					List<String> params = new ArrayList<>(actionParams.size());
					actionParams.forEach(param -> params.add(i18n.getString(param.asText())));
					history.put("comment",
							i18n.getString(commentKey, params.toArray(new String[params.size()])));
				} else {
					history.put("comment", i18n.getString(commentKey));
				}
			}
		}
	}

	private String getEventSeverity(String severityProgrammaticName) {
		// Severity names are resolved under the taf-gdd-data.eventSeverity prefix, so an alarm
		// with severity Major uses the key taf-gdd-data.eventSeverity.Major.
		return i18n.getString("taf-gdd-data.eventSeverity." + severityProgrammaticName);
	}

	/**
	 * Get current alarmNode in configuration instances
	 * 
	 * @param dataIn
	 * @return configuration json node
	 */
	private JsonNode getAlarmConfigurationInstance(ObjectNode dataIn) {
		// Returning null here makes processSingleNode fall back to the alarm type descriptions.
		if (!factory.isAvailable("configurationinstances")) {
			return null;
		}
		DomainService service = factory.get("configurationinstances");
		String deviceId = dataIn.path("resourceId").asText();
		// A missing componentIdentifier defaults to "Base", so alarms without one match the base
		// component's instance.
		String componentIdentifier = dataIn.path("componentIdentifier").asText("Base");
		String programmaticName = dataIn.path("alarmTypeProgrammaticName").asText();
		Filter filter = new Filter();
		String queryString = Criteria.where("deviceId").is(deviceId).and("programmaticName").is(programmaticName).and("componentIdentifier")
				.is(componentIdentifier).getCriteriaObject().toString();
		filter.setQuery(queryString);
		// Only the first page is requested, with a null pageable, and only the first match on it
		// is used.
		Page<JsonNode> configurations = service.getPage(null, filter);
		return configurations.hasContent() ? configurations.getContent().get(0) : null;
	}

	/**
	 * Get alarm duration time, caculated by the cleared time minus the
	 * timestamp of the alarm, formatted as hh:mm:ss.
	 * 
	 * @param alarmNode
	 * @return the duration, or an empty string if a time is missing
	 */
	private String getAlarmDurationTime(JsonNode alarmNode) {
		String clearedTime = alarmNode.path("clearedTime").asText();
		String startTime = alarmNode.path("timestamp").asText();
		if (!StringUtils.isEmpty(clearedTime) && !StringUtils.isEmpty(startTime)) {
			// Both times are truncated to whole seconds before subtracting. For example,
			// 10:00:00.900 to 11:02:05.100 gives 3725000 ms.
			long startTimeIgnoreMillis = new DateTime(startTime).getMillis() / 1000 * 1000;
			long clearedTimeIgnoreMillis = new DateTime(clearedTime).getMillis() / 1000 * 1000;
			long duration = clearedTimeIgnoreMillis - startTimeIgnoreMillis;
			// The interval starts at one hour in milliseconds and is divided by 60 each pass,
			// giving hours, then minutes, then seconds. 3725000 ms yields 01:02:05. Hours do not
			// wrap at 24, so 26 hours prints 26.
			long interval = 1000 * 60 * 60;
			StringBuilder durationStringBuilder = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				long time = duration / interval;
				duration -= time * interval;
				interval /= 60;
				// Only values from 0 to 9 get a leading zero. A negative part, which happens when
				// clearedTime is earlier than timestamp, is printed unpadded.
				if (time >= 0 && time < 10) {
					durationStringBuilder.append("0");
				}
				durationStringBuilder.append(time);
				if (i != 2) {
					durationStringBuilder.append(":");
				}
			}
			return durationStringBuilder.toString();
		} else {
			// An empty string is returned when either timestamp is missing or empty, so the caller
			// still stores a durationTime field.
			return "";
		}
	}
}
