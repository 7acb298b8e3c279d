/*
 * Gathers the string constants of the template plugin: field and path names for templates, service
 * and action names, dictionary term field names, the three variable names of a processor's global
 * context, and, in the nested Resources class, message keys for errors. Its private constructors
 * stop any instance from being made.
 */
package com.valtarex.taf.plugin.template;

public class TemplateConstants 
{
	public final static String PATH ="templates";
	public final static String TEMPLATE = "template";
	public final static String BODY = "body";
	public final static String SUBJECT = "subject";
	public final static String PARAMETER_DATA = "parameterData";
	public final static String NAME = "name";
	public final static String RESPONSE = "response";
	
	/**
	 * SERVICE_NAME "resourcetemplates" and PATH "templates" are distinct strings and cannot stand
	 * in for each other.
	 */
	public final static String SERVICE_NAME = "resourcetemplates";
	/**
	 * Equal to JobConstants.PATH, "jobs".
	 */
	public final static String JOB_SERVICE_NAME = "jobs";
	public final static String ACTION_EXECUTE_TEMPLATE = "executetemplate";
	public final static String PROPERTY_ID = "_id";
	public final static String PROPERTY_CLASSIFIER = "classifier";
	
	public final static String DICTIONARY_SERVICE = "dictionaryterms";
	public final static String DICTIONARY_PROG_NAME = "programmaticName";
	public final static String DICTIONARY_CLASSIFICATION = "classification";
	public final static String TEMPLATE_CLASSIFIER_PROG_NAME = "templateClassifier";
	
	/*global context variable names*/
	public final static String PROCESSOR_REQUEST_NAME = "request";
	/**
	 * Same text as RESPONSE above, "response"; both names give one value.
	 */
	public final static String PROCESSOR_RESPONSE_NAME = "response";
	public final static String PROCESSOR_CONTEXT_NAME = "context";
	
    /**
     * Hidden constructor.
     */
	private TemplateConstants() {
		// Hidden constructor.
	}
    
    public static class Resources {
		
    	/**
    	 * This key starts with "taf.plugin.template." while each key below starts with
    	 * "taf-plugin-template.", so a lookup by prefix must allow for both forms.
    	 */
    	public static final String INVALID_TEMPLATE = "taf.plugin.template.invalid";
    	
		
		/**
		 * Each key joins the "taf-plugin-template" prefix and its suffix with +; both parts are
		 * literals, so the result is still a compile-time constant, usable in annotations and
		 * switch cases.
		 */
		public static final String ERROR_COMMAND_NO_ACTION = "taf-plugin-template" +
				".error.service.command.no-action";
		public static final String ERROR_COMMAND_NO_STRATEGY = "taf-plugin-template" +
				".error.service.command.no-strategy";
		public static final String ERROR_VALIDATION_INVALIDCLASSIFIER = "taf-plugin-template" +
				".error.service.validation.invalidClassifier";
		public static final String ERROR_COMMAND_CANNOT_EXECUTE = "taf-plugin-template" +
				".error.service.command.cannot-execute";
		public static final String ERROR_COMMAND_CANNOT_COMPILE_SCRIPT = "taf-plugin-template" +
				".error.service.script.cannot-compile-script";
		public static final String ERROR_CANNOT_RETRIEVE_NAME_VERSION = "taf-plugin-template" +
				".error.service.cannot-retrieve-template-name-version";
		public static final String ERROR_CANNOT_PARSE_RESULT = "taf-plugin-template" +
				".error.service.script.cannot-parse-result";
		public static final String ERROR_CANNOT_READ_RESULT = "taf-plugin-template" +
				".error.service.script.cannot-read-result";
		public static final String ERROR_CANNOT_INSTANTIATE_PROCESSOR = "taf-plugin-template" +
				".error.service.processor.cannot-instantiate";
		public static final String ERROR_CANNOT_RETRIEVE_TEMPLATE_ID = "taf-plugin-template" +
				".error.service.cannot-retrieve-template-id";
		public static final String ERROR_TEMPLATE_CALL_COMMAND_MUST_RECEIVE_OBJECT = "taf-plugin-template" +
				".error.service.command.template-call-must-receieve-object";
		
		
	  
		
		
	    /**
	     * Hidden constructor.
	     */
		private Resources() {
			// Hidden constructor.
		}
	}
}
