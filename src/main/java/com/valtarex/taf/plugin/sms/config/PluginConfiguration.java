/*
 * Spring wiring for the SMS plugin: each handler is built around the shared DomainServiceFactory,
 * and the sending handler is composed from the SMSSender bean plus a SchemaValidator. Beans are
 * created once per context, so the domain-service lookups cached inside each handler live as long
 * as the context.
 */
package com.valtarex.taf.plugin.sms.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.taf.plugin.sms.handlers.ProviderRegistrationHandler;
import com.valtarex.taf.plugin.sms.handlers.SMSSender;
import com.valtarex.taf.plugin.sms.handlers.SMSSenderHandler;
import com.valtarex.taf.plugin.sms.handlers.SmsGatewayConfigurationHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginConfiguration {

    @Bean(name = "providerRegistrationHandler")
    @Autowired
    public ProviderRegistrationHandler providerRegistrationHandler(DomainServiceFactory domainServiceFactory) {
        return new ProviderRegistrationHandler(domainServiceFactory);
    }

    @Bean(name = "smsGatewayConfigurationHandler")
    @Autowired
    public SmsGatewayConfigurationHandler smsGatewayConfigurationHandler(DomainServiceFactory domainServiceFactory) {
        return new SmsGatewayConfigurationHandler(domainServiceFactory);
    }

    /**
     * No name is given, so the bean takes the method name and is found by type when
     * smsSenderHandler asks for an SMSSender.
     */
    @Bean
    @Autowired
    public SMSSender smsSender(DomainServiceFactory domainServiceFactory) {
        return new SMSSender(domainServiceFactory);
    }

    /**
     * The injected SMSSender is the singleton above, so its cached domain services are shared with
     * every send made through this handler.
     */
    @Bean(name = "smsSenderHandler")
    @Autowired
    public SMSSenderHandler smsSenderHandler(SMSSender smsSender, SchemaValidator validator) {
        return new SMSSenderHandler(smsSender, validator);
    }
}
