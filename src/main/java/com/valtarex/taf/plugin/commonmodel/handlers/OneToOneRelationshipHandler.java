/*
 * Enforces one-to-one pairing. Before a relationship is created, it rejects the create if the same
 * context already holds any relationship that uses the new sourceId as its source or the new
 * targetId as its target.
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

public class OneToOneRelationshipHandler implements OnBeforeCreate {

	protected DomainServiceFactory factory;
	protected RelationshipContextProvider relationshipContextProvider;
	protected DomainServiceUtil domainServiceUtil;
	
	@Autowired
	public OneToOneRelationshipHandler(DomainServiceFactory factory, 
			RelationshipContextProvider relationshipContextProvider, DomainServiceUtil domainServiceUtil) {
		Assert.notNull(factory);
		Assert.notNull(relationshipContextProvider);
		Assert.notNull(domainServiceUtil);
		this.factory = factory;
		this.relationshipContextProvider = relationshipContextProvider;
		this.domainServiceUtil = domainServiceUtil;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		checkOneToOneConstraint(dataIn);

		return dataIn;
	}

	/**
	 * Rejects the relationship if its sourceId or targetId is already used
	 * by another relationship in the same context.
	 */
	private void checkOneToOneConstraint(JsonNode dataIn) {
		// Both ids are read as text, and the error message reports both of them.
		String sourceId = dataIn.path("sourceId").asText();
		String targetId = dataIn.path("targetId").asText();

		Filter filter = new Filter();
		Criteria criteria = new Criteria();
		// The context criteria is combined with an either-or test on source and target, and in()
		// with a single value acts as an equality test. For example, if A→B exists, then A→C, D→B
		// and a repeated A→B are all rejected.
		criteria.andOperator(
				relationshipContextProvider.getContext(dataIn),
				criteria.orOperator(
						Criteria.where("sourceId").in(sourceId),
						Criteria.where("targetId").in(targetId)
				)
		);

		filter.setQuery(criteria.getCriteriaObject().toString());
		filter.setPropertyNames(ProjectionUtil.includeFields("_id"));

		DomainService domainService = domainServiceUtil.getDomainServiceByType(factory, "OneToOneRelationship");
		// A page of size 1 is enough, because any match fails the create.
		Page<JsonNode> existingRelationships = domainService.getPage(new PageRequest(0,1), filter);
		if(existingRelationships.hasContent()) {
			throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorOneToOneRelationshipConstraintViolated(sourceId, targetId));
		}
	}

}
