/*
 * Describes one command of a template as a Jackson-mapped record: name, sequence, optional pre and
 * post scripts, a processor choice, a command type, and one field for each kind of payload. Two
 * nested enums turn their JSON text into constants through a static map filled from values(), and
 * write that text back out. Unknown text throws IllegalArgumentException, which stops
 * deserialization. The type enum carries a strategy bean name, and the processor enum builds a
 * processor by reflection. Context and strategy are runtime-only fields that Jackson ignores, and
 * execute needs a strategy set first.
 */
package com.valtarex.taf.plugin.template.model;

import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.template.model.command.CommandStrategy;
import com.valtarex.taf.plugin.template.model.context.Context;
import com.valtarex.taf.plugin.template.model.processor.FreemarkerProcessor;
import com.valtarex.taf.plugin.template.model.processor.JsonPathProcessor;
import com.valtarex.taf.plugin.template.model.processor.Processor;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "action", "preScript", "postScript", "processor", "sequence" })
public class Command extends ManagedElement {
	private static final Logger LOGGER = LoggerFactory.getLogger(Command.class);
	@JsonProperty("name")
	private String name;
	@JsonProperty("preScript")
	private String preScript;
	@JsonProperty("postScript")
	private String postScript;
	// The field name differs from its JSON key; the accessors getProcessor and setProcessor carry
	// the "processor" key.
	@JsonProperty("processor")
	private ProcessorEnum processorEnum;
	@JsonProperty("commandType")
	private CommandTypeEnum commandType;
	@JsonProperty("sequence")
	private Integer sequence;
	// The payload fields are independent; nothing in this class ties a filled payload to the value
	// of commandType.
	@JsonProperty("templateCall")
	private TemplateCall templateCall;
	@JsonProperty("domainServiceCall")
	private DomainServiceCall domainServiceCall;
	@JsonProperty("jsonCommand")
	private JsonCommand jsonCommand;
	@JsonProperty("sampleCommand")
	private SampleCommand sampleCommand;
	@JsonProperty("commandCall")
	private CommandCall commandCall;
	// Left out of JSON; only setContext fills it.
	@JsonIgnore
	protected Context context;
	// Not serialized and not chosen here from commandType; execute fails until setStrategy
	// supplies one.
	@JsonIgnore
	protected CommandStrategy strategy;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("sequence")
	public Integer getSequence() {
		return sequence;
	}

	@JsonProperty("sequence")
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	@JsonProperty("preScript")
	public String getPreScript() {
		return preScript;
	}

	@JsonProperty("preScript")
	public void setPreScript(String preScript) {
		this.preScript = preScript;
	}

	@JsonProperty("postScript")
	public String getPostScript() {
		return postScript;
	}

	@JsonProperty("postScript")
	public void setPostScript(String postScript) {
		this.postScript = postScript;
	}

	@JsonProperty("processor")
	public ProcessorEnum getProcessor() {
		return processorEnum;
	}

	@JsonProperty("processor")
	public void setProcessor(ProcessorEnum processorEnum) {
		this.processorEnum = processorEnum;
	}

	public enum ProcessorEnum {
		FREEMARKER("FreeMarker", FreemarkerProcessor.class), JSONPATH("JsonPath", JsonPathProcessor.class);
		/**
		 * An enum constructor cannot use this static map while the constants are being built, so
		 * the static block below fills it once all of them exist.
		 */
		private static final Map<String, ProcessorEnum> CONSTANTS = new HashMap<>();
		private final String value;
		private final Class<? extends Processor> processorClass;

		/**
		 * Each call builds a new processor through the class's no-argument constructor, so
		 * instances are not shared. Any failure becomes an MtpRuntimeException with NOT_ACCEPTABLE
		 * and the class name as its message argument.
		 */
		public Processor newProcessor() {
			try {
				return processorClass.newInstance();
			} catch (Exception e) {
				LOGGER.error("Cannot create instace of " + processorClass + " processor ", e);
				throw new MtpRuntimeException(e, HttpStatus.NOT_ACCEPTABLE,
						"taf-plugin-template.error.service.processor.cannot-instantiate",
						new Object[] { processorClass.getName() });
			}
		}

		private ProcessorEnum(String value, Class<? extends Processor> processorClass) {
			this.value = value;
			this.processorClass = processorClass;

		}

