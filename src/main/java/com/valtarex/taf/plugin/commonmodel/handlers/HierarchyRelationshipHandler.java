/*
 * Keeps an ordered ancestor list, "parentIds", on each hierarchy relationship record, where
 * sourceId is the parent and targetId the child. Before a create, it finds the relationship whose
 * target is the new parent and takes that record's ancestors plus the parent itself. It rejects
 * the create if a loop would form, then writes the list into the incoming record. After a create
 * or delete, it rewrites the ancestor lists of every record below the child. Every query is
 * narrowed by the criteria from RelationshipContextProvider, so separate hierarchies never affect
 * each other.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.DomainServiceUtil;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.valtarex.taf.plugin.commonmodel.util.ProjectionUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.set.ListOrderedSet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

public class HierarchyRelationshipHandler implements OnBeforeCreate, OnAfterCreate, OnAfterDelete {

	protected DomainServiceFactory factory;
	protected RelationshipContextProvider relationshipContextProvider;
	protected DomainServiceUtil domainServiceUtil;
	
	@Autowired
	public HierarchyRelationshipHandler(DomainServiceFactory factory, 
			RelationshipContextProvider relationshipContextProvider, DomainServiceUtil domainServiceUtil) {
		// The constructor fails fast here so that no handler exists with a missing collaborator.
		Assert.notNull(factory);
		Assert.notNull(relationshipContextProvider);
		Assert.notNull(domainServiceUtil);
		this.factory = factory;
		this.relationshipContextProvider = relationshipContextProvider;
		this.domainServiceUtil = domainServiceUtil;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		String parentId = dataIn.path("sourceId").asText();
		String childId = dataIn.path("targetId").asText();

		// Any client-supplied ancestors are discarded, so that only the computed list is stored.
		ArrayNode childParentIds = dataIn.withArray("parentIds");
		childParentIds.removeAll();
		
		DomainService domainService = domainServiceUtil.getDomainServiceByType(factory, "HierarchyRelationship");
		
		// This is null when no relationship targets the parent, which means the parent is a root.
		JsonNode parentNode = getParentNode(dataIn, parentId, domainService);
		
		// An ordered set keeps the ancestors root-first and drops repeats.
		Set<String> parentIds = new ListOrderedSet<>();
		
		if(parentNode != null) {
			ArrayNode parentIdsArray = parentNode.withArray("parentIds");
			parentIdsArray.forEach(n -> parentIds.add(n.asText()));
		}
		
		// The parent goes last, directly above the child. For example, if the parent's record
		// holds [A, B] and the parent is P, the child gets [A, B, P].
		parentIds.add(parentId);
		
		// The check runs before the array is filled, so a rejected create throws before
		// "parentIds" holds anything.
		checkNoCycleConstraint(dataIn, parentIds, parentId, childId, domainService);

		//copy parent set into the ArrayNode
		parentIds.forEach(p -> childParentIds.add(new TextNode(p)));

		return dataIn;
	}
	
	@Override
	public JsonNode onAfterCreate(JsonNode dataIn) {
		String childId = dataIn.path("targetId").asText();
		
		DomainService domainService = domainServiceUtil.getDomainServiceByType(factory, "HierarchyRelationship");
		// At this point dataIn carries the ancestors computed in onBeforeCreate, and these are
		// pushed down to every descendant.
		updateChildrenParentIds(dataIn, childId, domainService);
		
		return dataIn;
	}
	
	@Override
	public JsonNode onAfterDelete(JsonNode dataIn) {
		String childId = dataIn.path("targetId").asText();
		
		DomainService domainService = domainServiceUtil.getDomainServiceByType(factory, "HierarchyRelationship");
		ArrayNode parentIds = dataIn.withArray("parentIds");
		// Once the link is gone the child has no ancestors, so descendants are rebased to start at
		// the child.
		parentIds.removeAll();
		updateChildrenParentIds(dataIn, childId, domainService);

		return dataIn;
	}
	
	/**
	 * A Mongo equality test on an array field matches any element, so this finds every record in
	 * the context that has childId among its ancestors.
	 */
	private void updateChildrenParentIds(JsonNode dataIn, String childId, DomainService domainService) {
		Criteria criteria = new Criteria();
		criteria.andOperator(
				relationshipContextProvider.getContext(dataIn),
				Criteria.where("parentIds").is(childId)
		);
		
		Filter filter = new Filter();
		filter.setQuery(criteria.getCriteriaObject().toString());
		filter.setPropertyNames(ProjectionUtil.includeFields("_id", "parentIds", "_type"));

		ArrayNode parentIds = dataIn.withArray("parentIds");

		// The total page count is fixed by the first query. The loop also stops at the first page
		// that comes back empty.
		final int pageSize = 100;
		Page<JsonNode> nodes = domainService.getPage(new PageRequest(0,pageSize), filter);
		int totalPage = nodes.getTotalPages();
		// Descendants can have different _type values, and each record is patched through the
		// service for its own type, which is looked up once per type.
		Map<String, DomainService> cachedDomainService = new HashMap<>();
		for(int page=0; page < totalPage && nodes.hasContent(); page++, nodes = domainService.getPage(new PageRequest(page,pageSize), filter)) {
	
			for(JsonNode node : nodes) {
				String instanceType = node.path("_type").asText();
				DomainService actualDomainService = cachedDomainService.get(instanceType);
				if(actualDomainService == null) {
					actualDomainService = domainServiceUtil.getDomainServiceByType(factory, instanceType);
					cachedDomainService.put(instanceType, actualDomainService);
				}

				updateChildParentIds(childId, actualDomainService, parentIds, node);	
			}
		}
	}

	/**
	 * Keeps the entries after childId and replaces everything up to and including childId with the
	 * new ancestors and childId. Example: the node holds [X, C, D], childId is C and parentIds is
	 * [A, P], giving [A, P, C, D].
	 */
	private void updateChildParentIds(String childId, DomainService domainService, ArrayNode parentIds, JsonNode node) {
		ArrayNode childParentIds = node.withArray("parentIds");
		
		ArrayNode newParentIds = new ArrayNode(JsonNodeFactory.instance); 
		
		newParentIds.addAll(parentIds);
		newParentIds.add(childId);

		boolean shouldAdd  = false;		
		for(int i = 0; i < childParentIds.size(); i++) {
			// copying parentIds after childId to new node
			if(shouldAdd) {
				newParentIds.add(childParentIds.get(i));
			}
			
			if(childId.equals(childParentIds.get(i).asText())) {
				shouldAdd = true;
			}
		}

		((ObjectNode)node).set("parentIds", newParentIds);
		// The node holds only the projected fields _id, parentIds and _type, so the patch sends
		// just those fields.
		domainService.patchUpdate(node.get("_id").asText(), node);			
	}

	/**
	 * The page size is 1, so if several relationships target the parent, only the first returned
	 * is used.
	 */
	private JsonNode getParentNode(JsonNode dataIn, String parentId, DomainService domainService) {
		Criteria criteria = new Criteria();
		criteria.andOperator(
				relationshipContextProvider.getContext(dataIn),
				Criteria.where("targetId").is(parentId)
		);
		
		Filter filter = new Filter();
		filter.setQuery(criteria.getCriteriaObject().toString());
		filter.setPropertyNames(ProjectionUtil.includeFields("_id", "parentIds"));
		Page<JsonNode> parentNodes = domainService.getPage(new PageRequest(0,1), filter);
		
		if(parentNodes.hasContent()) {
			return parentNodes.getContent().get(0);
		}
		
		return null;
	}
	
	/**
	 * Throws when the context holds either the reverse link (child as source, parent as target) or
	 * a record whose ancestors contain both the child and any entry of the proposed ancestor set.
	 */
	private void checkNoCycleConstraint(JsonNode dataIn, Set<String> parentIds, String parentId, String childId, DomainService domainService) {
		Criteria criteria = new Criteria();
		criteria.andOperator(
				relationshipContextProvider.getContext(dataIn),
				new Criteria().orOperator(
						new Criteria().andOperator(
								Criteria.where("sourceId").is(childId),
								Criteria.where("targetId").is(parentId)
						),
						new Criteria().andOperator(
								Criteria.where("parentIds").is(childId),
								Criteria.where("parentIds").in(parentIds)
						)
					)
				);
		
		Filter filter = new Filter();
		filter.setQuery(criteria.getCriteriaObject().toString());
		filter.setPropertyNames(ProjectionUtil.includeFields("_id"));
		Page<JsonNode> nodes = domainService.getPage(new PageRequest(0,1), filter);
		
		// A single hit is enough to reject the create.
		if(nodes.hasContent()) {
			throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorHierarchyRelationshipNoLoop());
		}
	}

}
