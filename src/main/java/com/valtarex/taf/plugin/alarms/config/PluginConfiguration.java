/*
 * Declares the alarm plugin's Spring beans: services, query services, event handlers, listeners,
 * actions, a cleanup command, rule initializers and an HTTP client. Most factory methods build
 * their object from constructor arguments. Some arguments are injected parameters, and some come
 * from direct calls to other bean methods such as getAlarmService or getAlarmTypeService. In a
 * @Configuration class those direct calls go through the container and return the one shared bean,
 * not a fresh object. Beans made with no-argument constructors, such as UpdateShutdownInfoAction
 * and CleanDeviceCommand, have their @Autowired fields filled by Spring after construction. The
 * last two methods build a RestTemplate over an Apache HttpClient request factory with a
 * seven-second read timeout and a custom error handler.
 */
package com.valtarex.taf.plugin.alarms.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.valtarex.taf.plugin.alarms.action.AcknowledgeAction;
import com.valtarex.taf.plugin.alarms.action.AddNoteAction;
import com.valtarex.taf.plugin.alarms.action.AlarmsQueryAction;
import com.valtarex.taf.plugin.alarms.action.AlarmsWithNotificationsAction;
import com.valtarex.taf.plugin.alarms.action.ClearAction;
import com.valtarex.taf.plugin.alarms.action.DeleteNoteAction;
import com.valtarex.taf.plugin.alarms.action.SuspendAction;
import com.valtarex.taf.plugin.alarms.action.UpdateNoteAction;
import com.valtarex.taf.plugin.alarms.action.UpdateShutdownInfoAction;
import com.valtarex.taf.plugin.alarms.commands.CleanDeviceCommand;
import com.valtarex.taf.plugin.alarms.handler.AlarmActionListener;
import com.valtarex.taf.plugin.alarms.handler.AlarmActionRuleEventHandler;
import com.valtarex.taf.plugin.alarms.handler.AlarmActionSetInitializer;
import com.valtarex.taf.plugin.alarms.handler.AlarmEmailRuleInitializer;
import com.valtarex.taf.plugin.alarms.handler.AlarmHandler;
import com.valtarex.taf.plugin.alarms.handler.AlarmNotifyVMListener;
import com.valtarex.taf.plugin.alarms.handler.AlarmRuleEventHandler;
import com.valtarex.taf.plugin.alarms.handler.AlarmRulesInitializer;
import com.valtarex.taf.plugin.alarms.handler.AlarmSmsRuleInitializer;
import com.valtarex.taf.plugin.alarms.handler.AlarmThirdNotifyHelper;
import com.valtarex.taf.plugin.alarms.handler.EventGridListener;
import com.valtarex.taf.plugin.alarms.service.AlarmActionService;
import com.valtarex.taf.plugin.alarms.service.AlarmAssemblyService;
import com.valtarex.taf.plugin.alarms.service.AlarmService;
import com.valtarex.taf.plugin.alarms.service.AlarmTypeService;
import com.valtarex.taf.plugin.alarms.service.AuditEventService;
import com.valtarex.taf.plugin.alarms.service.NotificationService;
import com.valtarex.taf.plugin.alarms.service.query.AlarmLookUpQueryService;
import com.valtarex.taf.plugin.alarms.service.query.AlarmQueryService;
import com.valtarex.taf.plugin.alarms.service.query.AlarmSpliceQueryService;
import com.valtarex.taf.plugin.alarms.service.query.AlarmsFuzzyQuery;
import com.valtarex.taf.plugin.alarms.util.RestTemplateHelper;
import com.valtarex.taf.plugin.alarms.util.SpringAlarmUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;

@Configuration
public class PluginConfiguration {

    /**
     * AuditEventService is also used by getAlarmService, which calls this method rather than
     * taking the service as a parameter.
     */
    @Bean(name = "auditEventService")
    @Autowired
    public AuditEventService getAuditEventService(DomainServiceFactory factory) {
        return new AuditEventService(factory);
    }

