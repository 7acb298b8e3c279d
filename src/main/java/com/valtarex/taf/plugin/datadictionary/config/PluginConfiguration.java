package com.valtarex.taf.plugin.datadictionary.config;

import com.valtarex.taf.plugin.datadictionary.handlers.DataDictionaryQueryHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * This class represents the spring bean configuration specific to this plugin.
 */
@Configuration
public class PluginConfiguration
{
    /**
     * <p>Creates and returns an instance of the custom query handler for this
     * plugin.  This query handler is invoked after a query for data
     * dictionary terms is performed.</p>
     *
     * @return  An instance of the custom query handler for this plugin.
     */
    @Bean( name = "dataDictionaryQueryHandler" )
    public DataDictionaryQueryHandler getDataDictionaryQueryHandler()
    {
        // The handler is built here with new, and its i18n service is filled by autowiring only
        // because Spring manages the returned bean.
        return new DataDictionaryQueryHandler();
    }
}
