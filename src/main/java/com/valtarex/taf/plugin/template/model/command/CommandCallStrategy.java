/*
 * Turns a command call into a job record and runs it through the job service. executeCommand is
 * the hook that CommandStrategy.execute calls between the pre-script and the post-script. It
 * fetches the "jobs" domain service and builds a payload holding the request, the run mode and the
 * command's programmatic name. It creates the job from that payload. The run mode then decides
 * whether the job runs in the background or is waited on for a result.
 */
package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.taf.plugin.template.model.Command;
import com.valtarex.taf.plugin.template.model.CommandCall;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CommandCallStrategy extends CommandStrategy {

	private static final Logger LOGGER = LoggerFactory.getLogger(CommandCall.class);
	@Autowired
	protected DomainServiceFactory serviceFactory;

	@Autowired
	private JobService jobService;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valtarex.taf.plugin.template.model.command.CommandStrategy#executeCommand(com.
	 * fasterxml.jackson.databind.JsonNode,
	 * com.valtarex.taf.plugin.template.model.Command)
	 */
	@Override
	public JsonNode executeCommand(JsonNode request, Command command) {
		LOGGER.info("Executing method executeCommand with parameter: {}", request);
		// The job is created before the switch, so a job record is persisted for every run mode,
		// including any mode the switch does not handle.
		DomainService jobRepository = serviceFactory.get("jobs");
		JsonNode job = createJob(request, jobRepository,
				command.getCommandCall().getCommandProgramaticName(), command.getCommandCall().getRunMode().value());
		JsonNode response = null;
		switch (command.getCommandCall().getRunMode()) {
		case ASYNC:
			// In fire-and-forget mode the response stays null, and that null is what the
			// post-script step in CommandStrategy.execute receives.
			jobService.executeJobFireAndForget(job);
			break;
		case SYNC:
			// Only synchronous mode yields a result; it is whatever the job service returns after
			// the job finishes.
			response = jobService.executeJobSynchronously(job);
			break;
		default:
			break;
		}
		LOGGER.debug("executeCommand method returned: {}", response);
		return response;
	}

	/**
	 * Create an instance of a Job through the job repository
	 * 
	 * @param request
	 * @param jobRepository
	 * @param runMode
	 * @return
	 */
	private JsonNode createJob(JsonNode request, DomainService jobRepository, String commandProgrammaticName,
			String runMode) {
		// The job payload carries the request under "parameterData" and the run mode as its string
		// value, for example "SYNC", next to the programmatic name.
		ObjectNode jobPayload = JsonNodeFactory.instance.objectNode();
		jobPayload.set("parameterData", request);
		jobPayload.set("runMode", new TextNode(runMode));
		jobPayload.set("commandProgrammaticName", new TextNode(commandProgrammaticName));
		return jobRepository.create(jobPayload);
	}

}
