/*
 * Empties the shared "resourceRulesCache" after each create, update or delete it is notified of,
 * then returns the document unchanged. AlarmResourceRulesProcessor reads rules through this cache,
 * so the next alarm reloads them from the database instead of waiting for entries to expire.
 */
package com.valtarex.taf.plugin.assetstatus.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.hazelcast.core.IMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class StatusRuleHandler implements OnAfterCreate, OnAfterDelete, OnAfterUpdate {
	@Autowired
    private CacheManager cacheManager;

	@Override
	public JsonNode onAfterCreate(JsonNode jsonNode) {
		cleanRulesCache();
		return jsonNode;
	}

	@Override
	public JsonNode onAfterDelete(JsonNode jsonNode) {
		cleanRulesCache();
		return jsonNode;
	}

	@Override
	public JsonNode onAfterUpdate(JsonNode jsonNode) {
		cleanRulesCache();
		return jsonNode;
}

	/**
	 * Clears every cached rule list, not only the entries touched by the changed document.
	 */
	private void cleanRulesCache(){
		IMap<String, ArrayNode> cache = (IMap<String, ArrayNode>) cacheManager
				.getCache("resourceRulesCache")
				.getNativeCache();
		cache.clear();
	}
}
