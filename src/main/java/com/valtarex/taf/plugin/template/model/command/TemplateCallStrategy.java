/*
 * Runs another stored template as one step of a command. It looks up the "resourcetemplates"
 * service and queries it by template name and version. It then calls the "executetemplate" action
 * on the first match, passing the request object. Both a failed lookup and a request that is not a
 * single object fail with NOT_ACCEPTABLE errors.
 */
package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.model.Command;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;

public class TemplateCallStrategy extends CommandStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCallStrategy.class);
	
	@Autowired
	protected DomainServiceFactory serviceFactory;

	public void setServiceFactory(DomainServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	@Override
	public JsonNode executeCommand(final JsonNode request, final Command command) {
		LOGGER.info("Executing method executeCommand with parameter: {}", request);
		DomainService service = serviceFactory.get("resourcetemplates");
		ObjectNode templateRequest = null;
		Filter filter = new Filter();
		// Build the query as a JSON object so name and version are escaped properly
		ObjectNode query = OBJECT_MAPPER.createObjectNode();
		// String.valueOf turns a null name or version into the text "null". Name "orders" with
		// version 2 gives the query {"name":"orders","version":"2"}.
		query.put("name", String.valueOf(command.getTemplateCall().getTemplateName()));
		query.put("version", String.valueOf(command.getTemplateCall().getTemplateVersion()));
		filter.setQuery(query.toString());
		LOGGER.info("Running query {}", filter.getQuery());
		// The page size of 1 means only the first matching template is ever used.
		Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);
		// The lookup is checked before the request shape, so a missing template is reported even
		// when the request is also invalid.
		if (page.getContent().isEmpty()) {
			throw new MtpRuntimeException(null, HttpStatus.NOT_ACCEPTABLE,
					"taf-plugin-template.error.service.cannot-retrieve-template-name-version",
					new Object[] { command.getTemplateCall().getTemplateName(),
							command.getTemplateCall().getTemplateVersion() });
		}
		if (request.isObject()) {
			templateRequest = (ObjectNode) request;
		} else if (request.isArray() && request.size() == 1) {
			// A one-element array is unwrapped, for example [{"a":1}] becomes {"a":1}. An empty or
			// longer array falls through to the error below.
			templateRequest = (ObjectNode) request.get(0);
		} else {
			throw new MtpRuntimeException(null, HttpStatus.NOT_ACCEPTABLE,
					"taf-plugin-template.error.service.command.template-call-must-receieve-object",
					new Object[] { command.getName() });
		}
		LOGGER.info("Calling template: {} version: {} with request: {}",
				new Object[] { command.getTemplateCall().getTemplateName(), command.getTemplateCall().getTemplateVersion(),
						templateRequest });
		// The matched template document's "_id" identifies which template the action runs on.
		JsonNode response = service.executeAction(page.getContent().get(0).get("_id").asText(),
				"executetemplate", templateRequest);
		LOGGER.debug("executeCommand method returned: {}", response);
		return response;
	}

}
