package com.valtarex.taf.plugin.assetstatus.common;

/**
 * Overall status of a resource. Each value is reached from one kind of status, "communication" or
 * "alarm", by its name; a value that maps to no overall status gives null.
 */
public enum OverallStatus {
    NORMAL("alarm", "Normal"),
    WARNING("alarm", "Warning"),
    CRITICAL("alarm", "Critical"),
    ATTEMPTING_TO_COMMUNICATE("communication", "CommunicationAttempt"),
    COMMUNICATION_LOST("communication", "NotCommunicating"),
    COMMUNICATON_PATH_DOWN("communication", "CommunicationPathDown");

    private final String kind;
    /**
     * This string is what gets written to overallStatusActual.
     */
    private final String name;

    OverallStatus(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The kind must match exactly, and only the value ignores case. ("alarm", "warning") gives
     * WARNING, but ("communication", "Warning") gives null.
     */
    public static OverallStatus getEnum(String kind, String value) {
        for (OverallStatus v : values())
            if (v.kind.equals(kind) && v.getName().equalsIgnoreCase(value)) return v;
        return null;
    }
}
