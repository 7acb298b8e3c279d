package com.valtarex.taf.plugin.datadictionary.handlers;

import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.taf.plugin.datadictionary.schemas.datadictionary.DataDictionaryTermProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This query handler is invoked after data dictionary term records are queried.
 */
public class DataDictionaryQueryHandler implements OnAfterQuery
{
    /**
     * The value to use for resource separator when building i18n lookup keys.
     */
    private static final String RESOURCE_SEPARATOR = ".";

    /**
     * The i18n service
     */
    @Autowired
    TafI18n tafI18n;

    /**
     * <p>Creates a new <tt>DataDictionaryQueryHandler</tt> instance.</p>
     */
    public DataDictionaryQueryHandler()
    {
    }

    @Override
    public JsonNode onAfterQuery( JsonNode dataIn )
    {
        // An array result is rebuilt as a new array with each element handled on its own, in
        // order; any other node is handled and returned directly.
        if( dataIn.isArray() )
        {
            // The stream is sequential, so the combiner addAll is not expected to run.
            return StreamSupport.stream( dataIn.spliterator(), false )
                   .map( this::processSingleNode )
                   .collect( JsonNodeFactory.instance::arrayNode, ArrayNode::add, ArrayNode::addAll );
        }
        else
        {
            return processSingleNode( dataIn );
        }
    }


    /**
     * A non-blank override wins: it is copied into displayName and the i18n lookup is skipped. A
     * missing, null or whitespace-only override counts as absent, since path() and asText("") give
     * an empty string there.
     */
    private JsonNode processSingleNode( JsonNode dataIn )
    {
        if( !StringUtils.isBlank( dataIn.path( DataDictionaryTermProperties.ATTR_OVERRIDE_DISPLAY_NAME ).asText( "" ) ) )
        {
            ( ( ObjectNode ) dataIn ).set( DataDictionaryTermProperties.ATTR_DISPLAY_NAME,
                                           dataIn.path( DataDictionaryTermProperties.ATTR_OVERRIDE_DISPLAY_NAME) );
            return dataIn;
        }
         
        // The lookup runs only when all three key fields are present; otherwise displayName is
        // left as the record holds it. For example, plugin "core", classification "asset" and name
        // "serial" give the key "core.asset.serial".
        if( dataIn.has( DataDictionaryTermProperties.ATTR_PROVIDED_BY_PLUGIN )
            && dataIn.has( DataDictionaryTermProperties.ATTR_CLASSIFICATION )
            && dataIn.has( DataDictionaryTermProperties.ATTR_PROGRAMMATIC_NAME ) )
        {
            // Look up a localized display name keyed by plugin, classification and programmatic name.
            String lookupStr = dataIn.path( DataDictionaryTermProperties.ATTR_PROVIDED_BY_PLUGIN ).asText()
                               + RESOURCE_SEPARATOR 
                               + dataIn.path( DataDictionaryTermProperties.ATTR_CLASSIFICATION ).asText()
                               + RESOURCE_SEPARATOR 
                               + dataIn.path( DataDictionaryTermProperties.ATTR_PROGRAMMATIC_NAME ).asText();
            ( ( ObjectNode ) dataIn ).put( DataDictionaryTermProperties.ATTR_DISPLAY_NAME,
                                           tafI18n.getString( lookupStr ));
        }
        return dataIn;
        
    }
}
