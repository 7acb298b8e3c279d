/*
 * Holds fixed string values shared across the plugin: a collection name, monitoring action names,
 * monitoring state words, field names grouped under monitoring, and labels for address kinds.
 * Nothing here computes anything, and the private constructor and final modifier keep the class
 * from being instantiated or extended.
 */
package com.valtarex.taf.plugin.commonmodel.util;

public final class Constants {

    /** A public reference for collections / services */
    public static final String ASSETS = "assets";

    /* Monitoring */
    public static final String ACTION_ENABLEMONITORING = "enablemonitoring";
    public static final String ACTION_DISABLEMONITORING = "disablemonitoring";
    public static final String ACTION_REMONITOR = "remonitor";

    /**
     * The state words (Enabled, Disabled) and the action words (Enable, Disable) are distinct
     * strings, so one pair can't stand in for the other in an equality check.
     */
    public static final String MONITORING_ENABLED = "Enabled";
    public static final String MONITORING_DISABLED = "Disabled";
    public static final String ENABLE_MONITORING = "Enable";
    public static final String DISABLE_MONITORING = "Disable";
    public static final String DEVICE_ID_MONITORING = "deviceId";
    public static final String MONITORING_STATUS = "monitoringStatus";
    public static final String MONITORING_STATE = "state";
    public static final String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";
    public static final String COMMAND_CHANGE_MONITORING = "taf-plugin-monitoring.changeMonitoring";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String AGENT_IDENTIFICATIONS = "agentIdentifications";
    public static final String TYPE = "type";
    public static final String ADDRESS = "address";


    /* Common Model ip and host type values */
    public static final String IPV4 = "IPv4";
    public static final String IPV6 = "IPv6";
    public static final String HOST = "Hostname";

	private Constants() {
		// hidden to enforce utility class
	}
    
}
