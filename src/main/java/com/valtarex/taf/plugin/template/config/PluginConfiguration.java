/*
 * Registers the template plugin's objects as Spring beans. Beans without a scope annotation are
 * singletons shared by the whole context, while the prototype ones (context, resource template,
 * command and the six strategy types) give a fresh instance on every lookup, so state set on one
 * never reaches another. TemplateService is served by a TemplateManager, and FreeMarker gets its
 * own Configuration bean.
 */
package com.valtarex.taf.plugin.template.config;

import com.valtarex.taf.plugin.template.TemplateService;
import com.valtarex.taf.plugin.template.handlers.ResourceTemplateCrudEventHandler;
import com.valtarex.taf.plugin.template.handlers.TemplateCrudEventHandler;
import com.valtarex.taf.plugin.template.model.Command;
import com.valtarex.taf.plugin.template.model.ResourceTemplate;
import com.valtarex.taf.plugin.template.model.command.CommandCallStrategy;
import com.valtarex.taf.plugin.template.model.command.CommandStrategy;
import com.valtarex.taf.plugin.template.model.command.DomainServiceCallStrategy;
import com.valtarex.taf.plugin.template.model.command.JsonStrategy;
import com.valtarex.taf.plugin.template.model.command.SampleStrategy;
import com.valtarex.taf.plugin.template.model.command.TemplateCallStrategy;
import com.valtarex.taf.plugin.template.model.context.Context;
import com.valtarex.taf.plugin.template.model.context.SimpleContext;
import com.valtarex.taf.plugin.template.support.TemplateManager;
import com.valtarex.taf.plugin.template.support.action.OnExecuteActionExecuteTemplate;
import com.valtarex.taf.plugin.template.support.action.TemplateOnExecuteActionRun;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class PluginConfiguration
{
	    
	    /* Template Plugin Service to handle the Template's execute action*/
		@Bean(name = "templateOnExecuteActionExecuteTemplate")
		public OnExecuteActionExecuteTemplate getOnExecuteActionExecuteTemplate() {
			
			return new OnExecuteActionExecuteTemplate();
		}
		
		@Bean(name = "resourceTemplateCrudEventHandler")
		public ResourceTemplateCrudEventHandler getResourceTemplateCrudEventHandler() 
		{
			return new ResourceTemplateCrudEventHandler();
		}
		
		/**
		 * Prototype scope means the container builds a new SimpleContext on each lookup of
		 * "templateContext"; injecting it once into a singleton still leaves that singleton with
		 * one instance for its whole life.
		 */
		@Bean(name="templateContext")
		@Scope("prototype")
		public Context getTemplateContext()
		{
			return new SimpleContext();
		}
		
		@Bean(name="resourceTemplate")
		@Scope("prototype")
		public ResourceTemplate getResourceTemplate()
		{
			return new ResourceTemplate();
		}
		
		@Bean(name="templateCommand")
		@Scope("prototype")
		public Command getCommand()
		{
			return new Command();
		}
		
		/**
		 * Each strategy bean is prototype-scoped and built with its no-argument constructor; its
		 * bean name is the key by which it can be looked up in the context.
		 */
		@Bean(name="commandStrategy")
		@Scope("prototype")
		public CommandStrategy getCommandStrategy() {
			return new CommandStrategy();
		}
		
		@Bean(name="domainServiceCallStrategy")
		@Scope("prototype")
		public DomainServiceCallStrategy getDomainServiceCallStrategy() {
			return new DomainServiceCallStrategy();
		}
		
		@Bean(name="templateCallStrategy")
		@Scope("prototype")
		public TemplateCallStrategy getTemplateCallStrategy() {
			return new TemplateCallStrategy();
		}
		
		@Bean(name="commandCallStrategy")
		@Scope("prototype")
		public CommandCallStrategy getCommandCallStrategy() {
			return new CommandCallStrategy();
		}
		
		@Bean(name="jsonStrategy")
		@Scope("prototype")
		public JsonStrategy getJsonStrategy() {
			return new JsonStrategy();
		}
		
		@Bean(name="sampleStrategy")
		@Scope("prototype")
		public SampleStrategy getSampleStrategy() {
			return new SampleStrategy();
		}
		
		@Bean(name = "templateOnExecuteActionRun")
		public TemplateOnExecuteActionRun getTemplateOnExecuteActionRun() {
			return new TemplateOnExecuteActionRun();
		}
		
		@Bean(name = "templateCrudEventHandler")
		public TemplateCrudEventHandler getTemplateCrudEventHandler() 
		{
			return new TemplateCrudEventHandler();
		}
		
		
		/**
		 * No name is given, so Spring names this bean after the method, getTemplateService;
		 * callers find it by the TemplateService type.
		 */
		@Bean
		public TemplateService getTemplateService()
		{
			return new TemplateManager();
		}
		
		@Bean
		public freemarker.template.Configuration getFreemarkerConfiguration()
		{
			// Passing Configuration.getVersion(), the running FreeMarker library's own version, as
			// the incompatible-improvements setting turns on every behavior fix that version
			// offers, so upgrading FreeMarker can change template output.
			return new freemarker.template.Configuration(freemarker.template.Configuration.getVersion());
		}
		
}
