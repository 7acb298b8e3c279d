package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.functions.LibraryLoader;
import com.valtarex.taf.plugin.template.model.Command;
import com.valtarex.taf.plugin.template.model.processor.Processor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * Base strategy: runs the pre script, then executeCommand, then the post script, and stores the
 * result in the command context under the command name.
 */
public class CommandStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(CommandStrategy.class);
	public static final String SERVICE_NAME = "templatecommands";
	public static final String CONTEXT_LIBRARY_LOADER = "loader";
	protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public CommandStrategy() {
		super();
	}

	/**
	 * Run command executing script pre and pos, also run the processor.
	 * 
	 * @param request
	 *            JsonNode with request to the command
	 * @param command
	 *            Command with all the configuration
	 * @return
	 */
	public JsonNode execute(JsonNode request, Command command) {

		LOGGER.info("executing execute with parameter :" + request);

		Processor processor = null;

		try {

			if (command.getContext() != null) {
				// The loader is put into the context before any script runs, so pre and post
				// scripts can reach it under the key "loader".
				command.getContext().put(CONTEXT_LIBRARY_LOADER, new LibraryLoader());
			}

			if (command.getProcessor() != null) {
				// A new processor is made for each call, and the same one serves both the pre and
				// the post script.
				processor = command.getProcessor().newProcessor();
			}

			// Order matters: the pre script shapes the request, executeCommand uses that result,
			// and the post script receives the command's output.
			JsonNode response = processScript(processor, executeCommand(
					processScript(processor, request, command.getPreScript(), command, true), command),
					command.getPostScript(), command, false);

			// The result is stored only when there is both a context and a name, so unnamed
			// commands leave no trace in the context.
			if (command.getContext() != null && command.getName() != null) {
				LOGGER.debug("Setting value " + command.getName() + " in context " + response);
				command.getContext().put(command.getName(), response);
				LOGGER.debug("New Context value:" + command.getContext().toString());
			}
			LOGGER.info("execute returned :" + response);
			return response;
		} catch (MtpRuntimeException e) {
			// MtpRuntimeException passes through unchanged so its own status and message key are
			// kept; any other exception becomes a NOT_ACCEPTABLE error.
			throw e;
		} catch (Exception e) {
			LOGGER.error("Error while trying to execute command", e);
			throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,
					"taf-plugin-template.error.service.command.cannot-execute", new Object[] { command.getName() });
		}

	}

	/**
	 * Run processor
	 * 
	 * @param processor
	 *            If processor is compile, run prescript OR script to run it, if
	 *            processor is null and script is not empty then return JSON
	 *            object from script
	 * @param request
	 * @param script
	 *            String with script to run or null
	 * @param command
	 * @return
	 */
	private JsonNode processScript(Processor processor, JsonNode request, String script, Command command,
			boolean isRequest) {

		JsonNode response = request;

		// With a processor, a non-empty script is run with "request" or "response" as the stage
		// label. A null or empty script returns the input unchanged.
		if (processor != null && script != null && !script.isEmpty()) {
			response = processor.process(command.getName(), request, script, command.getContext(),
					isRequest ? "request" : "response");

		} else if (processor == null && script != null && !script.isEmpty()) {
			LOGGER.debug("no processor, but script is not empty returning script ");
			try {
				response = OBJECT_MAPPER.readTree(script);
			} catch (IOException e) {
				LOGGER.debug("Error trying to conver script to Json", e);
				throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,
						"taf-plugin-template.error.service.script.cannot-compile-script",
						new Object[] { command.getName() });
			}
		}

		LOGGER.debug("prosses returned :" + response);
		return response;

	}

	/**
	 * Method to be override to create executer of command, by default return same
	 * JsonNode. This command do not read processor configuration.
	 * 
	 * @param request
	 * @param command
	 * @return
	 */
	protected JsonNode executeCommand(JsonNode request, Command command) {
		LOGGER.debug("Command " + command.getName() + " do not execute anything, then return same request");
		return request;
	}

}
