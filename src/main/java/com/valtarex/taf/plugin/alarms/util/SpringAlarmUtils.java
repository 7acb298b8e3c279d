package com.valtarex.taf.plugin.alarms.util;

/**
 * Declared as the springAlarmUtils bean; no caller uses a member.
 */
public class SpringAlarmUtils {
}
