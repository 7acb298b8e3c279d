/*
 * Holds a resource template as it is stored in JSON and runs it on a parameter node.
 * executeTemplate gets a context bean from the Spring bean factory, orders the commands by
 * sequence, hands each command that context, and passes the node through them in turn. The last
 * command's output is the result.
 */
package com.valtarex.taf.plugin.template.model;

import com.valtarex.taf.plugin.template.model.context.Context;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A stored resource template. Its commands run in sequence order (unnumbered ones last), each on the
 * previous one's result, and share one new context per run.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ ResourceTemplateProperties.NAME, ResourceTemplateProperties.VERSION,
		ResourceTemplateProperties.CLASSIFIER, ResourceTemplateProperties.COMMENT, ResourceTemplateProperties.COMMANDS })
public class ResourceTemplate extends ManagedElement {
	@JsonProperty(ResourceTemplateProperties.NAME)
	private String name;
	@JsonProperty(ResourceTemplateProperties.VERSION)
	private String version;
	@JsonProperty(ResourceTemplateProperties.CLASSIFIER)
	private String classifier;
	@JsonProperty(ResourceTemplateProperties.COMMENT)
	private String comment;
	@JsonProperty(ResourceTemplateProperties.COMMANDS)
	private List<Command> commands = new ArrayList<Command>();
	// Runtime only: gives the prototype context of each run.
	@JsonIgnore
	@Autowired
	private BeanFactory beanFactory;

	@JsonProperty(ResourceTemplateProperties.NAME)
	public String getName() {
		return name;
	}

	@JsonProperty(ResourceTemplateProperties.VERSION)
	public String getVersion() {
		return version;
	}

	@JsonProperty(ResourceTemplateProperties.COMMANDS)
	public List<Command> getCommands() {
		return commands;
	}

	public JsonNode executeTemplate(JsonNode parameter) {
		Context context = (Context) beanFactory.getBean("templateContext");
		// The sort works in place, so the stored command list keeps the new order after the run.
		// Commands with equal sequence keep their relative order because List.sort is stable.
		commands.sort(Comparator.comparing(Command::getSequence, Comparator.nullsLast(Comparator.naturalOrder())));
		// With no commands, the parameter is returned unchanged.
		JsonNode result = parameter;
		for (Command command : commands) {
			// The context is set just before each command runs, replacing any context left from an
			// earlier run.
			command.setContext(context);
			result = command.execute(result);
		}
		return result;
	}
}
