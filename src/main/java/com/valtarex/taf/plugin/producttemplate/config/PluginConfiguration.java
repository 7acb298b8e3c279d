/*
 * Registers the CRUD hook handler and the create-instance action as named Spring beans so the
 * platform can find them by these names. Spring also fills their @Autowired service factories
 * because it manages the returned instances.
 */
package com.valtarex.taf.plugin.producttemplate.config;

import com.valtarex.taf.plugin.producttemplate.actions.OnExecuteActionCreateInstance;
import com.valtarex.taf.plugin.producttemplate.handlers.ProductTemplateCrudHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginConfiguration {

    @Bean(name = "productTemplateCrudHandler")
	public ProductTemplateCrudHandler getProductTemplateCrudHandler() {
		return new ProductTemplateCrudHandler();
	}
	
	@Bean(name = "onExecuteActionCreateInstance")
	public OnExecuteActionCreateInstance getOnActionCreateInstance() {
		return new OnExecuteActionCreateInstance();
	}
 
}
