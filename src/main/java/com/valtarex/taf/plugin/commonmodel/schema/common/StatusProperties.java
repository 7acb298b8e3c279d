/*
 * String constants naming the Status entity and its seven status attribute keys: one overall
 * actual status, then summary and actual pairs for communication and alarm, and effective and
 * actual keys for maintenance mode.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class StatusProperties {

	public static final String ENTITY_NAME = "Status";
	
	public static final String ATTR_OVERALL_STATUS_ACTUAL = "overallStatusActual";
	public static final String ATTR_COMMUNICATION_STATUS_SUMMARY = "communicationStatusSummary";
	public static final String ATTR_COMMUNICATION_STATUS_ACTUAL = "communicationStatusActual";
	public static final String ATTR_ALARM_STATUS_SUMMARY = "alarmStatusSummary";
	public static final String ATTR_ALARM_STATUS_ACTUAL = "alarmStatusActual";
	public static final String ATTR_MAINTENANCE_MODE_EFFECTIVE = "maintenanceModeEffective";
	public static final String ATTR_MAINTENANCE_MODE_ACTUAL = "maintenanceModeActual";
	
	protected StatusProperties() {
		// prevent instantiation
	}
}
