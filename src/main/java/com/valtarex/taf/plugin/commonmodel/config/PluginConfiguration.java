/*
 * Spring configuration that registers the plugin's handlers, monitoring actions and helpers as
 * named beans, and publishes the application context to a static helper. The three relationship
 * handlers that take arguments receive the injected DomainServiceFactory together with the shared
 * RelationshipContextProvider and DomainServiceUtil beans. The monitoring actions are created with
 * no arguments, and Spring fills their @Autowired fields after construction.
 */
package com.valtarex.taf.plugin.commonmodel.config;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.actions.DeviceDisableMonitoringAction;
import com.valtarex.taf.plugin.commonmodel.actions.DeviceEnableMonitoringAction;
import com.valtarex.taf.plugin.commonmodel.actions.DeviceReMonitorAction;
import com.valtarex.taf.plugin.commonmodel.handlers.AssetHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.BaseObjectHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.ConstraintRelationshipHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.ContactApplicationEventHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.ContainerHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.HierarchyRelationshipHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.NamedHierarchyRelationshipHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.OneToManyRelationshipHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.OneToOneRelationshipHandler;
import com.valtarex.taf.plugin.commonmodel.handlers.RelationshipContextProvider;
import com.valtarex.taf.plugin.commonmodel.handlers.RelationshipContextProviderImpl;
import com.valtarex.taf.plugin.commonmodel.util.DomainServiceUtil;
import com.valtarex.taf.plugin.commonmodel.util.SpringContextHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Plugin configuration
 */
@Configuration
public class PluginConfiguration implements ApplicationContextAware {

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Stores the context in SpringContextHelper so code that is not itself a bean can look
        // objects up; lookups through the helper depend on Spring having called this during
        // startup.
        SpringContextHelper.setApplicationContext(applicationContext);
    }

    @Bean(name = "containerHandler")
    public ContainerHandler getContainerHandler() {
        return new ContainerHandler();
    }

    @Autowired
    @Bean(name = "oneToOneRelationshipHandler")
    public OneToOneRelationshipHandler oneToOneRelationshipHandler(DomainServiceFactory factory) {
        // Calling relationshipContextProvider() and domainServiceUtil() here does not build new
        // objects each time: in a @Configuration class Spring intercepts calls to @Bean methods
        // and returns the single registered instance, so all three handlers share them.
        return new OneToOneRelationshipHandler(factory, relationshipContextProvider(), domainServiceUtil());
    }

    @Autowired
    @Bean(name = "oneToManyRelationshipHandler")
    public OneToManyRelationshipHandler oneToManyRelationshipHandler(DomainServiceFactory factory) {
        return new OneToManyRelationshipHandler(factory, relationshipContextProvider(), domainServiceUtil());
    }

    @Autowired
    @Bean(name = "hierarchyRelationshipHandler")
    public HierarchyRelationshipHandler hierarchyRelationshipHandler(DomainServiceFactory factory) {
        return new HierarchyRelationshipHandler(factory, relationshipContextProvider(), domainServiceUtil());
    }

    @Autowired
    @Bean(name = "constraintRelationshipHandler")
    public ConstraintRelationshipHandler constraintRelationshipHandler() {
        return new ConstraintRelationshipHandler();
    }

    @Autowired
    @Bean(name = "namedHierarchyRelationshipHandler")
    public NamedHierarchyRelationshipHandler namedHierarchyRelationshipHandler() {
        return new NamedHierarchyRelationshipHandler();
    }

    /**
     * Singleton shared by the three relationship handlers above through the bean-method calls.
     */
    @Bean
    public RelationshipContextProvider relationshipContextProvider() {
        return new RelationshipContextProviderImpl();
    }

    @Bean
    public DomainServiceUtil domainServiceUtil() {
        return new DomainServiceUtil();
    }

    @Bean
    public MetaDataDefinitionEncoder metaDataDefinitionEncoder() {
        return new MetaDataDefinitionEncoder();
    }


    @Bean(name = "deviceEnableMonitoring")
    public DeviceEnableMonitoringAction getDeviceEnableMonitoringAction() {
        return new DeviceEnableMonitoringAction();
    }

    @Bean(name = "deviceDisableMonitoring")
    public DeviceDisableMonitoringAction getDeviceDisableMonitoringAction() {
        return new DeviceDisableMonitoringAction();
    }

    /**
     * Gets its DomainServiceFactory injected the same way; its disablemonitoring and
     * enablemonitoring calls go through the assets service by action name and do not reference
     * these beans directly.
     */
    @Bean(name = "deviceReMonitor")
    public DeviceReMonitorAction getDeviceReMonitorAction() {
        return new DeviceReMonitorAction();
    }

    @Bean(name = "assetHandler")
    public AssetHandler getAssetHandler() {
      return new AssetHandler();
    }

    @Bean(name = "contactApplicationEventHandler")
    public ContactApplicationEventHandler getContactApplicationEventHandler() {
        return new ContactApplicationEventHandler();
    }

    @Bean(name = "baseObjectHandler")
    public BaseObjectHandler getBaseObjectHandler() {
        return new BaseObjectHandler();
    }
}
