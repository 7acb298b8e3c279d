/*
 * Supplies the Mongo criteria that limit relationship queries to a record's context.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.data.mongodb.core.query.Criteria;

public interface RelationshipContextProvider {
	Criteria getContext(JsonNode dataIn);
}
