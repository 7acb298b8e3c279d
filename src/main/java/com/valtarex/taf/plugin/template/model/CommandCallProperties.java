/*
 * Holds the entity name and the JSON keys of a command call; CommandCall's annotations use these
 * keys, so a change here renames its JSON fields.
 */
package com.valtarex.taf.plugin.template.model;

public abstract class CommandCallProperties {
	public final static String ENTITY_NAME = "CommandCall";
	public final static String COMMAND_PROGRAMATIC_NAME = "commandProgramaticName";
	public final static String RUN_MODE = "runMode";
	protected CommandCallProperties() {
	}
}
