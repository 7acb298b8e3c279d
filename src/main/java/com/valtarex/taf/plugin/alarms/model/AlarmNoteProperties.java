package com.valtarex.taf.plugin.alarms.model;

/**
 * AlarmNote properties. An alarm note represents a text annotation to be attached to an alarm. 
 * 
 *
 */
public abstract class AlarmNoteProperties {

    /**
     * The name of the resource that will be saved to the G2 resource manager. Values: AlarmNote
     */
    public static final String ENTITY_NAME = "AlarmNote";
    
    /**
     * User that created the note. This attribute is set automatically.
     */
    public static final String CREATED_BY = "createdBy";    
    /**
     * Identifier of the note.  This attribute is set automatically. 
     */
    public static final String ID = "id";
    /**
     * Note created during an alarm's lifetime.  This attribute can be set on POST or PUT. 
     */
    public static final String NOTE = "note";    
    /**
     * Data time when the alarm note was created; ISO 8601 format (YYYY-MM-DDTHH:MM:SSZ) 
     * Value format: yyyy-MM-dd'T'HH:mm:ss.SSSZZ,  e.g. 2016-03-23T16:40:53.164+00:00  
     */
    public static final String NOTE_TIME = "noteTime";    

    /**
     * Protected constructor so this constants holder is not instantiated directly.
     */
    protected AlarmNoteProperties() {
    }    
}
