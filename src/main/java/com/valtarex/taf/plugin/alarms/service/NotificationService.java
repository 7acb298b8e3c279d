/*
 * Sends email and SMS notifications for an event node. It looks up transformation rules whose
 * sourcePath matches and whose type matches the event's type and severity, runs each rule's
 * transform action on the node, and creates the result through the emails or smsmessages domain
 * service. A transform result is either an envelope holding notificationType and message, or a
 * bare message that is handled as an email. When a message has no "to" address, recipients come
 * from the admin user's contact information, limited to the top tenant when one exists. Each rule
 * runs inside its own try block, so a failing rule does not stop the others.
 */
package com.valtarex.taf.plugin.alarms.service;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.alarms.util.RegistryUtil;
import com.valtarex.taf.plugin.alarms.util.TenantUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.StringUtils;

public class NotificationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationService.class);

    private static final String EMAIL_SERVICE_PATH = "emails";
    private static final String TRANSFORMATION_RULES_SERVICE_PATH = "transformationrules";
    private static final String SMS_SERVICE_PATH = "smsmessages";

    private static final String SOURCE = "source";
    private static final String TRANSFORM = "transform";

    /**
     * Spring injects this field, and every method below uses it to get domain services, so it must
     * be set before any call.
     */
    @Autowired
    private DomainServiceFactory factory;

    /**
     * Enables both channels, so rules for either target type are used.
     */
    public void sendNotification(JsonNode node, String ruleSourcePath, String type, String severity) {
        sendNotification(node, ruleSourcePath, type, severity, true, true);
    }

    public void sendNotification(JsonNode node, String ruleSourcePath, String type, String severity,
        boolean emailEnabled, boolean smsEnabled) {

        // Returns before any service lookup when neither channel is enabled.
        if (!emailEnabled && !smsEnabled) {
            return;
        }

        DomainService emailService = factory.get(EMAIL_SERVICE_PATH);
        DomainService smsService = factory.get(SMS_SERVICE_PATH);
        DomainService transformerService = factory.get(TRANSFORMATION_RULES_SERVICE_PATH);

        // For type "CPU" and severity "major", the query accepts rules typed "CPU:major",
        // "*:major", "CPU:*" or "*".
        String combinedKey = type + ":" + severity;
        Criteria query = Criteria.where("sourcePath").is(ruleSourcePath)
            .and("type").in(Arrays.asList(combinedKey, "*:" + severity, type + ":*", "*"));

        // With one channel enabled, only rules targeting that channel are fetched; with both
        // enabled, no notificationType condition is added.
        if (emailEnabled && !smsEnabled) {
            query = query.and("target.notificationType").is("email");
        }
        if (!emailEnabled && smsEnabled) {
            query = query.and("target.notificationType").is("sms");
        }

        Filter filter = new Filter();
        filter.setQuery(query.getCriteriaObject().toString());
        // Fetches only the first page of 100 rules, so any rules beyond that are not processed.
        Page<JsonNode> page = transformerService.getPage(new PageRequest(0, 100), filter);

        if (page != null && page.iterator().hasNext()) {
            Iterator<JsonNode> rules = page.iterator();
            while (rules.hasNext()) {
                try {
                    JsonNode rule = rules.next();

                    // Setup the original object inside an envelope to
                    // transform it
                    ObjectNode source = JsonNodeFactory.instance.objectNode();
                    // The event is placed under "source", which is how the transform templates see
                    // it.
                    source.set(SOURCE, node);

                    // The rule's id is read through the id property name the service reports, not
                    // a fixed field name.
                    JsonNode notificationJson = transformerService
                        .executeAction(rule.get(transformerService.getIdProperty()).asText(), TRANSFORM, source);

                    // A rule whose template produces nothing is skipped, and the loop moves on to
                    // the next rule.
                    if (null == notificationJson) {
                        LOGGER.debug("Template for '{}' didn't return anything.", combinedKey);
                        continue;
                    }

                    JsonNode notificationMessage = getNotificationMessage(notificationJson);
                    String notificationType = getNotificationType(notificationJson);

                    if (emailEnabled && notificationType.equals("email")) {

                        // With no "to" in the message, the admin's notification emails are used
                        // instead, and an empty or missing list skips this rule.
                        if (!notificationMessage.has("to")) {
                            LOGGER.debug(
                                    "Transformation rule does not have message to address, will try to use the admin mobile number ");
                            ArrayNode to = getAdminEmailTo();

                            if (to == null || to.size() == 0){
                                LOGGER.warn(
                                        "Admin user does not have notification emails setup, will not send an email notification ");
                                continue;
                            }

                            ((ObjectNode) notificationMessage).set("to", to);
                        }

                        // These settings overwrite from and replyTo only when the registry entry
                        // has a non-blank entryValue, and they are applied to emails only.
                        applyGlobalSettings(notificationMessage, "taf.mail.from", "from");
                        applyGlobalSettings(notificationMessage, "taf.mail.replyTo", "replyTo");

                        LOGGER.debug("About to send email : {}", notificationJson);

                        emailService.create(notificationMessage);

                        LOGGER.debug("Successfully sent email : {}", notificationJson);
                    }

                    // This is a separate check, not an else, but one result has a single
                    // notificationType, so it reaches at most one channel.
                    if (smsEnabled && notificationType.equals("sms")) {

                        if (!notificationMessage.has("to")) {
                            LOGGER.debug(
                                    "Transformation rule does not have message to address, will try to use the admin mobile number ");

                            // Missing recipients fall back to the admin's SMS-enabled phones, and
                            // an empty or missing list skips this rule.
                            ArrayNode to = getAdminSmsTo() ;

                            if (to == null || to.size() == 0){
                                LOGGER.warn(
                                        "Admin user does not have sms numbers setup, will not send an sms notification ");
                                continue;
                            }

                            ((ObjectNode) notificationMessage).set("to", to);

                        }

                        LOGGER.debug("About to send sms : {}", notificationJson);

                        smsService.create(notificationMessage);

                        LOGGER.debug("Successfully sent sms : {}", notificationJson);
                    }

                } catch (Exception e) {
                    // Any exception from this rule is logged as a warning, and the remaining rules
                    // are still processed.
                    LOGGER.warn("Exception trying to send notification.", e);
                }
            }
        } else {
            LOGGER.debug("Could not find templates for: '{}'", combinedKey);
        }
    }

    /**
     * Does nothing when the setting is absent, the message is not a JSON object, or the stored
     * value is blank.
     */
    private void applyGlobalSettings(JsonNode notificationMessage, String globalKey, String destinationProperty) {

        Optional<JsonNode> globalSetting = RegistryUtil.getGlobalSetting(factory, globalKey);

        if (globalSetting.isPresent() && notificationMessage.isObject()) {
            String value = globalSetting.get().path("entryValue").asText();
            if (StringUtils.hasText(value)) {
                ((ObjectNode) notificationMessage).put(destinationProperty, value);
            }
        }
    }

    /**
     * Looks up the user named "admin", within the top tenant if one is found, and uses a null page
     * request.
     */
    private JsonNode getAdminUser() {

        DomainService usersService = factory.get("users");
        Filter filter = new Filter();
        Criteria query = Criteria.where("programmaticName").is("admin");
        Optional<String> topTenantId = TenantUtil.getTopTenantId(factory);
        if (topTenantId.isPresent()) {
            query = query.and("_tenant").is(topTenantId.get());
        }
        filter.setQuery(query.getCriteriaObject().toString());
        Page<JsonNode> users = usersService.getPage(null, filter);

        // Returns a user only when exactly one matches, and callers treat null as having no
        // recipients.
        if (users.getTotalElements() == 1) {
            return users.getContent().get(0);
        } else {
            return null;
        }

    }

    /**
     * Builds entries of the form {"email": value} for each admin email whose receiveNotification
     * is true or missing. It returns an empty array when none qualify and null when the admin or
     * the emails array is absent.
     */
    private ArrayNode getAdminEmailTo(){
        JsonNode adminUser = getAdminUser() ;

        if (adminUser != null) {
            JsonNode emails = adminUser.path("contactInformation").path("emails");
            if (emails != null && emails.isArray()){
                ArrayNode result = JsonNodeFactory.instance.arrayNode();
                for (JsonNode email : emails){
                    if (email.path("receiveNotification").asBoolean(true)){
                        ObjectNode to = JsonNodeFactory.instance.objectNode();
                        to.put("email", email.path("value").asText());
                        result.add(to);
                    }
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Builds entries of the form {"mobile": value} only for phones whose smsNotification is
     * explicitly true, since a missing flag reads as false.
     */
    private ArrayNode getAdminSmsTo(){
        JsonNode adminUser = getAdminUser() ;

        if (adminUser != null) {
            JsonNode phones = adminUser.path("contactInformation").path("phones");
            if (phones != null && phones.isArray()){
                ArrayNode result = JsonNodeFactory.instance.arrayNode();
                for (JsonNode phone : phones){
                    if (phone.path("smsNotification").asBoolean()){
                        ObjectNode to = JsonNodeFactory.instance.objectNode();
                        to.put("mobile", phone.path("value").asText());
                        result.add(to);
                    }
                }
                return result;
            }
        }

        return null;
    }

    /**
     * With neither notificationType nor message present, the whole node is taken as the message;
     * otherwise the message field is returned, which is null when only notificationType exists.
     */
    private JsonNode getNotificationMessage(JsonNode node) {

        JsonNode messageNode = null;
        if (node.get("notificationType") == null && node.get("message") == null) {
            // No envelope in the response: the whole node is the message
            messageNode = node;
        } else {
            messageNode = node.get("message");
        }
        return messageNode;
    }

    /**
     * Uses the same envelope test as getNotificationMessage, so a bare message is always reported
     * as "email".
     */
    private String getNotificationType(JsonNode notificationJson) {

        String notificationType = null;
        if (notificationJson.get("notificationType") == null && notificationJson.get("message") == null) {
            // No envelope in the response: treated as an email
            notificationType = "email";
        } else {
            notificationType = notificationJson.get("notificationType").asText();
        }
        return notificationType;
    }

}
