/*
 * Turns a MessageUtil.Message into the platform's MtpBusinessLogicException by passing its key and
 * localization parameters to the superclass.
 */
package com.valtarex.taf.plugin.device.exception;

import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.device.util.MessageUtil;

/**
 * A helper class to define exception messages using key with localized parameters
 *
 */
public class PluginMtpBusinessLogicException extends MtpBusinessLogicException {

    private static final long serialVersionUID = -8275022229417088078L;

    public PluginMtpBusinessLogicException(Throwable cause, MessageUtil.Message message) {
        super(cause, message.getKey(), message.getLocalizationParameters());
    }
    
    /**
     * Delegates with a null cause, for failures that have no underlying exception, such as the
     * template checks in DeviceTemplateUpgradeAction.
     */
    public PluginMtpBusinessLogicException(MessageUtil.Message message) {
        this(null, message);
    }
    
}
