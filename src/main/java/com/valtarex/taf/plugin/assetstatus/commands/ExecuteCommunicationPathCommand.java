/*
 * Sets the communication path status of every asset an engine serves, from a job's parameters. The
 * job gives an engine id and an event type, and the type picks the status: "NotOperational" for a
 * communication loss, "Operational" for any other known type. The served assets are the distinct
 * resource ids of stored events that came from the engine, leaving out the engine itself. Each
 * asset's _id-and-status view gets the new path status and goes to the overall status processor.
 * The job data is returned with the ids handled listed under assets.
 */
package com.valtarex.taf.plugin.assetstatus.commands;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.assetstatus.common.ResourceDetailsAccessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.EventStatusProcessor.AssetCommunicationStatus;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.OverallStatusProcessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Job command that propagates an engine's communication loss (and its clear) to the communication
 * path of the assets the engine serves: the resources of the events whose origin is the engine.
 * Their overall status is recalculated.
 */
public class ExecuteCommunicationPathCommand implements OnExecuteCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteCommunicationPathCommand.class);

	@Autowired
	private DomainServiceFactory factory;
	@Autowired
	private ResourceDetailsAccessor resourceDetailsAccessor;
	@Autowired
	private OverallStatusProcessor overallStatusEvaluator;

	@Override
	public ObjectNode onExecuteCommand(JsonNode job) {
		LOGGER.debug("ExecuteCommunicationPathCommand.onExecuteCommand job {}", job);
		// The job data node itself is returned, so the assets array added below becomes part of
		// the job's result. A missing parameterData or engineId fails with a NullPointerException.
		ObjectNode jobData = (ObjectNode) job.get("parameterData");
		String engineId = jobData.get("engineId").asText();
		// An unknown event type throws before anything is written.
		String pathStatus = AssetCommunicationStatus.getEnum(jobData.path("type").asText())
				== AssetCommunicationStatus.COMMUNICATION_LOST ? "NotOperational" : "Operational";

		// putArray replaces any assets field already in the job data with a new, empty array.
		ArrayNode assetIds = jobData.putArray("assets");
		for (String assetId : findServedAssets(engineId)) {
			JsonNode statusNode = resourceDetailsAccessor.getResourceCurrentStatus(assetId);
			// An asset with no stored record is skipped and does not appear in the returned assets
			// list.
			if (statusNode == null)
				continue;
			((ObjectNode) statusNode).with("status").put("communicationPathStatusActual", pathStatus);
			overallStatusEvaluator.calculateStatus(statusNode);
			assetIds.add(assetId);
		}
		return jobData;
	}

	private Set<String> findServedAssets(String engineId) {
		Filter filter = new Filter();
		filter.setPropertyNames(ProjectionUtil.includeFields("resourceId"));
		// Events whose resource is the engine itself are left out, so the engine is not counted
		// among the assets it serves. The criteria are rendered as a JSON query string for the
		// filter.
		filter.setQuery(Criteria.where("originId").is(engineId).and("resourceId").ne(engineId)
				.getCriteriaObject().toString());
		Set<String> assetIds = new LinkedHashSet<>();
		// The LinkedHashSet keeps one entry per resource id when several events concern the same
		// asset, in the order the events arrive.
		DatabaseUtility.getAllEntitiesInService(filter, "events", factory)
				.forEach(event -> assetIds.add(event.path("resourceId").asText()));
		return assetIds;
	}
}
