package com.valtarex.taf.plugin.producttemplate.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.producttemplate.ProductTemplateConstants;
import com.valtarex.taf.plugin.producttemplate.ProductTemplateResources;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

/**
 * Checks new product templates and keeps identifying product fields fixed on update.
 */
@Component("productTemplateCrudHandler")
public class ProductTemplateCrudHandler implements OnBeforeCreate, OnBeforeUpdate {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProductTemplateCrudHandler.class);

	@Autowired
	DomainServiceFactory serviceFactory;

	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		//check required fields exist in the data input
		validateFieldExists(ProductTemplateConstants.NAME, dataIn);
		// Nested paths are checked through findField, so a missing product node fails here as a
		// missing field.
		validateFieldExists(ProductTemplateConstants.FIELD_MANUFACTURER, dataIn);
		validateFieldExists(ProductTemplateConstants.FIELD_MODEL, dataIn);
		validateFieldExists(ProductTemplateConstants.FIELD_VERSION, dataIn);
		validateFieldExists(ProductTemplateConstants.FIELD_CLASSIFICATION, dataIn);
		
		
		// Must run after the checks above, since it reads manufacturer and model without null
		// checks.
		addTypeIdentifierTag(dataIn);
	    return dataIn;
	}
	@Override
	public JsonNode onBeforeUpdate(JsonNode dataIn) {
		//get ID to use in the filter
		String templateId = dataIn.get(ProductTemplateConstants.PROPERTY_ID).asText();
		// A lookup failure returns null here and causes a NullPointerException at getPage.
		DomainService templateService = serviceFactory.get(ProductTemplateConstants.SERVICE_NAME);
		Filter primFilter = new Filter();
		// escape the id so it cannot break out of the quoted query value
		String escapedId = templateId.replace("\\", "\\\\").replace("'", "\\'");
        // The id is quoted in the query text, so it is escaped first; a backslash is doubled
        // before quotes are escaped so added escapes are not doubled again.
        primFilter.setQuery("{ _id: '" + escapedId + "'} ");
        // Only the first match is read; the id is expected to be unique.
        Page<JsonNode> primPage = templateService.getPage(new PageRequest(0, 1), primFilter);
        if (primPage.getContent().isEmpty()) {
        	LOGGER.error("onBeforeUpdate missing required rec: "+templateId);       
			throw new MtpBusinessLogicException(null,
					ProductTemplateResources.ERROR_TEMPLATE_RECORD_NOT_FOUND,
					new Object[] { templateId });
        }
        // The stored record wins for the fields below, so clients cannot change product identity
        // or version on update.
        JsonNode orgRec = primPage.getContent().get(0);
        //put back the original manufacturer, model and model qualifier, version, typeIdentifier and classifier
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_MANUFACTURER, orgRec, dataIn);
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_MODEL, orgRec, dataIn);
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_MODELQUAL, orgRec, dataIn);
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_VERSION, orgRec, dataIn);
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_CLASSIFICATION, orgRec, dataIn);
        // The copy is skipped when the stored record or the incoming data lacks the product node.
        copyFieldOnUpdate(ProductTemplateConstants.FIELD_PRODTYPEIDENTIFIER, orgRec, dataIn);
        
     
	    return dataIn;
	}
	// validate the presence of the required field, also supports nested fields 
	private void validateFieldExists(String field, JsonNode dataIn) {
		JsonNode nodeData = findField(field, dataIn);	  	
		// A field that exists but has empty text counts as missing; for an object node asText() is
		// empty, so it fails too.
		if (  (nodeData == null) || nodeData.asText().isEmpty())   {
			LOGGER.error("onBeforeCreate missing required node: "+field);
			throw new MtpBusinessLogicException(null, ProductTemplateResources.ERROR_MISSING_REQUIRED_FIELD,
										  new Object[] { field });
		} else {
			return;
		}
        		
	}
	
	/**
	 * Walks a dotted path one level per call, e.g. "product.model" reads "product" then "model";
	 * returns null when any level is absent.
	 */
	private JsonNode findField(String field, JsonNode dataIn) {
		 if (field.indexOf(".") >-1) {
			 //nested fields need to handle subset of data nodes
			 String nodeName =field.substring(0, field.indexOf("."));
			 String fieldName = field.substring(field.indexOf(".")+1);
            JsonNode nodeData =  dataIn.get(nodeName);	
            if (nodeData ==null) {
            	return null;
            } else {
            	return findField(fieldName, nodeData);
            }
		 } else {
			 return dataIn.get(field);
		 }
		 
	 }

	/***
	 * tags the product with a type identifier built from manufacturer, model and qualifier
	 * @param dataIn
	 */
	 private void addTypeIdentifierTag(JsonNode dataIn) {
		 
		 //the type identifier lives in the product node
		 JsonNode productNode = dataIn.get(ProductTemplateConstants.FIELD_PRODUCT);
		 
		 // Throws NullPointerException when the input has no product node; a tag the client
		 // already gave is kept.
		 JsonNode  typeId = productNode.get(ProductTemplateConstants.FIELD_TYPEIDENTIFIER);
		 if(typeId == null){
		  
		 //get the proper join format for the manufacturer, model name and qualifier	  
		  String typeIdTag = findField(ProductTemplateConstants.FIELD_MANUFACTURER, dataIn).asText();
		  // Parts are joined with no separator, so "Acme" + "X 1/2" with no qualifier gives
		  // "ACMEX$1$2".
		  typeIdTag += findField(ProductTemplateConstants.FIELD_MODEL, dataIn).asText();
		  typeIdTag += findField(ProductTemplateConstants.FIELD_MODELQUAL, dataIn) == null? "" :
			                                           findField(ProductTemplateConstants.FIELD_MODELQUAL, dataIn).asText();
			                                          
		  // replace the space for '$' as well as '/'
		  typeIdTag = typeIdTag.replace(" ", "$"); 
		  typeIdTag = typeIdTag.replace("/", "$"); 
		  
		  // Uses the default locale for upper-casing.
		  typeIdTag= typeIdTag.toUpperCase();
		  
		  
		  ((ObjectNode) productNode).put(ProductTemplateConstants.FIELD_TYPEIDENTIFIER, typeIdTag);
		 }
	}

	 //to be used on the update to copy back original value moving nested structure
	private void copyFieldOnUpdate(String field, JsonNode orgRec, JsonNode dataIn) {
	        // Same first-dot split as findField, so deeper paths recurse one level at a time.
	        if (field.indexOf(".") >-1) {
				 //nested fields need to handle subset of data nodes
				 String nodeName =field.substring(0, field.indexOf("."));
				 String fieldName = field.substring(field.indexOf(".")+1);
               JsonNode orgData =  orgRec.get(nodeName);	
               JsonNode nodeData = dataIn.get(nodeName);
               if (orgData == null) {
               	  //no original data use the data from the new node clone
               	  return;
               } else {
              	   copyFieldOnUpdate(fieldName, orgData, nodeData);
               }
			 
		 } else {			
			 JsonNode orgFieldData =  orgRec.get(field);
			 // The original value replaces the incoming one only when both sides are present; if
			 // the incoming node is absent, nothing is copied.
			 if (orgFieldData !=null && dataIn != null)  {
				 ((ObjectNode) dataIn).set(field, orgFieldData);
			 }
		 }
		
	}
}
