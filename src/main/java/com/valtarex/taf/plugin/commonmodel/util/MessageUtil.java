/*
 * Supplies localization keys and Message objects for the plugin's user-facing texts and service
 * errors. Public string constants expose the raw keys, and static methods return Message values
 * pairing a key with the arguments to fill into it. Messages without arguments are built once and
 * shared, while those with arguments are built fresh on each call; DomainServiceUtil uses three of
 * the latter for its lookup failures.
 */
package com.valtarex.taf.plugin.commonmodel.util;

public class MessageUtil {

    /**
     * These key constants are not referenced by the factory methods below, which repeat the same
     * text as literals, so renaming a key means editing both places.
     */
    public static final String ASSETS_CREATE = "taf-plugin-commonmodel.assets.create";
    public static final String ASSETS_DELETE = "taf-plugin-commonmodel.assets.delete";
    public static final String ASSETS_READ = "taf-plugin-commonmodel.assets.read";
    public static final String ASSETS_UPDATE = "taf-plugin-commonmodel.assets.update";
    public static final String CLASSIFICATION_CONTAINERCATEGORY = "taf-plugin-commonmodel.classification.containerCategory";
    public static final String CONTACTS_CREATE = "taf-plugin-commonmodel.contacts.create";
    public static final String CONTACTS_DELETE = "taf-plugin-commonmodel.contacts.delete";
    public static final String CONTACTS_READ = "taf-plugin-commonmodel.contacts.read";
    public static final String CONTACTS_UPDATE = "taf-plugin-commonmodel.contacts.update";
    public static final String CONTAINERCATEGORY_CONTAINER = "taf-plugin-commonmodel.containerCategory.CONTAINER";
    public static final String SERVICE_ERROR_ASSET_DUPLICATE_ADDRESS = "taf-plugin-commonmodel.service.error.asset.duplicate-address";
    public static final String SERVICE_ERROR_ASSET_NOT_FOUND = "taf-plugin-commonmodel.service.error.asset.not-found";
    public static final String SERVICE_ERROR_HIERARCHY_RELATIONSHIP_NO_LOOP = "taf-plugin-commonmodel.service.error.hierarchy-relationship-no-loop";
    public static final String SERVICE_ERROR_INVALID_CATEGORIES = "taf-plugin-commonmodel.service.error.invalid-categories";
    public static final String SERVICE_ERROR_INVALID_CORRELATION_TYPE = "taf-plugin-commonmodel.service.error.invalid-correlation-type";
    public static final String SERVICE_ERROR_INVALID_PRIMARY_CATEGORY = "taf-plugin-commonmodel.service.error.invalid-primary-category";
    public static final String SERVICE_ERROR_MONITORING_STATE_ALREADY_DISABLED = "taf-plugin-commonmodel.service.error.monitoring.state.already.disabled";
    public static final String SERVICE_ERROR_MONITORING_STATE_ALREADY_ENABLED = "taf-plugin-commonmodel.service.error.monitoring.state.already.enabled";
    public static final String SERVICE_ERROR_ONE_TO_MANY_RELATIONSHIP_CONSTRAINT_VIOLATED = "taf-plugin-commonmodel.service.error.one-to-many-relationship-constraint-violated";
    public static final String SERVICE_ERROR_ONE_TO_ONE_RELATIONSHIP_CONSTRAINT_VIOLATED = "taf-plugin-commonmodel.service.error.one-to-one-relationship-constraint-violated";
    public static final String SERVICE_ERROR_SERVICE_DOES_NOT_HAVE_PATH = "taf-plugin-commonmodel.service.error.service-does-not-have-path";
    public static final String SERVICE_ERROR_SERVICE_NOT_EXPOSED_FOR_TYPE = "taf-plugin-commonmodel.service.error.service-not-exposed-for-type";
    public static final String SERVICE_ERROR_UNABLE_TO_GET_DOMAIN_SERVICE_FOR_PATH = "taf-plugin-commonmodel.service.error.unable-to-get-domain-service-for-path";
    /**
     * Built once at class load and returned by every call to the matching accessor, so all callers
     * share the same instance; these carry no parameters.
     */
    private static final Message MESSAGE_ASSETS_CREATE = new Message("taf-plugin-commonmodel.assets.create");

    private static final Message MESSAGE_ASSETS_DELETE = new Message("taf-plugin-commonmodel.assets.delete");

    private static final Message MESSAGE_ASSETS_READ = new Message("taf-plugin-commonmodel.assets.read");

    private static final Message MESSAGE_ASSETS_UPDATE = new Message("taf-plugin-commonmodel.assets.update");

    private static final Message MESSAGE_CLASSIFICATION_CONTAINERCATEGORY = new Message("taf-plugin-commonmodel.classification.containerCategory");

    private static final Message MESSAGE_CONTACTS_CREATE = new Message("taf-plugin-commonmodel.contacts.create");

    private static final Message MESSAGE_CONTACTS_DELETE = new Message("taf-plugin-commonmodel.contacts.delete");

    private static final Message MESSAGE_CONTACTS_READ = new Message("taf-plugin-commonmodel.contacts.read");

    private static final Message MESSAGE_CONTACTS_UPDATE = new Message("taf-plugin-commonmodel.contacts.update");

    private static final Message MESSAGE_CONTAINERCATEGORY_CONTAINER = new Message("taf-plugin-commonmodel.containerCategory.CONTAINER");

