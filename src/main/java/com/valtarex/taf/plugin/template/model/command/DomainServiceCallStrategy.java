/*
 * Sends a command's request JSON to a domain service chosen by name, using the action configured
 * on the command: create, delete, patch update or query. The service is looked up through the
 * factory on every call. The setter lets the factory be supplied without autowiring. A missing or
 * unhandled action raises a business-logic error. Otherwise the service result becomes the input
 * of the post-script step.
 */
package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.template.model.Command;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public class DomainServiceCallStrategy extends CommandStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(DomainServiceCallStrategy.class);

	/**
	 * DELETE and UPDATE read the target id from this request field with textValue. A missing field
	 * makes get return null and the call fails, which execute reports as the cannot-execute error.
	 */
	private static final String DOMAIN_SERVICE_ID_FIELD = "_id";
	
	@Autowired
	protected DomainServiceFactory serviceFactory;


	
	public void setServiceFactory(DomainServiceFactory serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	@Override
	public JsonNode executeCommand(final JsonNode request, final Command command) {
		LOGGER.info("executing executeCommand will call " + command.getDomainServiceCall().getServiceName()
				+ " executing " + command.getDomainServiceCall().getAction() + " with request:" + request);

		// Checked before the switch, because switching on a null enum would throw a
		// NullPointerException instead of this error.
		if (command.getDomainServiceCall().getAction() == null) {
			LOGGER.error("No action defined in command :" + command.getName());
			throw new MtpBusinessLogicException(null, "taf-plugin-template.error.service.command.no-action",
					new Object[] { command.getName() });
		}

		LOGGER.debug("find service " + command.getDomainServiceCall().getServiceName());
		DomainService service = serviceFactory.get(command.getDomainServiceCall().getServiceName());

		JsonNode response = null;
		switch (command.getDomainServiceCall().getAction()) {
		case CREATE:
			response = service.create(request);
			break;
		case DELETE:
			// Delete returns nothing, so the response passed on stays null.
			service.delete(request.get(DOMAIN_SERVICE_ID_FIELD).textValue());
			break;
		case UPDATE:
			response = service.patchUpdate(request.get(DOMAIN_SERVICE_ID_FIELD).textValue(), request);
			break;
		case QUERY:
			// The whole request is sent as the query text. The page size of 1 means at most the
			// first match comes back, wrapped in an array. With no match the array is empty.
			Filter filter = new Filter();
			filter.setQuery(request.toString());
			Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);
			response = OBJECT_MAPPER.convertValue(page.getContent(), ArrayNode.class);
			break;
		default:
			LOGGER.error("No action " + command.getDomainServiceCall().getAction() + " is defined in command :"
					+ command.getName());
			throw new MtpBusinessLogicException(null, "taf-plugin-template.error.service.command.no-action",
					new Object[] { command.getName() });
		}

		LOGGER.info("executeCommand returned respone :" + response);

		return response;

	}

}
