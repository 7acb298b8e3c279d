package com.valtarex.taf.plugin.device.actions;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.device.constants.DeviceAttributeNames;
import com.valtarex.taf.plugin.device.exception.PluginMtpBusinessLogicException;
import com.valtarex.taf.plugin.device.handlers.DeviceBeforeHandler;
import com.valtarex.taf.plugin.device.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This action allow to upgrade the main configuration of a device with the new
 * configuration in the template document.
 *
 */
public class DeviceTemplateUpgradeAction implements OnExecuteCustomAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceTemplateUpgradeAction.class);

    @Autowired
    private DomainServiceFactory factory;

    private static final String SAMPLE = "Sample";

    @Override
    public JsonNode onExecuteCustomAction(JsonNode dataIn) {
        // A missing id or templateId reads as an empty string rather than null, so lookups run
        // with "" instead of failing here.
        String deviceId = dataIn.path("id").asText();
        LOGGER.debug("deviceId: {}", deviceId);
        String templateId = dataIn.path("parameter").path("templateId").asText();
        DomainService devices = factory.get(DeviceAttributeNames.DEVICE_PATH);
        DomainService resourcetemplates = factory.get("resourcetemplates");
        JsonNode template = resourcetemplates.getById(templateId, null);

        if (template == null) {
            //no template found with the id
            throw new PluginMtpBusinessLogicException(MessageUtil.errorTemplateupgradeTemplateNotFound(templateId));
        }

        String templateClassifier = template.path("classifier").asText();
        if (!"ProductTemplate".equals(templateClassifier)) {
            //the only classifier supported is ProductTemplate
            throw new PluginMtpBusinessLogicException(MessageUtil.errorTemplateupgradeTemplateUnsupported(templateClassifier));
        }

        // A missing commands node iterates as empty, which ends in the missing-sample error below.
        JsonNode commands = template.path("commands");
        ObjectNode sampleTemplate = null;
        for (JsonNode command : commands) {
            if (!SAMPLE.equals(command.path("commandType").asText())) {
                continue;//skip if command is different to sample
            }
            JsonNode sample = command.path("sampleCommand").path("sample");
            if (sample.isObject()) {
                // Only the first Sample command whose sample is an object counts; later samples
                // are ignored.
                sampleTemplate = (ObjectNode) sample;//the first sample object is used
                break;
            }
        }

        if (sampleTemplate == null) {
            //sample is not defined on template
            throw new PluginMtpBusinessLogicException(MessageUtil.errorTemplateupgradeTemplateMissingSample(templateId));
        }

        // An unknown device id makes the action return null without any error.
        ObjectNode device = (ObjectNode) devices.getById(deviceId, null);
        if (device != null) {
            Set<String> deviceCategories = getCategories(device.path(DeviceAttributeNames.CATEGORIES_PROP));
            Set<String> templateCategories = getCategories(sampleTemplate.path(DeviceAttributeNames.CATEGORIES_PROP));
            //template categories must be a non-empty superset of
            //device categories.
            if (templateCategories.containsAll(deviceCategories) && !templateCategories.isEmpty()) {
                // The device node is changed in place before being sent to putUpdate.
                device = merge(device, sampleTemplate);
                //mark the update as an internal call
                DeviceBeforeHandler.INTERNAL_CALL.set(Boolean.TRUE);
                try {
                    // The finally block resets the flag even when putUpdate throws, so later calls
                    // on this pooled thread are not treated as internal.
                    return devices.putUpdate(deviceId, device);
                } finally {
                    //set false regardless the update result
                    DeviceBeforeHandler.INTERNAL_CALL.set(Boolean.FALSE);
                }
            } else {
                //device cannot be migrate to a different product
                throw new PluginMtpBusinessLogicException(MessageUtil.errorTemplateupgradeTemplateNotcompatible(templateId));
            }
        }

        return null;
    }

    /**
     * Merge 2 objects recursively keeping just updated information
     *
     * @param main the object to be overrided by the new information
     * @param template the new information
     * @return final json populated
     */
    private ObjectNode merge(ObjectNode main, ObjectNode template) {
        // Fields present only in main are kept; only fields in the template are written.
        Iterator<String> fieldNames = template.fieldNames();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            // The skip applies at every nesting level, so a nested "name" is also kept from main.
            if ("name".equals(fieldName)) {
                continue;//the name is kept as it is
            }
            JsonNode mainValue = main.path(fieldName);
            JsonNode templateValue = template.path(fieldName);
            // Recursion happens only when both sides are objects; an object replacing a scalar, or
            // the reverse, is copied whole.
            if (mainValue.isObject() && templateValue.isObject()) {
                main.set(fieldName, merge((ObjectNode) mainValue, (ObjectNode) templateValue));
            } else {
                //values that are not objects are overridden or set,
                //arrays are replaced as a whole
                if (mainValue.isArray() && templateValue.isArray()) {
                    // The template node is attached by reference, so main and the template then
                    // share the same array.
                    main.set(fieldName, templateValue);
                } else {
                    //probably number, Boolean, null
                    main.set(fieldName, templateValue);
                }
            }
        }

        return main;
    }

    /**
     * Extract the categories from an array node returning a set with every name.
     *
     * @param categories The node with categories
     * @return All the category names.
     */
    private Set<String> getCategories(JsonNode categories) {
        // Non-textual entries are dropped, and duplicates collapse into one entry.
        Set<String> result = new HashSet<>();
        // A missing or non-array node yields an empty set.
        for (JsonNode category : categories) {
            if (category.isTextual()) {
                result.add(category.asText());
            }
        }

        return result;
    }

}
