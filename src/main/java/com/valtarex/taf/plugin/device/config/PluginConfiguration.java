package com.valtarex.taf.plugin.device.config;

import com.valtarex.taf.plugin.device.actions.DatapointsAction;
import com.valtarex.taf.plugin.device.actions.DeviceAlarmTypesAction;
import com.valtarex.taf.plugin.device.actions.DeviceCancelShutdownAction;
import com.valtarex.taf.plugin.device.actions.DeviceCommonShutdown;
import com.valtarex.taf.plugin.device.actions.DeviceShutdownAction;
import com.valtarex.taf.plugin.device.actions.DeviceTemplateUpgradeAction;
import com.valtarex.taf.plugin.device.handlers.DeviceAfterHandler;
import com.valtarex.taf.plugin.device.handlers.DeviceBeforeHandler;
import com.valtarex.taf.plugin.device.handlers.DeviceDeleteHandler;
import com.valtarex.taf.plugin.device.handlers.DeviceMetricsHandler;
import com.valtarex.taf.plugin.device.handlers.DevicePluginLifecycleHandler;
import com.valtarex.taf.plugin.device.handlers.MetricsViewHandler;
import com.valtarex.taf.plugin.device.services.DataPointService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Main plugin configuration class.
 *
 */
@Configuration
public class PluginConfiguration {

	/**
	 * Bean names are the keys the platform uses to find these handlers and actions, so renaming
	 * one breaks that lookup.
	 */
	@Bean(name = "deviceBeforeHandler")
    public DeviceBeforeHandler getDeviceBeforeHandler() {
        return new DeviceBeforeHandler();
    }

	@Bean(name = "deviceAfterHandler")
    public DeviceAfterHandler getDeviceAfterHandler() {
        return new DeviceAfterHandler();
    }
	
	@Bean(name = "deviceDeleteHandler")
    public DeviceDeleteHandler getDeviceDeleteHandler() {
        return new DeviceDeleteHandler();
    }

	/**
	 * The handler for metrics views.
	 *
	 * @return the object required
	 */
	@Bean(name = "metricsViewHandler")
	public MetricsViewHandler getMetricsViewHandler() {
		return new MetricsViewHandler();
	}

	/**
	 * The handler for device metrics.
	 *
	 * @return the object required
	 */
	@Bean(name = "deviceMetricsHandler")
	public DeviceMetricsHandler getDeviceMetricsHandler() {
		return new DeviceMetricsHandler();
	}
	
	/**
     * The plugin lifecycle handler
     * @return the object
     */
    @Bean(name = "devicePluginLifecycleHandler")
    public DevicePluginLifecycleHandler getDevicePluginLifecycleHandler() {
        return new DevicePluginLifecycleHandler();
    }

    /**
     * The each device shutdown action handler.
     *
     * @return the object
     */
    @Bean(name = "deviceShutdown")
    public DeviceShutdownAction getDeviceShutdownAction() {
        return new DeviceShutdownAction();
    }

    /**
     * The each device cancel shutdown action handler.
     *
     * @return the object
     */
    @Bean(name = "deviceCancelShutdown")
    public DeviceCancelShutdownAction getDeviceCancelShutdownAction() {
        return new DeviceCancelShutdownAction();
    }

    /**
     * The shutdown common action handler.
     *
     * @return the object
     */
    @Bean
    public DeviceCommonShutdown getDeviceCommonShutdown() {
        return new DeviceCommonShutdown();
    }

    /**
     * Obtain the all the available datapointes for a device. retruns as a array
     * of json objects
     *
     * @return the object
     */
    @Bean(name = "deviceDataPoints")
    public DatapointsAction getDataPointAction() {
        return new DatapointsAction();
    }

    /**
     * Obtain the all the available alarm  type for a device. retruns as a array
     * of json objects
     *
     * @return the object
     */
    @Bean(name = "deviceAlarmTypesAction")
    public DeviceAlarmTypesAction getAlarmTypesAction() {
        return new DeviceAlarmTypesAction();
    }

    /**
     * The action handler for update a device configuration 
     * using a specific template
     *
     * @return the object
     */
    @Bean(name = "deviceTemplateUpgradeAction")
    public DeviceTemplateUpgradeAction getDeviceTemplateUpgradeAction() {
        // Spring fills the Autowired factory after this bean is returned, because it is a managed
        // bean.
        return new DeviceTemplateUpgradeAction();
    }

    @Bean(name = "dataPointService")
    public DataPointService getDataPointService() {
        return new DataPointService();
    }
}
