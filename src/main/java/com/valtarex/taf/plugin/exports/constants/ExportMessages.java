/*
 * Defines the message keys the plugin reports for export outcomes and errors, each prefixed with
 * the plugin name to keep them in their own namespace.
 */
package com.valtarex.taf.plugin.exports.constants;

import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_PLUGIN_NAME;

/**
 * The class that contains the plugin specific messages.
 */
public class ExportMessages {

    /**
     * Resolves to "taf-plugin-exports.export-successful"; every key below follows the same
     * plugin-name prefix pattern.
     */
    public static final String EXPORT_REPORT_SUCCESSFUL = EXPORTS_PLUGIN_NAME + ".export-successful";
    public static final String ERROR_EXPORT_FILE_WRITE_FAILURE = EXPORTS_PLUGIN_NAME + ".error.file-write-failure";
    public static final String UNSUPPORTED_FILE_TYPE = EXPORTS_PLUGIN_NAME + ".error.unsupport-export-filetype";
    public static final String ERROR_EXPORT_INTERRUPTED_BY_USER = EXPORTS_PLUGIN_NAME + ".error.interrupted-by-user";
    public static final String ERROR_EXPORT_TIMED_OUT = EXPORTS_PLUGIN_NAME + ".error.timed-out";
    public static final String ERROR_NO_VALID_PROJECTIONS = EXPORTS_PLUGIN_NAME
            + ".error.no-valid-projections-provided";
    public static final String EXPORT_BUILDING_REPORT = EXPORTS_PLUGIN_NAME + ".building-export";
    public static final String ERROR_PATH_INVALID = EXPORTS_PLUGIN_NAME + ".invalid-path-format";

    /**
     * Private so the class cannot be instantiated.
     */
    private ExportMessages() {}

}