		static {
			for (ProcessorEnum c : values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		/**
		 * The display text is also the JSON value, so FREEMARKER is written as "FreeMarker".
		 */
		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		/**
		 * The match is exact and case-sensitive: "JsonPath" gives JSONPATH, while "jsonpath" or
		 * null throws IllegalArgumentException.
		 */
		@JsonCreator
		public static ProcessorEnum fromValue(String value) {
			ProcessorEnum constant = CONSTANTS.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}

	}

	@JsonProperty("commandType")
	public CommandTypeEnum getCommandType() {
		return commandType;
	}

	@JsonProperty("commandType")
	public void setCommandType(CommandTypeEnum commandType) {
		this.commandType = commandType;
	}

	// Each type pairs its JSON text with a strategy bean name; for example "ResourceTemplateCall"
	// maps to TEMPLATECALL and "templateCallStrategy".
	public enum CommandTypeEnum {
		SAMPLE("Sample", "sampleStrategy"), DOMAINSERVICECALL("DomainServiceCall",
				"domainServiceCallStrategy"), TEMPLATECALL("ResourceTemplateCall",
						"templateCallStrategy"), JSON("JsonCommand","jsonStrategy"),COMMANDCALL("CommandCall","commandCallStrategy");

		private static final Map<String, CommandTypeEnum> CONSTANTS = new HashMap<>();
		private final String value;
		private final String strategyBean;

		private CommandTypeEnum(String value, String strategyBean) {
			this.value = value;
			this.strategyBean = strategyBean;
		}

		static {
			// Filled once at class load, after every constant exists, in the same way as
			// ProcessorEnum.
			for (CommandTypeEnum c : values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		@JsonValue
		@Override
		public String toString() {
			return this.value;
		}

		/**
		 * An exact match is needed here too: "JsonCommand" gives JSON, while "Json" throws.
		 */
		@JsonCreator
		public static CommandTypeEnum fromValue(String value) {
			CommandTypeEnum constant = CONSTANTS.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}

		/**
		 * Only the name is returned; this class never looks the bean up.
		 */
		public String getStrategyBean() {
			return strategyBean;
		}

	}

	@JsonProperty("templateCall")
	public TemplateCall getTemplateCall() {
		return templateCall;
	}

	@JsonProperty("templateCall")
	public void setTemplateCall(TemplateCall templateCall) {
		this.templateCall = templateCall;
	}

	@JsonProperty("domainServiceCall")
	public DomainServiceCall getDomainServiceCall() {
		return domainServiceCall;
	}

	@JsonProperty("domainServiceCall")
	public void setDomainServiceCall(DomainServiceCall domainServiceCall) {
		this.domainServiceCall = domainServiceCall;
	}

	@JsonProperty("jsonCommand")
	public JsonCommand getJsonCommand() {
		return jsonCommand;
	}

	@JsonProperty("jsonCommand")
	public void setJsonCommand(JsonCommand jsonCommand) {
		this.jsonCommand = jsonCommand;
	}

	@JsonProperty("sampleCommand")
	public SampleCommand getSampleCommand() {
		return sampleCommand;
	}

	@JsonProperty("sampleCommand")
	public void setSampleCommand(SampleCommand sampleCommand) {
		this.sampleCommand = sampleCommand;
	}

	@JsonProperty("commandCall")
	public CommandCall getCommandCall() {
		return commandCall;
	}

	@JsonProperty("commandCall")
	public void setCommandCall(CommandCall commandCall) {
		this.commandCall = commandCall;
	}

	public CommandStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(CommandStrategy strategy) {
		this.strategy = strategy;
	}

	// The strategy must already be set; if not, the command type and name are logged and passed as
	// arguments to an MtpBusinessLogicException.
	public JsonNode execute(JsonNode request) {
		if (this.strategy == null) {
			LOGGER.error("No Strategy for command with Type " + this.commandType + " is defined in command :"
					+ this.getName());
			throw new MtpBusinessLogicException(null, "taf-plugin-template.error.service.command.no-strategy",
					new Object[] { this.commandType, this.getName() });
		}
		// This command is passed along, so the strategy can read the command's fields and its
		// context.
		return strategy.execute(request, this);
	}
}
