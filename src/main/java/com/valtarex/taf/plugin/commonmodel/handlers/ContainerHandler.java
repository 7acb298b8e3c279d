/*
 * Validates and fills in container categories before a container is created or updated.
 * validateCategories turns each _hierarchy entry from UpperCamel into UPPER_UNDERSCORE and records
 * its position as a rank. validateCategoriesCollection then either checks that every given
 * category exists, or fills an absent or empty list with the hierarchy names that exist as terms.
 * validatePrimaryCategory either checks the given primary category or sets it to the
 * highest-ranked hierarchy name found. Every lookup asks the dictionary-terms service for terms
 * classified as containerCategory, projecting only programmaticName. Non-object input is returned
 * unchanged.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.valtarex.taf.plugin.commonmodel.util.ProjectionUtil;
import com.valtarex.taf.plugin.commonmodel.util.QueryResultHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.base.CaseFormat;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * This class contains business logic for Container entities.
 */
public class ContainerHandler implements OnBeforeCreate, OnBeforeUpdate {

    /**
     * Name under which the dictionary-terms service is resolved from the factory.
     */
    public static final String DATA_DICTIONARY_SERVICE = "dictionaryterms";

    /**
     * Classification value that marks a dictionary term as a container category; every query here
     * filters on it.
     */
    public static final String CONTAINER_CATEGORY = "containerCategory";

    /**
     * Both hooks depend on this factory to reach the dictionary-terms service.
     */
    @Autowired
    private DomainServiceFactory domainServiceFactory;

    /**
     * Validation of categories given in parameters
     * @param dataIn the container to be created
     * @return the container
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        validateCategories(dataIn);
        return dataIn;
    }

    /**
     * Validation of categories given in parameters
     * @param dataIn the container to be updated
     * @return the container
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        validateCategories(dataIn);
        return dataIn;
    }

    /**
     * Full validation of categories and its internal logic
     * @param dataIn the container
     * @return the container
     */
    private JsonNode validateCategories(final JsonNode dataIn) {
        // Only JSON objects are validated and modified; arrays and scalars pass through untouched.
        if (JsonNodeType.OBJECT.equals(dataIn.getNodeType())) {
            final ObjectNode objectDataIn = (ObjectNode) dataIn;
            final DomainService dataDictionaryService = domainServiceFactory.get(DATA_DICTIONARY_SERVICE);
            // An AtomicInteger is used because the lambda below cannot reassign a local int.
            AtomicInteger rank = new AtomicInteger(0);

            // The _hierarchy field must be present, since it is iterated without a null check.
            final BiMap<String, Integer> hierarchyMap = HashBiMap.create();
            // Each hierarchy entry gets its position as a rank, so later entries are more
            // specific; a BiMap lets the rank be looked back up as a name. A repeated converted
            // name keeps only its last rank.
            Lists.newArrayList(objectDataIn.get("_hierarchy"))
                 .forEach(input -> {
                     // For example, a hierarchy of Device then NetworkDevice gives DEVICE to 0 and
                     // NETWORK_DEVICE to 1.
                     hierarchyMap.put(handleCamelCase(input.asText()), rank.get());
                     rank.set(rank.get() + 1);
                 });

            // Only the set of names is needed here; rank order matters only for the primary
            // category.
            validateCategoriesCollection(objectDataIn, dataDictionaryService, hierarchyMap.keySet());

            // Runs after categories are settled but does not read them; it works from the
            // hierarchy alone.
            validatePrimaryCategory(objectDataIn, dataDictionaryService, hierarchyMap);
        }
        return dataIn;
    }