    @Bean(name = "alarmAssemblyService")
    @Autowired
    public AlarmAssemblyService getAlarmAssemblyService(DomainServiceFactory factory, TafI18n i18n) {
        // The getAlarmTypeService call resolves to the alarmTypeService bean, so the assembly
        // service and EventGridListener share one AlarmTypeService.
        return new AlarmAssemblyService(factory, i18n, getAlarmTypeService(factory));
    }

    @Bean(name = "alarmHandler")
    @Autowired
    public AlarmHandler getAlarmHandler(DomainServiceFactory factory, AlarmAssemblyService alarmAssemblyService) {
        // AlarmAssemblyService arrives as a parameter while AlarmService comes from a direct call;
        // both resolve to singletons declared in this class.
        return new AlarmHandler(factory, alarmAssemblyService, getAlarmService(factory));
    }

    @Bean(name = "alarmQueryService")
    @Autowired
    public AlarmQueryService getAlarmQueryService(DomainServiceFactory factory) {
        return new AlarmQueryService(factory);
    }

    /**
     * The bean name and the returned type differ; injection by type, as in getAlarmsFuzzyQuery,
     * finds this bean as AlarmLookUpQueryService.
     */
    @Bean(name = "alarmFuzzyQueryService")
    @Autowired
    public AlarmLookUpQueryService getAlarmFuzzyQueryService(DomainServiceFactory factory,
            AlarmAssemblyService alarmAssemblyService, TafI18n tafI18n) {
        return new AlarmLookUpQueryService(factory, alarmAssemblyService, tafI18n);
    }

    /**
     * ActionExecutor is not created in this class and is taken from the application context;
     * AlarmService and NotificationService are the beans from getAlarmService and
     * getNotificationService.
     */
    @Bean(name = "alarmActionService")
    @Autowired
    public AlarmActionService getAlarmActionService(DomainServiceFactory factory, AlarmService alarmService,
            ActionExecutor actionExecutor, NotificationService notificationService) {
        return new AlarmActionService(factory, alarmService, actionExecutor, notificationService);
    }

    @Bean(name = "alarmActionListener")
    @Autowired
    public AlarmActionListener getAlarmActionListener(DomainServiceFactory factory,
            AlarmActionService alarmActionService) {
        // The listener shares the alarmActionService bean with the acknowledge action.
        return new AlarmActionListener(factory, alarmActionService);
    }

    @Bean(name = "alarmRuleEventHandler")
    @Autowired
    public AlarmRuleEventHandler getAlarmRuleEventHandler(DomainServiceFactory factory) {
        return new AlarmRuleEventHandler(factory);
    }

    @Bean(name = "alarmActionRuleEventHandler")
    @Autowired
    public AlarmActionRuleEventHandler getAlarmActionRuleEventHandler(DomainServiceFactory factory, TafI18n tafI18n) {
        return new AlarmActionRuleEventHandler(factory, tafI18n);
    }

    @Bean(name = "eventGridListener")
    @Autowired
    public EventGridListener getEventGridListener(DomainServiceFactory factory) {
        // Uses the shared alarmService and alarmTypeService beans, obtained through direct calls
        // instead of parameters.
        return new EventGridListener(getAlarmService(factory), getAlarmTypeService(factory));
    }

    @Bean(name = "alarmSpliceQueryService")
    @Autowired
    public AlarmSpliceQueryService getAlarmSpliceQueryService(DomainServiceFactory factory, TafI18n i18n) {
        return new AlarmSpliceQueryService(factory, i18n);
    }

    @Bean(name = "alarmsFuzzyQuery")
    @Autowired
    public AlarmsFuzzyQuery getAlarmsFuzzyQuery(DomainServiceFactory factory, AlarmLookUpQueryService alarmLookUpQueryService, AlarmSpliceQueryService alarmSpliceQueryService) {
        // Combines the lookup and splice query services; AlarmsQueryAction in turn receives this
        // object alongside AlarmQueryService.
        return new AlarmsFuzzyQuery(factory, alarmLookUpQueryService, alarmSpliceQueryService);
    }

