/*
 * Keeps each rack device's specificProperties.rack.availableUnits in step with the servers placed
 * in it. After a create, delete or update of a RACK or SERVER device, the affected rack is found
 * and its free units are recounted. The count is totalUnits minus the summed unitHeight of the
 * servers whose rackId points at that rack, floored at zero, and it is patched only when it
 * changed. onBeforeUpdate stores a server's previous rackId in a thread-local, so onAfterUpdate on
 * the same thread can also recount the rack the server left; the two calls must come in pairs.
 */
package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.commons.api.db.DatabaseUtility;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.device.constants.DeviceAttributeNames;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.StringUtils;

public class DeviceAfterHandler implements OnAfterCreate, OnBeforeUpdate, OnAfterUpdate, OnAfterDelete {

	@Autowired
	private DomainServiceFactory factory;
	private static final String CATEGORY_RACK = "RACK";
	private static final String CATEGORY_SERVER = "SERVER";
	private static final String RACK = "rack";
	private static final String SERVER = "server";
	private static final String RACK_ID = "rackId";
	private static final String AVAILABLE_UNITS = "availableUnits";
	private static final String TOTAL_UNITS = "totalUnits";
	private static final String UNIT_HEIGHT = "unitHeight";
	/** The rack a server was in before the update running on this thread. */
	private static final ThreadLocal<String> PREVIOUS_RACK_ID = new ThreadLocal<>();

