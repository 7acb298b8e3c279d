/*
 * Transforms the request JSON locally according to the command's JSON action: merge the elements
 * of an array, filter by paths, extract one path, or clone. The work is delegated to a single
 * JsonUtils instance. A missing or unhandled action raises a business-logic error. If no paths are
 * configured, the path actions return the request unchanged.
 */
package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.template.functions.JsonUtils;
import com.valtarex.taf.plugin.template.model.Command;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Iterators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonStrategy extends CommandStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(JsonStrategy.class);

	private JsonUtils utils = new JsonUtils();

	@Override
	public JsonNode executeCommand(final JsonNode request, final Command command) {
		LOGGER.info(
				"executing executeCommand will executed " + command.getJsonCommand().getAction() + " with request:" + request);

		// Checked before the switch, because switching on a null enum would throw a
		// NullPointerException instead of this error.
		if (command.getJsonCommand().getAction() == null) {
			LOGGER.error("No action defined in command :" + command.getName());
			throw new MtpBusinessLogicException(null, "taf-plugin-template.error.service.command.no-action",
					new Object[] { command.getName() });
		}

		JsonNode response = request;
		switch (command.getJsonCommand().getAction()) {
		case MERGE:
			response = executeMerge(request);
			break;
		case FILTER:
			response = executeFilter(request, command);
			break;
		case JPATH:
			response = executeJPath(request, command);
			break;
		case CLONE:
			response = utils.clone(request);
			break;
		default:
			LOGGER.error(
					"No action " + command.getJsonCommand().getAction() + " is not defined in command :" + command.getName());
			throw new MtpBusinessLogicException(null, "taf-plugin-template.error.service.command.no-action",
					new Object[] { command.getName() });
		}
		LOGGER.info("executeCommand returned respone :" + response);
		return response;
	}

	/**
	 * Only the first configured path is used. With paths ["a","b"], only "a" is extracted and "b"
	 * is ignored.
	 */
	private JsonNode executeJPath(JsonNode request, Command command) {
		if (command.getJsonCommand().getJpath() != null && !command.getJsonCommand().getJpath().isEmpty()) {
			return utils.jPath(request, command.getJsonCommand().getJpath().get(0));
		}
		return request;
	}

	/**
	 * Unlike the jpath action, every configured path is passed to the filter at once as an array.
	 */
	private JsonNode executeFilter(JsonNode request, Command command) {
		if (command.getJsonCommand().getJpath() != null && !command.getJsonCommand().getJpath().isEmpty()) {
			return utils.filter(request, command.getJsonCommand().getJpath().toArray(new String[] {}));
		}
		return request;
	}

	/**
	 * Only an array is merged, with its elements passed in array order. A single object, for
	 * example, is returned as it is.
	 */
	private JsonNode executeMerge(JsonNode request) {
		if (request.isArray()) {
			return utils.merge(Iterators.toArray(request.elements(), JsonNode.class));
		}
		return request;
	}

}
