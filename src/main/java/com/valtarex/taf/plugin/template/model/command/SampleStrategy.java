/*
 * Returns the command's configured sample JSON in place of any real call and ignores the request.
 * Without a sample configuration the result is null, which then reaches the post-script step.
 */
package com.valtarex.taf.plugin.template.model.command;

import com.valtarex.taf.plugin.template.model.Command;
import com.fasterxml.jackson.databind.JsonNode;

public class SampleStrategy extends CommandStrategy {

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
		if(command.getSampleCommand() != null) {
			return command.getSampleCommand().getSample();
		}
		return null;
	}

}
