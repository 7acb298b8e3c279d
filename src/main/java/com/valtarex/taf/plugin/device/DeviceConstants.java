/*
 * Collects the string keys this plugin shares with the platform. These are the field names inside
 * a shutdown job's parameter data, the command programmatic names, the service names handed to
 * DomainServiceFactory.get, and attribute and value names for devices, product templates and
 * monitoring. The action classes read these instead of repeating literals, so a renamed key here
 * changes the request they build or the service they look up.
 */
package com.valtarex.taf.plugin.device;

public final class DeviceConstants {

    public final static String PLUGIN_ID = "taf-plugin-device";

    /**
     * These three name the fields written into the parameterData object of shutdown and cancel
     * jobs. DEVICE_ID_CLEANUP and DEVICE_ID_MONITORING below are aliases of the device id field,
     * so changing it renames all three.
     */
    public final static String SHUTDOWN_MANAGER_DEVICE_ID_FIELD = "deviceId";
    public final static String SHUTDOWN_MANAGER_ALARM_ID_FIELD = "alarmId";
    public final static String SHUTDOWN_MANAGER_ALARM_PROGRAMMATIC_NAME_FIELD = "alarmProgrammaticName";

    /********************* Command constants *******************/
    public final static String COMMAND_PROGRAMMATIC_NAME = "commandProgrammaticName";

    /**
     * Job command names. DeviceShutdownAction and DeviceCancelShutdownAction put these under the
     * key commandProgrammaticName, which they spell as a literal equal to
     * COMMAND_PROGRAMMATIC_NAME.
     */
    public final static String COMMAND_SHUTDOWN = "taf-plugin-shutdown-mgr.shutdown";
    public final static String COMMAND_CANCEL_SHUTDOWN = "taf-plugin-shutdown-mgr.cancelShutdown";
    public final static String COMMAND_CHANGE_MONITORING = "taf-plugin-monitoring.changeMonitoring";

    public final static String PARAMETER_DATA = "parameterData";
    /********************* Service constants *******************/
    public final static String SERVICE_DEVICES = "devices";
    /**
     * Names passed to DomainServiceFactory.get. DeviceAlarmTypesAction reads devices, alarm types
     * and product monitoring mappings this way, and treats a null result as the service being
     * absent.
     */
    public final static String SERVICE_SHUTDOWNMGR = "shutdownmgr";
    public final static String SERVICE_ASSETS = "assets";
    public final static String SERVICE_COMMANDS = "commands";
    public final static String SERVICE_ALARM_TYPES = "alarmtypes";
    //Templates of products
    public final static String SERVICE_RESOURCE_TEMPLATES = "resourcetemplates";
    public final static String TEMPLATE_CLASSIFIER = "classifier";
    public final static String TEMPLATE_CLASSIFIER_PRODUCT_TEMPLATE = "ProductTemplate";
    public final static String TEMPLATE_COMMANDS = "commands";
    public final static String TEMPLATE_COMMAND_TYPE_SAMPLE = "Sample";
    public final static String TEMPLATE_COMMAND_TYPE = "commandType";
    public final static String TEMPLATE_SAMPLE_COMMAND = "sampleCommand";
    public final static String TEMPLATE_SAMPLE_COMMAND_SAMPLE = "sample";
    public final static String ATTR_CATEGORIES = "categories";
    public final static String ATTR_PRIMARY_CATEGORY_PROGRAMMATIC_NAME = "primaryCategoryProgrammaticName";
    public final static String SERVICE_MONITORING_DEFINITIONS = "monitoringdefinitions";
    public final static String SERVICE_PRODUCT_MONITORING_MAPPINGS = "productmonitoringmappings";

    /********************* Cleanup device constants *******************/
    public final static String DEVICE_ID_CLEANUP = SHUTDOWN_MANAGER_DEVICE_ID_FIELD;
    public final static String DEVICE_RECURSIVE_DELETE = "recursiveDelete";

    public final static String DEVICE_RECURSIVE_FLAG = "recursive";

    public final static String COMMAND_OWNER = "owner";
    public final static String COMMAND_PNAME = "programmaticName";
    public final static String COMMAND_CLEAN_DEVICE = "cleanupdevice";

    /********************* Monitoring constants *******************/

    // Params
    public final static String DEVICE_ID_MONITORING = SHUTDOWN_MANAGER_DEVICE_ID_FIELD;

    public static final String MONITORING_STATUS = "monitoringStatus";
    public final static String MONITORING_STATE = "state";
    public final static String MONITORING_ENABLED = "Enabled";
    public final static String MONITORING_DISABLED = "Disabled";

    // Commands
    public final static String ENABLE_MONITORING = "Enable";
    public final static String DISABLE_MONITORING = "Disable";

    //Product
    public final static String DEVICE_PRODUCT = "product";

    /**
     * Key of the tag inside a device's product object. DeviceAlarmTypesAction uses it to group
     * devices and to request event names per tag.
     */
    public final static String PRODUCT_TYPE_IDENTIFIER_TAG = "typeIdentifierTag";

    private DeviceConstants() {
    }

}
