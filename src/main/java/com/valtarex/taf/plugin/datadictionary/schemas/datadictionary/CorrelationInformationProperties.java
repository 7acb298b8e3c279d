package com.valtarex.taf.plugin.datadictionary.schemas.datadictionary;

/**
 * <p>This class defines the properties that can be used for the 
 * CorrelationInformation schema defined in data dictionary plugin.</p>
 */
public abstract class CorrelationInformationProperties
{
    /**
     * The entity name
     */
    public static final String ENTITY_NAME = "CorrelationInformation";

    /**
     * The correlation type attribute
     */
    public static final String ATTR_CORRELATION_TYPE = "correlationType";

    /**
     * The data attribute
     */
    public static final String ATTR_DATA = "data";

    /**
     * The resourceId attribute
     */
    public static final String ATTR_RESOURCE_ID = "resourceId";

    /**
     * The system ID attribute
     */
    public static final String ATTR_SYSTEM_ID = "systemId";
    
    /**
     * Constructor
     */
    protected CorrelationInformationProperties()
    {       
    }
}
