package com.valtarex.taf.plugin.alarms.model;

/**
 * An Event represents a condition that has been deemed to be actionable. These conditions may have no state, and can be representative of a change to a devices state. For 
 * example, an IQ may POST a firmware update has started, and a second Event when the firmware update has completed.
 * 
 * Events are the vehicle for conditions that do not involve state transitions. For conditions that involve state, consider using an Alarm.
 * 
 *
 */
public abstract class EventProperties {

    /**
     * The name of the resource. Values: Event
     */
    public static final String ENTITY_NAME = "Event";

    /**
     * Event type of the event.
     */
    public static final String CATEGORY = "category";
    /**
     * Data associated with the event.
     */
    public static final String DATA = "data";
    /**
     * Long description of the event name, which can be translated. This value can be set on POST.
     */
    public static final String LONG_DESCRIPTION = "longDescription";
    /**
     * Message associated with the event.
     */
    public static final String MESSAGE = "message";
    /**
     * If the ORIGIN_ID has not been overridden, the ORIGIN_ID will be set to the resourceId.
     */
    public static final String ORIGIN_ID = "originId";
    /**
     * Parameters associated with the event.
     */
    public static final String PARAMETERS = "parameters";
    /**
     * Event type programmatic name of the event.
     */
    public static final String PROGRAMMATIC_NAME = "programmaticName";
    
    /**
     * Identifier of the primary resource associated with the specified event. The Resource Id is system set and it is often set equal to device Id. 
     * It may also have values with resource-specific formats for resources which can be not devices like 
     * cages or customers.
     */
    public static final String RESOURCE_ID = "resourceId";
    
    /**
     * Name of the primary resource. EventGridListener reads it as the asset name for a new alarm.
     */
    public static final String RESOURCE_NAME = "resourceName";
    
    /**
     * Severity of the event
     */
    public static final String SEVERITY = "severity";
    /**
     * Short description of the event name, which can be translated. This value can be set on POST.
     */
    public static final String SHORT_DESCRIPTION = "shortDescription";
    /**
     * Date and time when the event was created; ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ).
     */
    public static final String TIMESTAMP = "timestamp";
    
    /**
     * The programmatic name of the G2 severity level. 
     * Values: 
     * critical
     * info
     * major
     * warning
     */
    public static final String SEVERITY_PROGRAMMATIC_NAME = "severityProgrammaticName";
    /**
     * Indicator of a severity that is overridden in the event.  This value can be set on POST.
     * Values:  Programmatic names can be retrieved from the severity types service.
     */
    public static final String OVERRIDE_ALARM_SEVERITY = "overrideAlarmSeverity";
    
    /**
     * The identifier of the event type  (for example, deviceAdded, deviceRemoved, etc)
     */
    public static final String TYPE = "type";

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected EventProperties() {
    }
}