    @Bean(name = "alarmsQueryAction")
    @Autowired
    public AlarmsQueryAction getAlarmsQueryAction(AlarmQueryService alarmQueryService, AlarmsFuzzyQuery alarmsFuzzyQuery) {
        return new AlarmsQueryAction(alarmQueryService, alarmsFuzzyQuery);
    }

    @Bean(name = "addNoteAction")
    @Autowired
    public AddNoteAction getAddNoteAction(DomainServiceFactory factory) {
        // The note, acknowledge, clear and suspend actions all wrap the same AlarmService bean, so
        // they read and change alarms through one service.
        return new AddNoteAction(getAlarmService(factory));
    }

    @Bean(name = "updateNoteAction")
    @Autowired
    public UpdateNoteAction getUpdateNoteAction(DomainServiceFactory factory) {
        return new UpdateNoteAction(getAlarmService(factory));
    }

    @Bean(name = "deleteNoteAction")
    @Autowired
    public DeleteNoteAction getDeleteNoteAction(DomainServiceFactory factory) {
        return new DeleteNoteAction(getAlarmService(factory));
    }

    @Bean(name = "acknowledgeAction")
    @Autowired
    public AcknowledgeAction getAcknowledgeAction(DomainServiceFactory factory, AlarmActionService alarmActionService) {
        // Only the acknowledge action also gets AlarmActionService, injected by type from the bean
        // built in getAlarmActionService.
        return new AcknowledgeAction(getAlarmService(factory), alarmActionService);
    }

    @Bean(name = "clearAction")
    @Autowired
    public ClearAction getClearAction(DomainServiceFactory factory) {
        return new ClearAction(getAlarmService(factory));
    }

    @Bean(name = "suspendAction")
    @Autowired
    public SuspendAction getSuspendAction(DomainServiceFactory factory) {
        return new SuspendAction(getAlarmService(factory));
    }

    @Bean(name="updateShutdownInfo")
    @Autowired
    public UpdateShutdownInfoAction getShutdownInfoAction() {
        return new UpdateShutdownInfoAction();
    }

    @Bean(name = "alarmService")
    @Autowired
    public AlarmService getAlarmService(DomainServiceFactory factory) {
        // AlarmService gets the same AuditEventService bean that the container exposes as
        // auditEventService.
        return new AlarmService(factory, getAuditEventService(factory));
    }

    @Bean(name = "alarmTypeService")
    @Autowired
    public AlarmTypeService getAlarmTypeService(DomainServiceFactory factory) {
        return new AlarmTypeService(factory);
    }

    @Bean(name = "cleanDeviceCommand")
    public CleanDeviceCommand getCleanDeviceCommand(){
        // The command's DomainServiceFactory field is @Autowired, so Spring sets it after this
        // constructor returns.
        return new CleanDeviceCommand();
    }

    @Bean(name = "notificationService")
    public NotificationService getNotificationService() {
        return new NotificationService();
    }

    @Bean(name = "alarmEmailRuleInit")
    public AlarmEmailRuleInitializer getEmailRuleInitializer() {
        return new AlarmEmailRuleInitializer();
    }

    @Bean(name = "alarmSmsRuleInit")
    public AlarmSmsRuleInitializer getSmsRuleInitializer() {
        return new AlarmSmsRuleInitializer();
    }

    /**
     * Registered under a lowercase name that differs from the class name.
     */
    @Bean(name="getalarmswithnotificationrules")
    public AlarmsWithNotificationsAction getAlarmsWithNotificationsAction(){
        return new AlarmsWithNotificationsAction();
    }

    @Bean(name="alarmActionSetInit")
    public AlarmActionSetInitializer getAlarmActionSetInitializer(){
        return new AlarmActionSetInitializer();
    }

    @Bean(name="alarmRulesInit")
    public AlarmRulesInitializer getAlarmRulesInitializer(){
        return new AlarmRulesInitializer();
    }

    @Bean(name = "springAlarmUtils")
    public SpringAlarmUtils getSpringAlarmUtils() {
        return new SpringAlarmUtils();
    }

