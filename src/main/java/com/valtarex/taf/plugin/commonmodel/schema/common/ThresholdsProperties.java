/*
 * String constants naming the Thresholds entity, a key for enabling threshold checks, and keys for
 * high and low critical and warning levels plus a normal level.
 */
package com.valtarex.taf.plugin.commonmodel.schema.common;

public abstract class ThresholdsProperties {

	public static final String ENTITY_NAME = "Thresholds";
	
	public static final String ATTR_THRESHOLD_CHECKS_ENABLED = "thresholdChecksEnabled";
	public static final String ATTR_THRESHOLD_HIGH_CRITICAL = "thresholdHighCritical";
	public static final String ATTR_THRESHOLD_HIGH_WARNING = "thresholdHighWarning";
	public static final String ATTR_THRESHOLD_LOW_CRITICAL = "thresholdLowCritical";
	public static final String ATTR_THRESHOLD_LOW_WARNING = "thresholdLowWarning";
	public static final String ATTR_THRESHOLD_NORMAL = "thresholdNormal";
	
	protected ThresholdsProperties() {
		// prevent instantiation
	}
}
