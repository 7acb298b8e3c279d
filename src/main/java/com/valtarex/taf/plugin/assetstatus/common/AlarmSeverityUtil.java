package com.valtarex.taf.plugin.assetstatus.common;

import java.util.List;

/**
 * Ranks alarm severities: Critical over Warning over Information(al); an empty or unknown value
 * ranks lowest.
 */
public final class AlarmSeverityUtil {

    private AlarmSeverityUtil() {
    }

    /**
     * Negative when severity ranks below other. Two unknown values compare equal, for example
     * "Minor" and "" both rank 0.
     */
    public static int compare(String severity, String other) {
        return Integer.compare(rank(severity), rank(other));
    }

    /** The highest severity of the list, or an empty string for an empty list. */
    public static String getHighestAlarm(List<String> severities) {
        // The result is one of the given strings, so its case is kept: "critical" stays
        // lower-case.
        return severities.stream().max(AlarmSeverityUtil::compare).orElse("");
    }

    private static int rank(String severity) {
        if ("Critical".equalsIgnoreCase(severity)) return 3;
        if ("Warning".equalsIgnoreCase(severity)) return 2;
        if ("Informational".equalsIgnoreCase(severity) || "Information".equalsIgnoreCase(severity)) return 1;
        return 0;
    }
}