    @Bean(name = "alarmThirdNotifyObserver")
    public AlarmThirdNotifyHelper getAlarmThirdNotifyObserver() {
        return new AlarmThirdNotifyHelper();
    }

    @Bean(name = "alarmNotifyVMListener")
    @Autowired
    public AlarmNotifyVMListener getAlarmNotifyVMListener() {
        return new AlarmNotifyVMListener();
    }

    @Bean(name = "restTemplateHelper")
    public RestTemplateHelper getRestTemplateHelper() {
        return new RestTemplateHelper();
    }

    /**
     * Builds the request factory used by restTemplate; restTemplate calls this method directly,
     * and that call resolves to this single bean.
     */
    @Bean
    public HttpComponentsClientHttpRequestFactory generateHttpRequestFactory() {
        try {
            // verifies server certificates and host names with the platform defaults
            SSLConnectionSocketFactory connectionSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
            // The client builder takes the default socket factory; all other client settings stay
            // at the HttpClient defaults.
            HttpClientBuilder httpClientBuilder = HttpClients.custom();
            httpClientBuilder.setSSLSocketFactory(connectionSocketFactory);
            CloseableHttpClient httpClient = httpClientBuilder.build();
            HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
            // The value is 7000 milliseconds, so a read that waits more than seven seconds for
            // response data fails with a timeout.
            factory.setReadTimeout(7000);
            factory.setHttpClient(httpClient);

            return factory;
        } catch (Exception e) {
        }
        return null;
    }

    @Bean
    public RestTemplate restTemplate() {
        // Passing the factory makes every request from this template go through the HttpClient
        // configured above.
        RestTemplate restTemplate = new RestTemplate(generateHttpRequestFactory());
        // this handler decides which responses the template throws on
        restTemplate.setErrorHandler(new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                HttpStatus statusCode = response.getStatusCode();
                // Responses in the 3xx, 4xx and 5xx series count as errors and go to handleError,
                // while 1xx and 2xx are returned normally. For example, a 404 is in CLIENT_ERROR,
                // so hasError is true.
                return (statusCode.series() == HttpStatus.Series.CLIENT_ERROR ||
                        statusCode.series() == HttpStatus.Series.REDIRECTION ||
                        statusCode.series() == HttpStatus.Series.SERVER_ERROR);
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                // The body is read fully into bytes so the thrown exception can carry it; it stays
                // null when there is no body stream.
                byte[] responseBody = null;
                InputStream body = response.getBody();
                if (body != null) {
                    responseBody = FileCopyUtils.copyToByteArray(body);
                }

                Charset charset = null;
                HttpHeaders headers = response.getHeaders();
                MediaType contentType = headers.getContentType();
                // The charset comes from the Content-Type header and is null when that header or
                // its charset parameter is absent; the exceptions use it to decode the body.
                charset = contentType != null ? contentType.getCharset() : null;

                HttpStatus statusCode;
                try {
                    // getStatusCode throws IllegalArgumentException for a numeric code that
                    // HttpStatus does not define; that case is reported with the raw code instead.
                    statusCode = response.getStatusCode();
                } catch (IllegalArgumentException ex) {
                    throw new UnknownHttpStatusCodeException(response.getRawStatusCode(), response.getStatusText(),
                            response.getHeaders(), responseBody, charset);
                }
                // The series decides the exception type: 4xx gives HttpClientErrorException and
                // 5xx gives HttpServerErrorException, each carrying status, reason, headers, body
                // and charset.
                switch (statusCode.series()) {
                    case CLIENT_ERROR:
                        throw new HttpClientErrorException(statusCode, response.getStatusText(),
                                response.getHeaders(), responseBody, charset);
                    case SERVER_ERROR:
                        throw new HttpServerErrorException(statusCode, response.getStatusText(),
                                response.getHeaders(), responseBody, charset);
                    default:
                        // Reached for the 3xx series, the only other series hasError accepts; a
                        // 302, for example, ends here with a message naming the status but
                        // carrying no body or headers.
                        throw new RestClientException("Unknown status code [" + statusCode + "]");
                }
            }
        });

        return restTemplate;
    }
}