    private static final Message MESSAGE_SERVICE_ERROR_HIERARCHY_RELATIONSHIP_NO_LOOP = new Message("taf-plugin-commonmodel.service.error.hierarchy-relationship-no-loop");

    private MessageUtil() {
    }

    /**
     * Returns the shared instance, not a copy, so two calls give the identical object.
     */
    public static final Message assetsCreate() {
        return MESSAGE_ASSETS_CREATE;
    }

    public static final Message assetsDelete() {
        return MESSAGE_ASSETS_DELETE;
    }

    public static final Message assetsRead() {
        return MESSAGE_ASSETS_READ;
    }

    public static final Message assetsUpdate() {
        return MESSAGE_ASSETS_UPDATE;
    }

    public static final Message classificationContainercategory() {
        return MESSAGE_CLASSIFICATION_CONTAINERCATEGORY;
    }

    public static final Message contactsCreate() {
        return MESSAGE_CONTACTS_CREATE;
    }

    public static final Message contactsDelete() {
        return MESSAGE_CONTACTS_DELETE;
    }

    public static final Message contactsRead() {
        return MESSAGE_CONTACTS_READ;
    }

    public static final Message contactsUpdate() {
        return MESSAGE_CONTACTS_UPDATE;
    }

    public static final Message containercategoryContainer() {
        return MESSAGE_CONTAINERCATEGORY_CONTAINER;
    }

    public static final Message serviceErrorAssetDuplicateAddress(Object address) {
        return new Message("taf-plugin-commonmodel.service.error.asset.duplicate-address", new Object[] {
            address
        });
    }

    public static final Message serviceErrorAssetNotFound(Object assetId) {
        return new Message("taf-plugin-commonmodel.service.error.asset.not-found", new Object[] {
            assetId
        });
    }

    /**
     * Unlike the other service errors, this one takes no argument and is therefore served from the
     * cached instance.
     */
    public static final Message serviceErrorHierarchyRelationshipNoLoop() {
        return MESSAGE_SERVICE_ERROR_HIERARCHY_RELATIONSHIP_NO_LOOP;
    }

    public static final Message serviceErrorInvalidCategories(Object categories) {
        return new Message("taf-plugin-commonmodel.service.error.invalid-categories", new Object[] {
            categories
        });
    }

    public static final Message serviceErrorInvalidCorrelationType(Object correlationType) {
        return new Message("taf-plugin-commonmodel.service.error.invalid-correlation-type", new Object[] {
            correlationType
        });
    }

    public static final Message serviceErrorInvalidPrimaryCategory(Object primaryCategory) {
        return new Message("taf-plugin-commonmodel.service.error.invalid-primary-category", new Object[] {
            primaryCategory
        });
    }

    /**
     * The enabled and disabled variants differ only by key; both put the device id as the sole
     * parameter.
     */
    public static final Message serviceErrorMonitoringStateAlreadyDisabled(Object deviceId) {
        return new Message("taf-plugin-commonmodel.service.error.monitoring.state.already.disabled", new Object[] {
            deviceId
        });
    }

    public static final Message serviceErrorMonitoringStateAlreadyEnabled(Object deviceId) {
        return new Message("taf-plugin-commonmodel.service.error.monitoring.state.already.enabled", new Object[] {
            deviceId
        });
    }

    /**
     * One-to-many reports only the target id, while the one-to-one variant below reports two.
     */
    public static final Message serviceErrorOneToManyRelationshipConstraintViolated(Object targetId) {
        return new Message("taf-plugin-commonmodel.service.error.one-to-many-relationship-constraint-violated", new Object[] {
            targetId
        });
    }

    /**
     * Parameters are kept in argument order, source at index 0 and target at index 1.
     */
    public static final Message serviceErrorOneToOneRelationshipConstraintViolated(Object sourceId, Object targetId) {
        return new Message("taf-plugin-commonmodel.service.error.one-to-one-relationship-constraint-violated", new Object[] {
            sourceId, targetId
        });
    }

    public static final Message serviceErrorServiceDoesNotHavePath(Object type) {
        return new Message("taf-plugin-commonmodel.service.error.service-does-not-have-path", new Object[] {
            type
        });
    }

    /**
     * DomainServiceUtil raises this when no metadata definition matches a model type, or when a
     * model has no service that includes it.
     */
    public static final Message serviceErrorServiceNotExposedForType(Object type) {
        return new Message("taf-plugin-commonmodel.service.error.service-not-exposed-for-type", new Object[] {
            type
        });
    }

    /**
     * Receives the path that the factory could not resolve, not the type.
     */
    public static final Message serviceErrorUnableToGetDomainServiceForPath(Object path) {
        return new Message("taf-plugin-commonmodel.service.error.unable-to-get-domain-service-for-path", new Object[] {
            path
        });
    }

    /**
     * Pairs a key with optional parameters; both constructors are private, so instances can come
     * only from MessageUtil's fields and methods.
     */
    public static class Message {

        /**
         * Fields have package access, so other classes in this package can read or reassign them
         * directly, including on the shared cached instances.
         */
        String key;

        /**
         * Left null by the one-argument constructor, so key-only messages report null rather than
         * an empty array.
         */
        Object[] localizationParameters;

        private Message(String key) {
            this.key = key;
        }

        private Message(String key, Object[] localizationParameters) {
            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the held array itself, so changes a caller makes to it are seen by the message;
         * callers must allow for null on key-only messages.
         */
        public Object[] getLocalizationParameters() {
            return localizationParameters;
        }

    }

}
