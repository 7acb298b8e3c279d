/*
 * Handles device-update events that carry a communication status. Under a per-resource distributed
 * lock it recomputes the status through DBOverallStatusProcessor and publishes any non-null result
 * to "AssetStatusTopic". Events without that field are returned with no work done.
 */
package com.valtarex.taf.plugin.assetstatus.listeners.stratagies;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.taf.plugin.assetstatus.common.TopicPublisher;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.DBOverallStatusProcessor;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DeviceUpdateEventProcessor implements EventGridStrategyInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceUpdateEventProcessor.class);

	@Autowired
	private DomainServiceFactory factory;

	@Autowired
	private DBOverallStatusProcessor dbOverallStatusEvaluator;

	@Autowired
	private DistributedLockService distributedLockService;

	private TopicPublisher assetStatusTopicPublisher;

	@PostConstruct
	public void init(){
		// Built after injection because it needs the injected factory, which is not yet set while
		// the object is being constructed.
		assetStatusTopicPublisher = new TopicPublisher(factory, "AssetStatusTopic" );
	}

	@Override
	public boolean accept(String type) {
		return type.compareToIgnoreCase("t_evt_app_deviceUpdate") == 0;
	}

	@Override
	public JsonNode processEventEntry(JsonNode eventNode) {
		LOGGER.debug("Event received {}", eventNode);
		JsonNode deviceData = eventNode.get("data")
		                               .get("data");
		// Only a nested data.data.status.communicationStatusActual field triggers recalculation;
		// other device updates are ignored.
		if (deviceData.has("status") && deviceData.get("status")
		                                          .has("communicationStatusActual")) {
			JsonNode statusNode = null;
			String resourceId = eventNode.path("resourceId")
			                             .asText();
			// Keyed by resource id, so updates for different resources can run in parallel while
			// updates for one resource are serialized.
			String distributedLockKey = "DeviceUpdateEventProcessorKey" + resourceId;

			try {
				distributedLockService.lock(distributedLockKey, 30L, TimeUnit.SECONDS);
				statusNode = dbOverallStatusEvaluator.calculateStatus(eventNode);

				if (statusNode != null) {
					assetStatusTopicPublisher.publish(statusNode);
				}
			} finally {
				// Released in finally, so a failing calculation or publish does not leave the key
				// locked.
				distributedLockService.unlock(distributedLockKey);
			}
		}
		return eventNode;
	}
}
