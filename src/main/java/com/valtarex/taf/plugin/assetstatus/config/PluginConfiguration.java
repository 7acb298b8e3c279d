/*
 * Spring configuration that registers the asset-status plugin's listeners, evaluators, rule
 * processor, accessor and command as container beans. Each method builds a plain instance with no
 * arguments, so the container fills each bean's @Autowired fields afterwards, for example
 * AssetStatusManager receiving EventStatusProcessor, OverallStatusProcessor and
 * AlarmResourceRulesProcessor from here. Because the class is a @Configuration, every bean is a
 * singleton by default, so its mutable fields are shared by all callers. The names given in each
 * @Bean annotation are what other code can look beans up by; they differ from both the method
 * names and the types.
 */
package com.valtarex.taf.plugin.assetstatus.config;

import com.valtarex.taf.plugin.assetstatus.commands.ExecuteCommunicationPathCommand;
import com.valtarex.taf.plugin.assetstatus.common.ResourceDetailsAccessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.AssetAlarmOverallEvaluator;
import com.valtarex.taf.plugin.assetstatus.evaluators.AssetStatusManager;
import com.valtarex.taf.plugin.assetstatus.evaluators.StatusEvaluator;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.AlarmStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.DBOverallStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.EventStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.evaluators.common.OverallStatusProcessor;
import com.valtarex.taf.plugin.assetstatus.handlers.StatusRuleHandler;
import com.valtarex.taf.plugin.assetstatus.listeners.AssetAlarmsListener;
import com.valtarex.taf.plugin.assetstatus.listeners.AssetEventsGridListener;
import com.valtarex.taf.plugin.assetstatus.listeners.stratagies.CommEventProcessor;
import com.valtarex.taf.plugin.assetstatus.listeners.stratagies.DeviceUpdateEventProcessor;
import com.valtarex.taf.plugin.assetstatus.rules.AlarmResourceRulesProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Bean methods are intercepted by the container, so calling one directly returns the existing
 * singleton rather than a second instance.
 */
@Configuration
public class PluginConfiguration {
    
    /**
     * The lowercase name "asseteventsgridlistener" must match exactly wherever this bean is
     * referenced by name.
     */
    @Bean(name = "asseteventsgridlistener")
    public AssetEventsGridListener getEventGridListenerHandler() {
        return new AssetEventsGridListener();
    }

    @Bean(name = "assetAlarmsListener")
    public AssetAlarmsListener getAlarmsListenerHandler() {
        return new AssetAlarmsListener();
    }

    @Bean(name = "alarmEvaluator")
    public AlarmStatusProcessor getAlarmEvaluator() {
        return new AlarmStatusProcessor();
    }

    @Bean(name = "eventEvaluator")
    public EventStatusProcessor getEventEvaluator() {
        return new EventStatusProcessor();
    }

    /**
     * Registered as "statusEvaluator" although the type is AssetStatusManager, which does not
     * implement StatusEvaluator; lookups by the StatusEvaluator type will not find it.
     */
    @Bean(name = "statusEvaluator")
    public AssetStatusManager getStatusEvaluator() {
        return new AssetStatusManager();
    }

    @Bean(name = "overallEvaluator")
    public OverallStatusProcessor getOverallEvaluator() {
        return new OverallStatusProcessor();
    }

    @Bean(name = "resourceDetailsAccessor")
    public ResourceDetailsAccessor getResourceDetailsAccessor() {
        return new ResourceDetailsAccessor();
    }

    @Bean(name = "rulesProcessor")
    public AlarmResourceRulesProcessor getRulesProcessor() {
        return new AlarmResourceRulesProcessor();
    }

    /**
     * Declared with the StatusEvaluator interface as its return type, so injection points can ask
     * for StatusEvaluator and receive the alarm-then-overall chain.
     */
    @Bean(name = "alarmOverallStatusEvaluator")
    public StatusEvaluator getAlarmOverallStatusEval() {
        return new AssetAlarmOverallEvaluator();
    }

    @Bean(name = "statusRuleHandler")
    public StatusRuleHandler getStatusRuleHandler() {
        return new StatusRuleHandler();
    }

    @Bean(name = "communicationPathCommand")
    public ExecuteCommunicationPathCommand getExecuteCommunicationPathCommand() {
        return new ExecuteCommunicationPathCommand();
    }

    /**
     * With no name given, Spring uses the method name, here "getCommEventProcessor", as the bean
     * name; the same applies to the next bean.
     */
    @Bean
    public CommEventProcessor getCommEventProcessor() {
        return new CommEventProcessor();
    }

    @Bean
    public DeviceUpdateEventProcessor getDeviceUpdateEventProcessor() {
        return new DeviceUpdateEventProcessor();
    }

    /**
     * The database-driven overall evaluator is kept separate from "overallEvaluator" so both can
     * exist side by side under distinct names.
     */
    @Bean(name = "dbOverallEvaluator")
    public DBOverallStatusProcessor getDbOverallEvaluator() {
        return new DBOverallStatusProcessor();
    }
}
