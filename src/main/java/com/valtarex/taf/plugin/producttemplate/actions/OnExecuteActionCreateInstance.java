/*
 * Runs a stored resource template for a caller: the incoming JSON names the template by "id" and
 * supplies its input under "parameter". The template domain service is looked up through the
 * injected factory, the execute action is delegated to it, and its answer is returned unchanged as
 * an object node. When the factory has no such service, a server-error runtime exception is thrown
 * instead of returning null.
 */
package com.valtarex.taf.plugin.producttemplate.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.producttemplate.ProductTemplateConstants;
import com.valtarex.taf.plugin.producttemplate.ProductTemplateResources;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class OnExecuteActionCreateInstance implements OnExecuteCustomAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(OnExecuteActionCreateInstance.class);
	
    @Autowired
    private DomainServiceFactory domainServiceFactory;

  
     

	@Override
	public ObjectNode onExecuteCustomAction(JsonNode dataIn) {
		LOGGER.info("calling onExecuteAction with param:" + dataIn);
		
		ObjectNode dataout=null;
		// A missing "id" makes get return null, so asText throws before any service call.
		String templateId =dataIn.get("id").asText();		
		LOGGER.info("templateId:"+templateId);
		//call the template service
		DomainService templateService = domainServiceFactory.get(ProductTemplateConstants.TEMPLATE_SERVICE);
		if (templateService != null) {
		      // Passed on as is, so when "parameter" is absent the action receives null.
		      JsonNode paramNode = dataIn.get("parameter");
              // The cast requires the action's result to be a JSON object.
              dataout = (ObjectNode) templateService.executeAction(templateId, 
                		                                   ProductTemplateConstants.TEMPLATE_ACTION, 
                		                                   paramNode);
               LOGGER.info("Successfull executed return :" + dataout );
		       return dataout;
			}
			else
			{
				LOGGER.error("Cannot find template service:");
				throw new MtpRuntimeException(null, HttpStatus.INTERNAL_SERVER_ERROR,
						                      ProductTemplateResources.ERROR_TEMPLATE_SERVICE_MISSING,
						                      new Object[] {});
				
			}
	
		
	}

 
}
