/*
 * Enforces that a target has at most one source. Before a one-to-many relationship is created, it
 * looks in the same context for another relationship that has the same targetId and a different
 * sourceId. If one is found, the create is rejected with a business-logic exception.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.DomainServiceUtil;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.valtarex.taf.plugin.commonmodel.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

public class OneToManyRelationshipHandler implements OnBeforeCreate {

	protected DomainServiceFactory factory;
	protected RelationshipContextProvider relationshipContextProvider;
	protected DomainServiceUtil domainServiceUtil;
	
	@Autowired
	public OneToManyRelationshipHandler(DomainServiceFactory factory, 
			RelationshipContextProvider relationshipContextProvider, DomainServiceUtil domainServiceUtil) {
		// The constructor asserts its dependencies so that a missing one fails at construction,
		// not at the first create.
		Assert.notNull(factory);
		Assert.notNull(relationshipContextProvider);
		Assert.notNull(domainServiceUtil);
		this.factory = factory;
		this.relationshipContextProvider = relationshipContextProvider;
		this.domainServiceUtil = domainServiceUtil;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		checkOneToManyConstraint(dataIn);

		return dataIn;
	}
	
	/**
	 * 	Prohibit Conflicting Relationship of Another Level.
	 * 
	 * 	targetId can only have 1 sourceId.
	 * 
	 * @param dataIn
	 */
	private void checkOneToManyConstraint(JsonNode dataIn) {
		String sourceId = dataIn.path("sourceId").asText();
		String targetId = dataIn.path("targetId").asText();

		Criteria criteria = new Criteria();
		// The ne(sourceId) clause means a second link from the same source to the same target
		// passes this check. For example, if A→T exists, then A→T passes and B→T is rejected.
		criteria.andOperator(
				relationshipContextProvider.getContext(dataIn),
				Criteria.where("sourceId").ne(sourceId),
				Criteria.where("targetId").is(targetId)
		);
		
		Filter filter = new Filter();
		filter.setQuery(criteria.getCriteriaObject().toString());
		filter.setPropertyNames(ProjectionUtil.includeFields("_id"));

		// The lookup always runs through the service for the fixed type "OneToManyRelationship",
		// with the context criteria narrowing the records.
		DomainService domainService = domainServiceUtil.getDomainServiceByType(factory, "OneToManyRelationship");
		// One row is fetched because only the existence of a conflict matters.
		Page<JsonNode> existingRelationships = domainService.getPage(new PageRequest(0,1), filter);
		
		if(existingRelationships.hasContent()) {
			throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorOneToManyRelationshipConstraintViolated(targetId));
		}
	}


}
