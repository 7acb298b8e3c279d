/*
 * Guards asset creation and update against duplicate agent addresses and passes asset updates to
 * the monitored-objects service. Before a create, checkAddress looks for any other asset with the
 * same first agent-identification address. Before an update it runs the same check but excludes
 * the asset's own id, then runs the ischangeallowed action. After an update it runs the
 * determineimpact action. Both actions go through executeMonitoredObjectsAction, and all domain
 * services come from the injected factory.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * This class contains business logic for Asset entities.
 */
public class AssetHandler implements OnBeforeUpdate, OnAfterUpdate, OnBeforeCreate {
    private static final String SERVICE_ASSETS = "assets";

    private static final String SERVICE_MONITOREDOBJECTS = "monitoredobjects";

    private static final String RESOURCE_ID_PROPERTY = "resourceId";

    private static final String RESOURCE_TYPE = "resourceType";

    private static final String RESOURCE_TYPE_ASSET = "Asset";

    private static final String ACTION_ISCHANGEALLOWED = "ischangeallowed";

    private static final String ACTION_DETERMINEIMPACT = "determineimpact";

    private static final String CHANGE_TYPE_UPDATE = "Update";

    private static final String RESOURCE = "resource";

    private static final String CHANGE_TYPE = "changeType";

    

    /**
     * Dot notation into the agentIdentifications array, so the query matches an asset if any
     * element of its array has the address.
     */
    private static final String AGENT_IDENTIFICATION_ADDRESS = "agentIdentifications.address";
   
    private static final Logger LOGGER = LoggerFactory.getLogger(AssetHandler.class);

    /**
     * Every hook resolves its services through this factory, so it must be injected before any
     * event arrives.
     */
    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        // A new asset has no stored id yet, so the duplicate query must match every asset with the
        // address.
        checkAddress(dataIn, true);
        return dataIn;
    }

    public JsonNode onBeforeUpdate(JsonNode asset) {
        // The address check runs first, so a duplicate address throws before the monitored-objects
        // service is called.
        checkAddress(asset, false);
        executeMonitoredObjectsAction(asset, ACTION_ISCHANGEALLOWED);
        return asset;
    }

    public JsonNode onAfterUpdate(JsonNode asset) {
        // Runs only after the update has passed the before-update checks, this time with the
        // determineimpact action.
        executeMonitoredObjectsAction(asset, ACTION_DETERMINEIMPACT);
        return asset;
    }

    protected void executeMonitoredObjectsAction(JsonNode asset, String action) {
        // When the monitored-objects service is not registered, both actions are skipped and the
        // asset is still saved.
        if (!domainServiceFactory.isAvailable(SERVICE_MONITOREDOBJECTS)) {
            return;
        }
        DomainService monitoredObjectsService = domainServiceFactory.get(SERVICE_MONITOREDOBJECTS);
        DomainService assetService = domainServiceFactory.get(SERVICE_ASSETS);

        ObjectNode resourceChangedParameters = JsonUtil.createObjectNode();
        resourceChangedParameters.set(RESOURCE_TYPE, new TextNode(RESOURCE_TYPE_ASSET));
        // The id is read from whichever property the assets service reports as its id. Jackson
        // stores a null value here as a JSON null.
        resourceChangedParameters.set(RESOURCE_ID_PROPERTY, asset.get(assetService.getIdProperty()));
        resourceChangedParameters.set(CHANGE_TYPE, new TextNode(CHANGE_TYPE_UPDATE));
        // The whole asset goes in as the resource, and changeType is Update for both actions.
        resourceChangedParameters.set(RESOURCE, asset);
        monitoredObjectsService.executeAction(action, resourceChangedParameters);
        // Reached only if executeAction returns normally.
        LOGGER.debug("Monitored Objects Action {}, parameters {}", action, resourceChangedParameters);
    }

    /**
     * Processes Asset Handler logic
     * 
     * @param dataIn
     *            Asset to be stored or updated
     * @param isNew
     *            whether the asset is being created
     * 
     */
    protected void checkAddress(JsonNode dataIn, boolean isNew) {
        DomainService assetService = domainServiceFactory.get(SERVICE_ASSETS);
        // Only the first agent identification is checked. A missing or empty array skips every
        // check.
        JsonNode agentIdentifications = dataIn.get("agentIdentifications");

        if (agentIdentifications == null || agentIdentifications.size() == 0)
            return;

        String address = agentIdentifications.get(0).path("address").asText(null);
        String type = agentIdentifications.get(0).path("type").asText(null);

        // Address validation contains an exist query validation
        Filter filter = new Filter();
        // On update, the ne clause excludes the asset being saved, so keeping its own address is
        // not a duplicate. This branch needs the id property to be present in the update data.
        filter.setQuery(isNew
                ? Criteria.where(AGENT_IDENTIFICATION_ADDRESS).is(address).getCriteriaObject().toString()
                : Criteria.where(AGENT_IDENTIFICATION_ADDRESS).is(address).and(assetService.getIdProperty()).ne(dataIn.get(assetService.getIdProperty()).asText())
                      .getCriteriaObject().toString());
        // A single-row first page is enough, because only the existence of a match matters.
        Page<JsonNode> page = assetService.getPage(new PageRequest(0, 1), filter);
        if (page.hasContent()) {
            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorAssetDuplicateAddress(address));
        }

        // For a Hostname identification, the name is resolved and the resulting IP is also checked
        // against stored addresses. This way an asset entered by IP and another entered by a name
        // resolving to that IP are treated as the same address.
        if ("Hostname".equalsIgnoreCase(type)) {
            try {
                // getByName performs a blocking name lookup, so this hook waits on the resolver.
                String ip = InetAddress.getByName(address).getHostAddress();

                Criteria queryHost = Criteria.where(AGENT_IDENTIFICATION_ADDRESS).is(ip);
                filter.setQuery(queryHost.getCriteriaObject().toString());

                page = assetService.getPage(new PageRequest(0, 1), filter);
                if (page.hasContent()) {
                    throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorAssetDuplicateAddress(address));
                }
            } catch (UnknownHostException ue) {
                // An unresolvable hostname passes the IP check; the asset is kept after only the
                // direct address check.
                LOGGER.info("Unknown Host. Adding asset", ue);
            }
        }
    }
}
