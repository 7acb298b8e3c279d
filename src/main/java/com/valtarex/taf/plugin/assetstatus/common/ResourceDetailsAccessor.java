package com.valtarex.taf.plugin.assetstatus.common;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reads assets for the status processors and reduces them to the part they patch back: _id and
 * status.
 */
public class ResourceDetailsAccessor {

    @Autowired
    private DomainServiceFactory factory;

    /** The asset's _id and status, or null for an unknown asset. */
    public JsonNode getResourceCurrentStatus(String resourceId) {
        JsonNode asset = factory.get("assets").getById(resourceId, null);
        return asset == null ? null : generateSimplifiedAssetVersion(asset);
    }

    /** _id and status of the asset, as far as it has them; an empty node for null. */
    public JsonNode generateSimplifiedAssetVersion(JsonNode asset) {
        // set stores the child nodes themselves, not copies. Changing the returned status object
        // therefore changes the asset node it came from.
        ObjectNode simplified = JsonUtil.createObjectNode();
        if (asset == null)
            return simplified;
        // All other fields are dropped, so a patch built from this node only carries _id and
        // status.
        if (asset.has("_id"))
            simplified.set("_id", asset.get("_id"));
        if (asset.has("status"))
            simplified.set("status", asset.get("status"));
        return simplified;
    }
}
