/*
 * Collects the plugin's localization message keys as public constants, each paired with a static
 * factory that wraps the key and its arguments in a Message. Callers read the key and the argument
 * array back from the Message to build a localized error. The class itself cannot be instantiated,
 * and every member apart from the nested Message is static.
 */
package com.valtarex.taf.plugin.template.util;

/**
 * A utility class for handling messages and messages keys for the project
 **/
public class MessageUtil {

    /**
     * The string value, not the constant name, is what a Message carries as its key, so editing a
     * value changes the key every caller receives.
     */
    public static final String ERROR_SERVICE_CANNOT_RETRIEVE_COMMAND_ID =
            "taf-plugin-template.error.service.cannot-retrieve-command-id";

    /**
     * OnExecuteActionExecuteTemplate passes this same text as a literal rather than through this
     * constant.
     */
    public static final String ERROR_SERVICE_CANNOT_RETRIEVE_TEMPLATE_ID =
            "taf-plugin-template.error.service.cannot-retrieve-template-id";

    public static final String ERROR_SERVICE_CANNOT_RETRIEVE_TEMPLATE_NAME_VERSION =
            "taf-plugin-template.error.service.cannot-retrieve-template-name-version";

    public static final String ERROR_SERVICE_COMMAND_CANNOT_EXECUTE =
            "taf-plugin-template.error.service.command.cannot-execute";

    public static final String ERROR_SERVICE_COMMAND_NO_ACTION =
            "taf-plugin-template.error.service.command.no-action";

    public static final String ERROR_SERVICE_COMMAND_NO_STRATEGY =
            "taf-plugin-template.error.service.command.no-strategy";

    public static final String ERROR_SERVICE_COMMAND_NO_TYPE =
            "taf-plugin-template.error.service.command.no-type";

    public static final String ERROR_SERVICE_COMMAND_TEMPLATE_CALL_MUST_RECEIEVE_OBJECT =
            "taf-plugin-template.error.service.command.template-call-must-receieve-object";

    public static final String ERROR_SERVICE_PROCESSOR_CANNOT_INSTANTIATE =
            "taf-plugin-template.error.service.processor.cannot-instantiate";

    public static final String ERROR_SERVICE_SCRIPT_CANNOT_COMPILE_SCRIPT =
            "taf-plugin-template.error.service.script.cannot-compile-script";

    public static final String ERROR_SERVICE_SCRIPT_CANNOT_PARSE_RESULT =
            "taf-plugin-template.error.service.script.cannot-parse-result";

    public static final String ERROR_SERVICE_SCRIPT_CANNOT_READ_RESULT =
            "taf-plugin-template.error.service.script.cannot-read-result";

    public static final String ERROR_SERVICE_SCRIPT_CANNOT_READ_SCRIPT =
            "taf-plugin-template.error.service.script.cannot-read-script";

    /**
     * This key ends in a camel-case segment, unlike the hyphenated keys above, and its factory
     * below is named errorServiceValidationInvalidclassifier.
     */
    public static final String ERROR_SERVICE_VALIDATION_INVALIDCLASSIFIER =
            "taf-plugin-template.error.service.validation.invalidClassifier";

    /**
     * The private constructor stops instances from being created, since everything is reached
     * statically.
     */
    private MessageUtil() {
    }

    /**
     * Each factory builds a fresh argument array on every call, so Messages never share one. For
     * example, errorServiceCannotRetrieveCommandId(42) gives the cannot-retrieve-command-id key
     * with parameters [42].
     */
    public static final Message errorServiceCannotRetrieveCommandId(Object commandId) {
        return new Message(ERROR_SERVICE_CANNOT_RETRIEVE_COMMAND_ID, new Object[] { commandId });
    }

    public static final Message errorServiceCannotRetrieveTemplateId(Object templateId) {
        return new Message(ERROR_SERVICE_CANNOT_RETRIEVE_TEMPLATE_ID, new Object[] { templateId });
    }

    /**
     * Arguments keep the order name then version, so they sit at parameter index 0 and index 1.
     */
    public static final Message errorServiceCannotRetrieveTemplateNameVersion(Object templateName,
            Object templateVersion) {
        return new Message(ERROR_SERVICE_CANNOT_RETRIEVE_TEMPLATE_NAME_VERSION,
                new Object[] { templateName, templateVersion });
    }

    public static final Message errorServiceCommandCannotExecute(Object command) {
        return new Message(ERROR_SERVICE_COMMAND_CANNOT_EXECUTE, new Object[] { command });
    }

    public static final Message errorServiceCommandNoAction(Object command) {
        return new Message(ERROR_SERVICE_COMMAND_NO_ACTION, new Object[] { command });
    }

    /**
     * The command comes first and the strategy second in the parameter array.
     */
    public static final Message errorServiceCommandNoStrategy(Object command, Object strategy) {
        return new Message(ERROR_SERVICE_COMMAND_NO_STRATEGY, new Object[] { command, strategy });
    }

    public static final Message errorServiceCommandNoType(Object command) {
        return new Message(ERROR_SERVICE_COMMAND_NO_TYPE, new Object[] { command });
    }

    public static final Message errorServiceCommandTemplateCallMustReceieveObject(Object command) {
        return new Message(ERROR_SERVICE_COMMAND_TEMPLATE_CALL_MUST_RECEIEVE_OBJECT, new Object[] { command });
    }

    public static final Message errorServiceProcessorCannotInstantiate(Object processor) {
        return new Message(ERROR_SERVICE_PROCESSOR_CANNOT_INSTANTIATE, new Object[] { processor });
    }

    public static final Message errorServiceScriptCannotCompileScript(Object script) {
        return new Message(ERROR_SERVICE_SCRIPT_CANNOT_COMPILE_SCRIPT, new Object[] { script });
    }

    public static final Message errorServiceScriptCannotParseResult(Object result) {
        return new Message(ERROR_SERVICE_SCRIPT_CANNOT_PARSE_RESULT, new Object[] { result });
    }

    public static final Message errorServiceScriptCannotReadResult(Object result) {
        return new Message(ERROR_SERVICE_SCRIPT_CANNOT_READ_RESULT, new Object[] { result });
    }

    public static final Message errorServiceScriptCannotReadScript(Object script) {
        return new Message(ERROR_SERVICE_SCRIPT_CANNOT_READ_SCRIPT, new Object[] { script });
    }

    public static final Message errorServiceValidationInvalidclassifier(Object classifier) {
        return new Message(ERROR_SERVICE_VALIDATION_INVALIDCLASSIFIER, new Object[] { classifier });
    }

    /**
     * Pairs a key with its localization arguments. Its constructors are private, but the enclosing
     * class's factories can still call them because Message is nested.
     */
    public static class Message {
        /**
         * Both fields have package access and no setters, so only code in this package can change
         * them after construction.
         */
        String key;

        Object[] localizationParameters;

        private Message(String key) {
            super();
            this.key = key;
        }

        private Message(String key, Object[] localizationParameters) {
            super();
            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        public String getKey() {
            return key;
        }

        /**
         * The stored array itself is returned, not a copy, so changing its elements changes this
         * Message's parameters.
         */
        public Object[] getLocalizationParameters() {
            return localizationParameters;
        }

    }

}
