package com.valtarex.taf.plugin.device.handlers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;

/**
 * OnBeforeCreate / OnBeforeUpdate handler. This will be invoked before a device
 * resource is created or updated. It can be used to transform/modify the json
 * data before its persisted in the database.
 */

public class DeviceBeforeHandler implements OnBeforeCreate, OnBeforeUpdate {

    /**
     * Set to TRUE on a thread to make onBeforeUpdate skip restoring categories from the stored
     * device; only the value Boolean.TRUE counts, so null or FALSE keep the normal path.
     */
    public static final ThreadLocal<Boolean> INTERNAL_CALL = new ThreadLocal<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceBeforeHandler.class);

    /**
     * Injected when built as a bean; the five-argument constructor sets it directly instead.
     */
    @Autowired
    private DomainServiceFactory factory;

    private DomainService devices;
    private DomainService basicDevices;
    private DomainService catextService;
    private DomainService dictionaryService;

    public DeviceBeforeHandler() {

    }

    /**
     * Creates the handler with the given services.
     */
    public DeviceBeforeHandler(DomainServiceFactory serviceFactory, DomainService deviceService, DomainService basicDeviceService,
            DomainService catextService, DomainService dictionaryService) {
        this.factory = serviceFactory;
        this.devices = deviceService;
        this.basicDevices = basicDeviceService;
        this.catextService = catextService;
        this.dictionaryService = dictionaryService;
    }

    /**
     * This method is invoked before an device is created in the Device resource
     * / BasicDevice resource.
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        LOGGER.debug("DeviceBeforeHandler.onBeforeCreate called.");
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        String primaryCategoryProgName;
        Iterator<JsonNode> categories;
        // This block only logs; the local is assigned again before use in the validation step
        // below.
        if (dataIn.get("primaryCategoryProgrammaticName") != null) {
            primaryCategoryProgName = dataIn.get("primaryCategoryProgrammaticName").asText();
            LOGGER.info("primary category name is :" + primaryCategoryProgName);
        }
        // A missing primary category defaults to DEVICE, which later makes any specificProperties
        // block a BAD_REQUEST in checkSpecificProperties.
        if (dataIn.get("primaryCategoryProgrammaticName") == null) {
            LOGGER.info("Primary category name is null/empty");
            ((ObjectNode) dataIn).set("primaryCategoryProgrammaticName", new TextNode("DEVICE"));
        }
        // Default categories are DEVICE and ASSET plus the primary category when it differs from
        // DEVICE (case ignored), e.g. primary RACK gives [DEVICE, ASSET, RACK]. A categories array
        // sent by the caller is kept as is.
        if (dataIn.get("categories") == null) {
            LOGGER.info("Categories array is null/empty");
            ArrayNode categoriesArr = new ArrayNode(nodeFactory);
            categoriesArr.add("DEVICE");
            categoriesArr.add("ASSET");
            if (dataIn.get("primaryCategoryProgrammaticName") != null
                    && !dataIn.get("primaryCategoryProgrammaticName").asText().equalsIgnoreCase("DEVICE")) {
                categoriesArr.add(dataIn.get("primaryCategoryProgrammaticName").asText());
            }
            ((ObjectNode) dataIn).set("categories", categoriesArr);
        }
        // putObject replaces any status object sent by the caller, so a new device always starts
        // with only overallStatusActual set.
        ObjectNode status = ((ObjectNode) dataIn).putObject("status");
        status.set("overallStatusActual", new TextNode("CommunicationAttempt"));
        // validate primary category and categories against dictionary terms.
        try {
            // Both fields are non-null here because the steps above fill them when absent.
            primaryCategoryProgName = dataIn.get("primaryCategoryProgrammaticName").asText();
            categories = dataIn.get("categories").elements();
            // Order matters: dictionary validation first, then the DEVICE/specificProperties rule,
            // then the extension check, so the first failing rule decides the error key returned.
            validateCategories(primaryCategoryProgName, categories);
            checkSpecificProperties(primaryCategoryProgName, dataIn);
            checkExtProperties(primaryCategoryProgName, dataIn);
        } catch (MtpRuntimeException mtpe) {
            throw mtpe;
        }
        LOGGER.debug("DeviceBeforeHandler.onBeforeCreate:: updated the device to include categories");
        return dataIn;
    }

    /**
     * This method is invoked before an device is updated in the Device resource
     * / BasicDevice resource.
     * This ensures that the primary category and categories in the request payload
     * does not overwrite the categories of an existing resource.
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        LOGGER.debug("DeviceBeforeHandler.onBeforeUpdate called.");
        // Services are looked up on every call, overwriting any passed to the constructor.
        devices = factory.get("devices");
        basicDevices = factory.get("basicdevices");
        // The devices service wins when both exist; basicdevices is used only when devices is
        // absent. Neither runs when INTERNAL_CALL is TRUE.
        if ((devices != null) && !Boolean.TRUE.equals(INTERNAL_CALL.get())) {
            updateDeviceService(devices, dataIn);
        } else if ((basicDevices != null) && !Boolean.TRUE.equals(INTERNAL_CALL.get())) {
            updateBasicDeviceService(basicDevices, dataIn);
        }
        LOGGER.debug("DeviceBeforeHandler.onBeforeUpdate:: updated the device to make sure categories are not modified");
        return dataIn;
    }

    /**
     * This method is responsible for updating the latest categories in the request
     * of put
     * operation of an device in the Device resource
     */
    private void updateDeviceService(DomainService deviceService, JsonNode dataIn) {
        // A missing _id becomes an empty string through path().asText().
        JsonNode deviceFromDB = deviceService.getById(dataIn.path("_id").asText(), null);
        // Categories are restored only when the stored record has both fields; otherwise the
        // request values go through untouched.
        if ((deviceFromDB != null) && (deviceFromDB.get("primaryCategoryProgrammaticName") != null)
                && (deviceFromDB.get("categories") != null)) {
            LOGGER.info("Both primary category name and categories array are not null in the device to be updated");
            updateCategories(deviceFromDB, dataIn);
        }
    }

    /**
     * This method is responsible for updating the latest categories in the request
     * of put
     * operation of an device in the BasicDevice resource
     */
    private void updateBasicDeviceService(DomainService basicDeviceService, JsonNode dataIn) {
        JsonNode basicDeviceFromDB = basicDeviceService.getById(dataIn.path("_id").asText(), null);
        if ((basicDeviceFromDB != null) && (basicDeviceFromDB.get("primaryCategoryProgrammaticName") != null)
                && (basicDeviceFromDB.get("categories") != null)) {
            LOGGER.info("Both primary category name and categories array are not null in the basicdevice to be updated");
            updateCategories(basicDeviceFromDB, dataIn);
        }
    }

    /**
     * This method updates categories data in the request
     */
    private void updateCategories(JsonNode deviceFromDB, JsonNode dataIn) {
        String primaryCategoryProgName;
        primaryCategoryProgName = deviceFromDB.get("primaryCategoryProgrammaticName").asText();
        ((ObjectNode) dataIn).set("primaryCategoryProgrammaticName",
                new TextNode(primaryCategoryProgName));
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        // A fresh array is built from the stored elements so the request does not share nodes with
        // the stored record.
        ArrayNode categories = new ArrayNode(nodeFactory);
        Iterator<JsonNode> deviceCategories = deviceFromDB.get("categories").elements();
        while (deviceCategories.hasNext()) {
            categories.add(deviceCategories.next().asText());
        }
        ((ObjectNode) dataIn).set("categories", categories);
    }

    /**
     * This method is responsible for checking if specificProperties element
     * includes correct extension object for the given primary category. If the
     * primary category does not have an extension for it additional checking will
     * not be performed
     */
    private void checkExtProperties(String primaryCatName, JsonNode dataIn) {
        String extName = getExtensionName(primaryCatName);
        LOGGER.debug("extension name is :" + extName);
        JsonNode specificProps;
        // An empty name means no extension mapping exists for the category, so nothing is
        // required.
        if (!extName.isEmpty()) {
            if (dataIn.has("specificProperties")) {
                specificProps = dataIn.get("specificProperties");
                LOGGER.debug("specificproperties is :" + specificProps);
                if (!specificProps.has(extName)) {
                    LOGGER.info("specificproperties does not has correct extension name");
                    throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                            "taf-device-plugin.error.incorrect.category", new Object[] { primaryCatName, extName });
                }
            } else {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                        "taf-device-plugin.error.missing.extension", new Object[] { primaryCatName });
            }
        }
    }

    /**
     * This method is responsible for checking if specificProperties block in the
     * request includes an extension object corresponding to the given primary
     * category.
     */
    private void checkSpecificProperties(String primaryCatName, JsonNode dataIn) {
        JsonNode specificProps;
        // With no specificProperties block this check passes for any category.
        if (dataIn.has("specificProperties")) {
            specificProps = dataIn.get("specificProperties");
            // DEVICE, matched case-insensitively, must not carry specificProperties at all.
            if (primaryCatName.equalsIgnoreCase("DEVICE")) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                        "taf-device-plugin.error.basicdevice", new Object[] {});
            }
            String extName = getExtensionName(primaryCatName);
            if (!extName.isEmpty()) {
                LOGGER.info("extname is :" + extName);
                Iterator<String> fieldNames = specificProps.fieldNames();
                List<String> strFieldNames = new ArrayList<>();
                while (fieldNames.hasNext()) {
                    strFieldNames.add(fieldNames.next());
                }
                // Same rule as in checkExtProperties, but reported with a different error key;
                // this one runs first on create.
                if (!strFieldNames.contains(extName)) {
                    throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                            "taf-device-plugin.error.missing.category", new Object[] { extName });
                }
            }
        }
    }

    /**
     * This method is responsible for validating primary category and categories
     * in the request payload of post/put against the categories reference data
     */
    private void validateCategories(String primaryCategoryProgName, Iterator<JsonNode> categories) {
        // If the dictionaryterms service is unavailable, every category is accepted.
        dictionaryService = this.factory.get("dictionaryterms");
        if (dictionaryService != null) {
            Filter primFilter;
            Page<JsonNode> primPage;
            primFilter = new Filter();

            // The value is escaped so quotes or backslashes in a name cannot end the quoted query
            // string.
            primFilter.setQuery("{programmaticName: '" + escapeQueryValue(primaryCategoryProgName) + "'}");
            primPage = dictionaryService.getPage(null, primFilter);
            if (primPage.getTotalElements() == 0) {
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                        "taf-device-plugin.error.invalid.category", new Object[] { primaryCategoryProgName });
            }
            Filter categoryFilter;
            Page<JsonNode> categoryPage;
            // Each category costs one query; the first unknown one fails the request and the rest
            // are not checked.
            while (categories.hasNext()) {
                JsonNode category = categories.next();
                categoryFilter = new Filter();
                categoryFilter.setQuery("{programmaticName: '" + escapeQueryValue(category.asText()) + "'}");
                categoryPage = dictionaryService.getPage(null, categoryFilter);
                if (categoryPage.getTotalElements() == 0) {
                    throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
                            "taf-device-plugin.error.invalid.category", new Object[] { category.asText() });
                }
            }
        }
    }

    /**
     * This method is responsible for getting correct extension name from
     * categoryExt resource for a given primary category name
     */
    private String getExtensionName(String primaryCatName) {
        // Returns "" when the service is missing or nothing matches; with several matches the
        // first on the page is used.
        this.catextService = this.factory.get("categoryexts");
        Filter filter;
        Page<JsonNode> page;
        JsonNode catExt;
        String extName = "";
        if (catextService != null) {
            filter = new Filter();
            filter.setQuery("{categoryName: '" + escapeQueryValue(primaryCatName) + "'}");

            page = catextService.getPage(null, filter);

            if (page.getTotalElements() > 0) {
                catExt = page.getContent().get(0);
                extName = catExt.get("extensionName").asText();
            }
        }
        return extName;
    }

    /**
     * Escapes a value so it stays inside a single-quoted string of a query.
     */
    private static String escapeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped before quotes; reversing the order would double the backslash
        // added for each quote. Example: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
