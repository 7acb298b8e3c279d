package com.valtarex.taf.plugin.datadictionary.schemas.datadictionary;

/**
 * <p>This class defines the properties that can be used for the 
 * DataDictionaryTerm schema defined in data dictionary plugin.</p>
 */
public abstract class DataDictionaryTermProperties
{
    /**
     * The entity name
     */
    public static final String ENTITY_NAME = "DataDictionaryTerm";
    
    /**
     * The classification property
     */
    public static final String ATTR_CLASSIFICATION = "classification";
    
    /**
     * The comment property
     */
    public static final String ATTR_COMMENT= "comment";

    /**
     * The displayName property
     */
    public static final String ATTR_DISPLAY_NAME = "displayName";

    /**
     * The overrideDisplayName property
     */
    public static final String ATTR_OVERRIDE_DISPLAY_NAME = "overrideDisplayName";

    /**
     * The programmaticName property
     */
    public static final String ATTR_PROGRAMMATIC_NAME = "programmaticName";

    /**
     * The providedByPlugin property
     */
    public static final String ATTR_PROVIDED_BY_PLUGIN = "providedByPlugin";

    /**
     * The correlations reference
     */
    public static final String REF_CORRELATIONS = "correlations";
    
    /**
     * Constructor
     */
    protected DataDictionaryTermProperties()
    {       
    }
}
