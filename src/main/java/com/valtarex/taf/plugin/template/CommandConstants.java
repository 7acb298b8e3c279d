/*
 * Gathers the string constants for commands: the PATH segment "commands", the names of a command's
 * fields, and the location values of its cluster selector. Every member is a static final String,
 * so the class carries no state, yet its protected constructor still lets subclasses or code in
 * this package create instances.
 */
package com.valtarex.taf.plugin.template;

public class CommandConstants {
	
	public static final String PATH = "commands";
	
	/**
	 * Holds "_id", the same text as JobConstants.ID and TemplateConstants.PROPERTY_ID, so the
	 * three must change together.
	 */
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String PROG_NAME = "programmaticName";
	public static final String EXPECTED_COMPLETION_TIME = "expectedCompletionTime";
	public static final String EXECUTION_TIMEOUT = "executionTimeout";
	public static final String CLUSTER_SELECTOR = "clusterSelector";
	public static final String CLUSTER_SELECTOR_LOC = "location";
	public static final String CLUSTER_SELECTOR_LOC_ALL = "all";
	public static final String CLUSTER_SELECTOR_LOC_ANY = "anyOne";
	public static final String CLUSTER_SELECTOR_LOC_SELECT_ONE = "selectOne";
	public static final String CLUSTER_SELECTOR_LOC_SELECT_SET = "selectedSet";
	public static final String CLUSTER_SELECTOR_ARG_SELECTOR = "argumentSelector";
	public static final String CLUSTER_SELECTOR_ARG_NAME = "argumentName";
	public static final String CLUSTER_SELECTOR_ARG_VALUE = "argumentValue";
	
	public static final String HANDLER = "onExecuteCommand";
	public static final String OWNER = "owner";
	public static final String PARAM_SCHEMA_ID = "parameterSchemaId";
	public static final String RETURN_SCHEMA_ID = "returnSchemaId";
	
	
    /**
     * Hidden constructor.
     */
    protected CommandConstants() {
        // Hidden constructor.
    }
}
