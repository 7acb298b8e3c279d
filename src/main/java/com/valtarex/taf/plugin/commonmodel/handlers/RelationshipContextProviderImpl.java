/*
 * Builds the context criteria. If the record's _hierarchy lists NamedHierarchyRelationship, the
 * context is every record of that type with the same hierarchyNameId. Otherwise it is every record
 * whose _hierarchy contains this record's own _type.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.springframework.data.mongodb.core.query.Criteria;

public class RelationshipContextProviderImpl implements RelationshipContextProvider {

	@Override
	public Criteria getContext(JsonNode dataIn) {
		String instanceType = dataIn.path("_type").asText();
		
		ArrayNode hierarchy = dataIn.withArray("_hierarchy");
		
		boolean isNamedHierarchy = false;
		// The scan stops at the first matching entry, and an empty or missing _hierarchy leaves
		// the flag false.
		for(int i = 0; i < hierarchy.size(); i++) {			
			if("NamedHierarchyRelationship".equals(hierarchy.get(i).asText())) {
				isNamedHierarchy = true;
				break;
			}
		}
		
		Criteria result = null;
		if(isNamedHierarchy) {
			result = new Criteria();
			result.andOperator(
					Criteria.where("_hierarchy").is("NamedHierarchyRelationship"),
					Criteria.where("hierarchyNameId").is(dataIn.get("hierarchyNameId").asText())
			);
		} else {
			// Matching on _hierarchy rather than _type means subtypes of the instance type fall in
			// the same context.
			result = Criteria.where("_hierarchy").is(instanceType);
		}
		
		return result;
	}

}