	@Override
	public JsonNode onAfterCreate(JsonNode dataIn) {
		// Runs before the recount: a new rack is first seeded with availableUnits equal to
		// totalUnits, and the recount then compares that stored value against the servers already
		// pointing at the rack.
		setInitialRackAvailableUnits(dataIn);
		triggerUpdateAvailableUnitsInRack(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onAfterDelete(JsonNode dataIn) {
		triggerUpdateAvailableUnitsInRack(dataIn);
		return dataIn;
	}

	@Override
	public JsonNode onBeforeUpdate(JsonNode dataIn) {
		JsonNode stored = factory.get(DeviceAttributeNames.DEVICE_PATH).getById(dataIn.path(DeviceAttributeNames.ID).asText(), null);
		// A device without a server rackId yields an empty string, just as a missing device does.
		PREVIOUS_RACK_ID.set(stored == null ? "" : stored.path(DeviceAttributeNames.SPECIFIC_PROPS).path(SERVER).path(RACK_ID).asText());
		return dataIn;
	}

	@Override
	public JsonNode onAfterUpdate(JsonNode dataIn) {
		String previousRackId = PREVIOUS_RACK_ID.get();
		// Removed at once, so a later request on a pooled thread cannot pick up a stale rack id.
		PREVIOUS_RACK_ID.remove();
		triggerUpdateAvailableUnitsInRack(dataIn);
		// A server that left its rack frees its units there too.
		if (!StringUtils.isEmpty(previousRackId)
				&& !previousRackId.equals(dataIn.path(DeviceAttributeNames.SPECIFIC_PROPS).path(SERVER).path(RACK_ID).asText())) {
			// Example: a server moves from rack A to rack B; the recount above updates B, and this
			// call gives A its units back.
			doUpdateAvailableUnitsInRack(previousRackId);
		}
		return dataIn;
	}

	/**
	 * Used when we create a Rack.
	 * The availbleUnits replaced with totalUnits.
	 */
	private void setInitialRackAvailableUnits(JsonNode rackDevice) {
		String primaryCategoryProgrammaticName = rackDevice.path(DeviceAttributeNames.PRIMARY_CAT_PROG_NAME).asText();

		// Only racks with a rack block are affected; servers are handled by the recount.
		if (CATEGORY_RACK.equals(primaryCategoryProgrammaticName)
				&& rackDevice.path(DeviceAttributeNames.SPECIFIC_PROPS).path(RACK).isObject()) {
			// asInt yields 0 when totalUnits is absent.
			int totalUnits = rackDevice.path(DeviceAttributeNames.SPECIFIC_PROPS).path(RACK).path(TOTAL_UNITS).asInt();
			String rackId = rackDevice.path(DeviceAttributeNames.ID).asText();
			JsonNode rackSpecificProperties = rackDevice.path(DeviceAttributeNames.SPECIFIC_PROPS);
			JsonNode patchNode = buildPatchNode(totalUnits, rackSpecificProperties);
			// The patch holds the whole specificProperties block, with only availableUnits
			// replaced.
			patchUpdate(factory, DeviceAttributeNames.DEVICE_PATH, rackId, patchNode);
		}
	}

	private void triggerUpdateAvailableUnitsInRack(JsonNode dataIn) {
		String primaryCategoryProgrammaticName = dataIn.path(DeviceAttributeNames.PRIMARY_CAT_PROG_NAME).asText();
		String rackId = "";
		switch(primaryCategoryProgrammaticName) {
		case CATEGORY_RACK:
			rackId = dataIn.path(DeviceAttributeNames.ID).asText();
			break;
		case CATEGORY_SERVER:
			// Other categories leave rackId empty, so nothing is recounted for them.
			rackId = dataIn.path(DeviceAttributeNames.SPECIFIC_PROPS).path(SERVER).path(RACK_ID).asText();
			break;
		default:
			break;
		}
		if (!StringUtils.isEmpty(rackId)) {
			doUpdateAvailableUnitsInRack(rackId);
		}
	}

	private int getUsedUnitsInRack(String rackId) {
		Filter filter = new Filter();
		filter.setPropertyNames(ProjectionUtil.includeFields(DeviceAttributeNames.SPECIFIC_PROPS));
		// Matches only SERVER devices whose rackId equals this rack; the projection keeps just
		// specificProperties.
		String queryString = Criteria.where("specificProperties.server.rackId").is(rackId).
				and(DeviceAttributeNames.PRIMARY_CAT_PROG_NAME).is(CATEGORY_SERVER).getCriteriaObject().toString();
		filter.setQuery(queryString);
		ArrayNode servers = DatabaseUtility.getAllEntitiesInService(filter, DeviceAttributeNames.DEVICE_PATH, factory);
		int usedUnits = 0;
		for (JsonNode server : servers) {
			// A server without a unitHeight counts as zero units.
			usedUnits += server.path(DeviceAttributeNames.SPECIFIC_PROPS).path(SERVER).path(UNIT_HEIGHT).asInt();
		}
		return usedUnits;
	}

	private void doUpdateAvailableUnitsInRack(String rackId) {
		DomainService devices = factory.get(DeviceAttributeNames.DEVICE_PATH);
		Filter filter = new Filter();
		filter.setPropertyNames(ProjectionUtil.includeFields(DeviceAttributeNames.SPECIFIC_PROPS));
		JsonNode rackDevice = devices.getById(rackId, filter);

		if (null != rackDevice) {
			JsonNode rackSpecificProperties = rackDevice.path(DeviceAttributeNames.SPECIFIC_PROPS);
			int initAvailableUnits = rackSpecificProperties.path(RACK).path(AVAILABLE_UNITS).asInt();
			int totalUnits = rackSpecificProperties.path(RACK).path(TOTAL_UNITS).asInt();
			int availableUnits = 0;

			// A rack with no totalUnits, read as 0, gets 0 available units without a server query.
			if (totalUnits != 0) {
				int usedUnits = getUsedUnitsInRack(rackId);
				// Example: 42 total units with servers of 2 and 4 units gives 36; servers
				// totalling 48 give 0, not -6.
				availableUnits = (totalUnits - usedUnits < 0) ? 0 : totalUnits - usedUnits;
			}
			// Skips the write when the stored value already matches.
			if (initAvailableUnits != availableUnits) {
				JsonNode patchNode = buildPatchNode(availableUnits, rackSpecificProperties);
				patchUpdate(factory, DeviceAttributeNames.DEVICE_PATH, rackId, patchNode);
			}
		}
	}

	/**
	 * Add availableUnits to specificProperties
	 *
	 * @param availableUnits the value to set
	 * @param rackSpecificProperties the rack specific properties
	 * @return the patch document
	 */
	private JsonNode buildPatchNode(int availableUnits, JsonNode rackSpecificProperties) {
		((ObjectNode) rackSpecificProperties.path(RACK)).set(AVAILABLE_UNITS, new IntNode(availableUnits));
		// The rack block is changed in place on the given node; the patch then wraps the whole
		// specificProperties object under its field name.
		return JsonUtil.createObjectNode().set(DeviceAttributeNames.SPECIFIC_PROPS, rackSpecificProperties);
	}

	/**
	 * Patching update to a domain service
	 *
	 * @param factory core services factory
	 * @param serviceName name of service to update
	 * @param id the id of updated entity
	 * @param payload the docuemnt to be updated
	 */
	private void patchUpdate(DomainServiceFactory factory, String serviceName, String id, JsonNode payload) {
		DomainService service = factory.get(serviceName);
		service.patchUpdate(id, payload);
	}

}
