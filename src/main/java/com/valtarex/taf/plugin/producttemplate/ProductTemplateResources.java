/*
 * Message keys passed to the platform exceptions, which receive the key together with an argument
 * array that fills the message. The missing-field key gets the offending field path, the
 * record-not-found key gets the requested id, and the service-missing key is raised with no
 * arguments when the template service cannot be found.
 */
package com.valtarex.taf.plugin.producttemplate;

public class ProductTemplateResources {

	
   public static final String ERROR_TEMPLATE_SERVICE_MISSING ="taf-plugin-producttemplate.error.template.service.missing";
	public static final String ERROR_MISSING_REQUIRED_FIELD = "taf-plugin-producttemplate.error.missing.requred.field";
	/**
	 * Raised by the CRUD handler's update hook when the lookup by _id returns an empty page.
	 */
	public static final String ERROR_TEMPLATE_RECORD_NOT_FOUND = "taf-plugin-producttemplate.error.service.record.not.found";
    

	/**
	 * Keys from here on carry the "taf-plugin-template" prefix, unlike the three above.
	 */
	public static final String ERROR_COMMAND_NO_STRATEGY = "taf-plugin-template.error.service.command.no-strategy";
	
	 public static final String ERROR_VALIDATION_INVALIDCLASSIFIER = "taf-plugin-template.error.service.validation.invalidClassifier";
	
	public static final String ERROR_COMMAND_CANNOT_EXECUTE = "taf-plugin-template.error.service.command.cannot-execute";
	public static final String ERROR_COMMAND_CANNOT_COMPILE_SCRIPT = "taf-plugin-template.error.service.script.cannot-compile-script";
	public static final String ERROR_CANNOT_RETRIEVE_NAME_VERSION = "taf-plugin-template.error.service.cannot-retrieve-template-name-version";
	public static final String ERROR_CANNOT_PARSE_RESULT = "taf-plugin-template.error.service.script.cannot-parse-result";
	public static final String ERROR_CANNOT_READ_RESULT = "taf-plugin-template.error.service.script.cannot-read-result";
	public static final String ERROR_CANNOT_INSTANTIATE_PROCESSOR = "taf-plugin-template.error.service.processor.cannot-instantiate";
	public static final String ERROR_CANNOT_RETRIEVE_TEMPLATE_ID = "taf-plugin-template.error.service.cannot-retrieve-template-id";
	
	public static final String ERROR_TEMPLATE_CALL_COMMAND_MUST_RECEIVE_OBJECT = "taf-plugin-template.error.service.command.template-call-must-receieve-object";

    // this class is not intend to be instantiated
    private ProductTemplateResources() {
    }
}
