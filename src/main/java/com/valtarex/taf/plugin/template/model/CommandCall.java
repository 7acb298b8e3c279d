/*
 * Points to another command by its programmatic name and says whether it runs "sync" or "async".
 * The JSON keys come from CommandCallProperties, and null fields are left out. The nested RunMode
 * enum reads and writes its lowercase text through a static map. Any other text, including "SYNC",
 * is rejected with IllegalArgumentException during deserialization.
 */
package com.valtarex.taf.plugin.template.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ CommandCallProperties.COMMAND_PROGRAMATIC_NAME, CommandCallProperties.RUN_MODE })
public class CommandCall {
	@JsonProperty(CommandCallProperties.COMMAND_PROGRAMATIC_NAME)
	@JsonPropertyDescription("Reference to the TAF Command programatic name name that will be call by the Command.")
	private String commandProgramaticName;
	@JsonProperty(CommandCallProperties.RUN_MODE)
	@JsonPropertyDescription("Especifies how the command will be executed.")
	private RunMode runMode;

	@JsonProperty(CommandCallProperties.COMMAND_PROGRAMATIC_NAME)
	public String getCommandProgramaticName() {
		return commandProgramaticName;
	}

	@JsonProperty(CommandCallProperties.COMMAND_PROGRAMATIC_NAME)
	public void setCommandProgramaticName(String commandProgramaticName) {
		this.commandProgramaticName = commandProgramaticName;
	}

	@JsonProperty(CommandCallProperties.RUN_MODE)
	public RunMode getRunMode() {
		return runMode;
	}

	@JsonProperty(CommandCallProperties.RUN_MODE)
	public void setRunMode(RunMode runMode) {
		this.runMode = runMode;
	}

	// value() carries @JsonValue, so JSON holds "sync" or "async", and toString returns the same
	// text.
	public enum RunMode {
		SYNC("sync"), ASYNC("async");
		private final String value;
		/**
		 * Filled by the static block once both constants exist, because the constructor cannot
		 * reach it.
		 */
		private final static Map<String, RunMode> CONSTANTS = new HashMap<>();

		static {
			for (RunMode c : RunMode.values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		RunMode(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		@JsonValue
		public String value() {
			return this.value;
		}

		/**
		 * For example, "async" gives ASYNC, while "Async" or null throws IllegalArgumentException.
		 */
		@JsonCreator
		public static RunMode fromValue(String value) {
			RunMode constant = CONSTANTS.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}

	}
}
