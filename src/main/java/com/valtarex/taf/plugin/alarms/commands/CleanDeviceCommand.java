package com.valtarex.taf.plugin.alarms.commands;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Job command that strips one device id from the rules of both alarmrules and alarmactionrules.
 */
public class CleanDeviceCommand implements OnExecuteCommand {

	private final static Logger LOGGER = LoggerFactory.getLogger(CleanDeviceCommand.class);

	@Autowired
	private DomainServiceFactory factory;
	

	/**
	 * Removes the device id given in the job's parameter data from all the
	 * rules in the alarmrules and alarmactionrules services that reference it.
	 */
	@Override
	public ObjectNode onExecuteCommand(JsonNode job) {
		LOGGER.debug("CleanDeviceCommand.onExecuteCommand job{}", job);
		ObjectNode jobData = (ObjectNode) job.get("parameterData");
		// The job must carry parameterData.deviceId; without it the cast or get fails with an
		// exception.
		String deviceId = jobData.get("deviceId").asText();

		DomainService alarmRules = factory.get("alarmrules");
		DomainService alarmActionRules = factory.get("alarmactionrules");

		removeDeviceIdFromAlarmRules(alarmRules, deviceId);
		removeDeviceIdFromAlarmRules(alarmActionRules, deviceId);

		return jobData;
	}

	private void removeDeviceIdFromAlarmRules(DomainService service, String deviceId){
		Filter filter = new Filter();
		// Matches rules whose condition.resourceId.specific contains the id, whether the value is
		// an array or a single value.
		String queryString = Criteria.where("condition.resourceId.specific").is(deviceId).getCriteriaObject().toString();
		// Only condition is fetched, so the patch below rewrites condition and nothing else.
		filter.setPropertyNames(ProjectionUtil.includeFields("condition"));
		filter.setQuery(queryString);
		service.forEach(filter, rule -> {
			// with and withArray create the objects or array if they are absent instead of
			// returning null; a single value is first wrapped in an array, as withArray throws on it.
			ObjectNode resourceId = rule.path("condition").with("resourceId");
			JsonNode specific = resourceId.path("specific");
			if (!specific.isArray()) {
				resourceId.putArray("specific").add(specific);
			}
			ArrayNode deviceIdArrayNode = resourceId.withArray("specific");
			for (int i = 0; i < deviceIdArrayNode.size(); i++) {
					JsonNode deviceIdNode = deviceIdArrayNode.get(i);
					if (deviceIdNode.asText().equals(deviceId)) {
							deviceIdArrayNode.remove(i);
							// stay on this index, the next element has shifted into it
							i--;
					}
			}
			// _id and _type are removed from a copy so the patch body holds only the condition,
			// while the id is still read from the original rule.
			ObjectNode patchNode = rule.deepCopy();
			patchNode.remove("_id");
			patchNode.remove("_type");
			service.patchUpdate(rule.path("_id").asText(), patchNode);
		});
	}
}
