/*
 * Gathers the string constants for jobs: the PATH segment "jobs", field names, and the fixed
 * values that run mode, status and state take. Names sharing a prefix belong together, as the
 * RESULTS_* entries do under results. Like CommandConstants, it has only static final Strings and
 * a protected constructor.
 */
package com.valtarex.taf.plugin.template;

public class JobConstants 
{
	public static final String PATH = "jobs";
	
	public static final String ID = "_id";
	public static final String CMD_PROG_NAME = "commandProgrammaticName";
	/**
	 * Run mode values are lowercase ("sync", "async") while status and state values are
	 * capitalized, so a case-sensitive comparison must use these constants rather than retyped
	 * text.
	 */
	public static final String RUN_MODE = "runMode";
	public static final String RUN_MODE_SYNCH = "sync";
	public static final String RUN_MODE_ASYNCH = "async";
	public static final String PRIORITY = "priority";
	
	public static final String STATUS = "status";
	public static final String STATUS_OK = "OK";
	public static final String STATUS_WARNING = "Warning";
	public static final String STATUS_CRITICAL = "Critical";
	
	/**
	 * STATE values are compared as exact strings, so their spelling and case must stay as they are.
	 */
	public static final String STATE = "state";
	public static final String STATE_NEW = "New";
	public static final String STATE_RUNNING = "Running";
	public static final String STATE_CANCELLED = "Cancelled";
	public static final String STATE_INTERRUPTED = "Interrupted";
	public static final String STATE_PENDING = "Pending";
	public static final String STATE_COMPLETED = "Completed";
	public static final String STATE_EXCEPTION = "Exception";
	
	public static final String EXE_DETAILS = "executionDetails";
	public static final String EXE_DETAILS_MULTI_NODE = "multiNode";

	public static final String EXE_DETAILS_NODES = "executingNodes";
	
	/**
	 * RESULTS_OUTCOME_* and RESULTS_PROGRESS_* extend the outcome and progress names, giving a
	 * two-level grouping of names under results.
	 */
	public static final String RESULTS = "results";
	public static final String RESULTS_NODE_ID = "nodeIdentifier";
	public static final String RESULTS_OUTCOME = "outcome";
	public static final String RESULTS_OUTCOME_RETURNED = "returnedData";
	public static final String RESULTS_OUTCOME_ERRORS = "errors";
	public static final String RESULTS_PROGRESS = "progress";
	public static final String RESULTS_PROGRESS_INDICATOR = "indicator";
	public static final String RESULTS_PROGRESS_MSG = "message";
	public static final String RESULTS_ADDTL_DETAILS = "additionalDetails";
	
	/**
	 * Same text as TemplateConstants.PARAMETER_DATA, "parameterData".
	 */
	public static final String PARAM_DATA = "parameterData";
	
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String ACTIVE = "active";
	public static final String RUN_ON_CREATE = "runOnCreate";
	public static final String SCHEDULED_JOB_ID = "scheduledJobId";
	/**
	 * The key text "runAsExecutionContext" differs from the constant's name, so search by value,
	 * not by name, when tracing where it is used.
	 */
	public static final String EXECUTION_CONTEXT = "runAsExecutionContext";
	

	public static final String PARENT_JOBS = "parentJobs";
	
	/**
	 * Hidden constructor.
	 */
	protected JobConstants() {
		// Hidden constructor.
	}

}
