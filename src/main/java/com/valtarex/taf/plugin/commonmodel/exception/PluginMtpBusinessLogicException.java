package com.valtarex.taf.plugin.commonmodel.exception;

import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;
import com.valtarex.taf.plugin.commonmodel.util.MessageUtil;

/**
 * This class is a simple wrapper of MtpBusinessLogicException
 * and its purpose is to make it easier to localize messages
 * 
 */
public class PluginMtpBusinessLogicException extends MtpBusinessLogicException {

    /**
     *  serial version UID
     */
    private static final long serialVersionUID = -8275022229417088078L;
   
    /**
     *  Constructor of this exception
     *  
     *  @param cause the cause of this exception
     *  @param message an unprocessed message that will be further processed
     */
    public PluginMtpBusinessLogicException (Throwable cause, MessageUtil.Message message){
        // The message is passed on as its key plus localization parameters, so the text is
        // resolved later from the key rather than fixed here.
        super(cause, message.getKey(), message.getLocalizationParameters());
    }

    /**
     * Constructor of this exception
     *
     * @param message an unprocessed message that will be further processed
     */
    public PluginMtpBusinessLogicException (MessageUtil.Message message){
        // A null cause is passed on, for errors raised by validation rather than by another
        // exception.
        this(null, message);
    }
}