    private String handleCamelCase(final String input) {
        // CaseFormat splits at each capital letter, so ServerGroup becomes SERVER_GROUP to match
        // the dictionary's programmatic names.
        return StringUtils.upperCase(CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, input));
    }

    private void validateCategoriesCollection(final ObjectNode objectDataIn, final DomainService dataDictionaryService, final Collection<String> hierarchy) {
        Filter filter = new Filter();
        filter.setProjection(ProjectionUtil.includeFields("programmaticName")); //Get only projection of the field we need for validation
        final JsonNode categories = objectDataIn.get("categories");
        // A missing field, a non-array value and an empty array are all handled as having no
        // categories.
        if (categories == null || !JsonNodeType.ARRAY.equals(categories.getNodeType()) || !categories.iterator()
                                                                                                    .hasNext()) {
            //If there are no categories, the ones of the hierarchy are added
            final Collection<Criteria> orExpression = CollectionUtils.collect(hierarchy, element -> Criteria.where("programmaticName")
                                                                                                            .is(element));
            // Matches every containerCategory term whose name equals any hierarchy name. Hierarchy
            // names without a term are silently dropped.
            final Criteria query = Criteria.where("classification")
                                           .is(CONTAINER_CATEGORY)
                                           .orOperator(orExpression.toArray(new Criteria[orExpression.size()]));
            filter.setQuery(query.getCriteriaObject()
                                 .toString());
            final ArrayNode arrayNode = new ArrayNode(JsonNodeFactory.instance);
            // The programmaticName of each matching term that the helper hands to the callback is
            // appended to the new list.
            QueryResultHelper.forEach(dataDictionaryService, filter, node -> arrayNode.add(node.get("programmaticName")
                                                                                               .asText()));
            // If no hierarchy name is a known category, the categories field is left as it was.
            if (arrayNode.size() > 0) {
                objectDataIn.set("categories", arrayNode);
            }
        } else {
            //In case that we do have categories we check that all of them are valid
            final Collection<Criteria> orExpression =
                            CollectionUtils.collect(categories, element -> Criteria.where("programmaticName")
                                                                                   .is(element.asText()));
            // Each given category becomes one alternative of the or-clause.
            final Criteria query = Criteria.where("classification")
                                           .is(CONTAINER_CATEGORY)
                                           .orOperator(orExpression.toArray(new Criteria[orExpression.size()]));
            filter.setQuery(query.getCriteriaObject()
                                 .toString());
            // The total count of matching terms is compared with the number of given entries. For
            // example, given A and B where only A is defined, 1 differs from 2 and the save is
            // rejected.
            final Page<JsonNode> page = dataDictionaryService.getPage(null, filter);
            if (page.getTotalElements() != categories.size()) {
                // The message lists all given categories in the collection's toString form, not
                // just the invalid ones.
                throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorInvalidCategories(CollectionUtils.collect(categories,
                                                                                                                            element -> element.asText())
                                                                                                                   .toString()));
            }
        }
    }

    private void validatePrimaryCategory(final ObjectNode objectDataIn, final DomainService dataDictionaryService, final BiMap<String, Integer> hierarchyMap) {
        Filter filter = new Filter();
        filter.setProjection(ProjectionUtil.includeFields("programmaticName")); //Get only projection of the field we need for validation
        final JsonNode primaryCategory = objectDataIn.get("primaryCategoryProgrammaticName");
        // An empty or null primary category is treated the same as a missing one.
        if (primaryCategory != null && !primaryCategory.isNull() && StringUtils.isNotEmpty(primaryCategory.asText())) {
            //Validate the given primary category
            final String primaryCategoryName = primaryCategory.asText();
            // An explicit primary category must exist as a containerCategory term; it is not
            // required to be in the hierarchy or the categories list.
            final Criteria query = Criteria.where("classification")
                                           .is(CONTAINER_CATEGORY)
                                           .and("programmaticName")
                                           .is(primaryCategoryName);
            filter.setQuery(query.getCriteriaObject()
                                 .toString());
            final Page<JsonNode> page = dataDictionaryService.getPage(null, filter);
            // A valid primary category is left exactly as given.
            if (page.getTotalElements() == 0) {
                throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorInvalidPrimaryCategory(primaryCategoryName));
            }
        } else {
            //if no primary category is provided we set it to the most specific category in the hierarchy
            final Collection<Criteria> orExpression = CollectionUtils.collect(hierarchyMap.keySet(), element -> Criteria.where("programmaticName")
                                                                                                                      .is(element));
            // Same or-query over the hierarchy names as in the categories fallback.
            final Criteria query = Criteria.where("classification")
                                           .is(CONTAINER_CATEGORY)
                                           .orOperator(orExpression.toArray(new Criteria[orExpression.size()]));
            filter.setQuery(query.getCriteriaObject()
                                 .toString());

            // Starting at 0 means that when no hierarchy name matches, the name at rank 0 is
            // chosen.
            AtomicInteger highestRank = new AtomicInteger(0);
            QueryResultHelper.forEach(dataDictionaryService, filter, input -> {
                // Every returned name came from the hierarchy set, so the lookup finds a rank.
                final Integer rank = hierarchyMap.get(input.get("programmaticName")
                                                            .asText());
                // Keeps the maximum rank. With both DEVICE (0) and NETWORK_DEVICE (1) defined, it
                // ends at 1; with only DEVICE defined, it stays 0.
                highestRank.set((rank > highestRank.get()) ? rank : highestRank.get());
            });
            // The inverse view turns the winning rank back into its converted name.
            final TextNode node = new TextNode(hierarchyMap.inverse()
                                                               .get(highestRank.get()));
            objectDataIn.set("primaryCategoryProgrammaticName", node);
        }
    }
}
