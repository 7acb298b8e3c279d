/*
 * Validates the correlation types of base objects on create and update, and removes an object's
 * relationships after it is deleted. validateCorrelationTypes walks the correlations array and
 * hands each entry to validateCorrelationType. That method looks up the dictionary-terms service
 * for a term classified as correlationType whose programmaticName equals the entry's type. The
 * first unknown type stops the save with a localized business exception. After a delete, the
 * object's _id is passed to the relationship service.
 */
package com.valtarex.taf.plugin.commonmodel.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.relations.RelationshipService;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;

/**
 * This class contains behavior for all base objects.
 */
public class BaseObjectHandler implements OnBeforeUpdate, OnBeforeCreate, OnAfterDelete {
    /**
     * Field names and classification values used in the dictionary-terms query.
     */
    private static final String CORRELATIONS = "correlations";
    private static final String PROGRAMMATIC_NAME = "programmaticName";
    private static final String CLASSIFICATION = "classification";
    private static final String CORRELATION_TYPE = "correlationType";
    
    private static final String SERVICE_DICTIONARY_TERMS = "dictionaryterms";


    private static final Logger LOGGER = LoggerFactory.getLogger(BaseObjectHandler.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;
    
    /**
     * Used only after a delete, to drop relations that reference the deleted object.
     */
    @Autowired
    private RelationshipService relationshipService;

    public JsonNode onBeforeCreate(JsonNode dataIn) {
        validateCorrelationTypes(dataIn);
        return dataIn;
    }

    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        validateCorrelationTypes(dataIn);
        return dataIn;
    }

    /**
     * Create and update share this check, so an object can never be stored with an unknown
     * correlation type.
     */
    protected void validateCorrelationTypes(JsonNode dataIn) {
        JsonNode correlations = dataIn.get(CORRELATIONS);
        // Objects with no correlations field skip validation; when present, the field must be an
        // array.
        if (correlations == null) {
            return;
        }

        for (JsonNode correlation : (ArrayNode) correlations) {
            validateCorrelationType(correlation);
        }
    }

    protected void validateCorrelationType(JsonNode correlation) {
        // Entries without a correlationType are accepted unchecked.
        String correlationType = correlation.path(CORRELATION_TYPE).asText(null);
        if (correlationType == null) {
            return;
        }
        
        DomainService dictionaryTermsService = domainServiceFactory.get(SERVICE_DICTIONARY_TERMS);

        // The classification value is the same string as the field name. For example, type
        // dependsOn is accepted only if a term with classification correlationType and
        // programmaticName dependsOn exists.
        Criteria criteria = Criteria.where(CLASSIFICATION).is(CORRELATION_TYPE).and(PROGRAMMATIC_NAME).is(correlationType);

        Filter filter = new Filter();
        filter.setQuery(criteria.getCriteriaObject().toString());

        // Only the first page of size one is read; the total count decides validity.
        Page<JsonNode> nodes = dictionaryTermsService.getPage(new PageRequest(0, 1), filter);
        if (nodes.getTotalElements() <= 0) {
            // The whole correlation entry is logged before the exception propagates to abort the
            // save.
            LOGGER.error("Invalid correlation type specified in correlation of base object [{}]", correlation);

            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorInvalidCorrelationType(correlationType));
        }
    }

    public JsonNode onAfterDelete(JsonNode dataIn) {
        //Remove this object for all relations
        String id = dataIn.path("_id").asText();
        relationshipService.delete(id);
        return dataIn;

    }
}
