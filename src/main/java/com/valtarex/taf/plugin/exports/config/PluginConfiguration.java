/*
 * Wires the exports plugin into Spring: it scans the packages of the three exporters and of
 * ExportProgress (with their subpackages) and registers named beans for the handlers, the event
 * service and the topic publisher. Each bean name comes from ExportConstants, so other code can
 * look the beans up by those strings. A separate annotation context holds the exporter classes.
 * The topic publisher is the only bean that needs state from this class: the injected
 * DomainServiceFactory.
 */
package com.valtarex.taf.plugin.exports.config;

import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_APPLICATION_CONTEXT;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_EVENT_SERVICE;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_HANDLER;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_PLUGIN_NAME;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_RETENTION_HANDLER;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORTS_TOPIC_PUBLISHER;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.EXPORT_TRANSFORMATION_HANDLER;
import static com.valtarex.taf.plugin.exports.constants.ExportConstants.TOPIC_EXPORTS;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.exports.ExportEventsService;
import com.valtarex.taf.plugin.exports.ExportProgress;
import com.valtarex.taf.plugin.exports.ExportTransformationsHandler;
import com.valtarex.taf.plugin.exports.ExportsHandler;
import com.valtarex.taf.plugin.exports.ExportsRetentionHandler;
import com.valtarex.taf.plugin.exports.impl.CSVExporter;
import com.valtarex.taf.plugin.exports.impl.PDFExporter;
import com.valtarex.taf.plugin.exports.impl.XLSXExporter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration file for the plugin.
 */
@Configuration
@ComponentScan(basePackageClasses = { CSVExporter.class, PDFExporter.class, XLSXExporter.class, ExportProgress.class })
public class PluginConfiguration {

    // Injected by the container before any @Bean method runs, so getExportsTopicPublisher can pass
    // it straight to the TopicPublisher constructor.
    @Autowired
    private DomainServiceFactory domainServiceFactory;

    /**
     * Creates a new application context for the exporters.
     *
     * @return The new application context.
     */
    @Bean(name = EXPORTS_APPLICATION_CONTEXT)
    public ApplicationContext getExportsApplicationContext() {
        // The child context is created and refreshed here with only the exporter classes and
        // ExportProgress registered. Because the exporters are prototype-scoped, each lookup
        // yields a new instance. Their constructors need a job, a filter and a progress object,
        // which this context does not itself define.
        return new AnnotationConfigApplicationContext(CSVExporter.class, PDFExporter.class,
                XLSXExporter.class, ExportProgress.class);
    }

    /**
     * Creates a new retention handler.
     *
     * @return The new retention handler.
     */
    @Bean(name = EXPORTS_RETENTION_HANDLER)
    public ExportsRetentionHandler getExportsRetentionHandler() {
        // Built with its no-argument constructor; as a returned bean it still goes through the
        // container's normal injection and lifecycle processing.
        return new ExportsRetentionHandler();
    }

    /**
     * Creates an exports topic publisher.
     *
     * @return The exports topic publisher.
     */
    @Bean(name = EXPORTS_TOPIC_PUBLISHER)
    public TopicPublisher getExportsTopicPublisher() {
        // The publisher is bound to the topic "ExportsTopic" and identifies itself as
        // "taf-plugin-exports", both taken from ExportConstants.
        return new TopicPublisher(domainServiceFactory, TOPIC_EXPORTS, EXPORTS_PLUGIN_NAME);
    }

    /**
     * Creates the export event service.
     *
     * @return The export event service.
     */
    @Bean(name = EXPORTS_EVENT_SERVICE)
    public ExportEventsService getExportsEventService() {
        // Created here as a singleton under the bean name EXPORTS_EVENT_SERVICE.
        return new ExportEventsService();
    }

    /**
     * Creates the exports handler.
     *
     * @return The exports handler.
     */
    @Bean(name = EXPORTS_HANDLER)
    public ExportsHandler getExportsHandler() {
        // Created here as a singleton under the bean name EXPORTS_HANDLER.
        return new ExportsHandler();
    }

    /**
     * Creates the export transformations handler.
     *
     * @return The export transformations handler.
     */
    @Bean(name = EXPORT_TRANSFORMATION_HANDLER)
    public ExportTransformationsHandler getExportTransformationsHandler() {
        // Registered under "exportTransformationsHandler", the one bean whose name constant is not
        // prefixed with "exports".
        return new ExportTransformationsHandler();
    }

}
