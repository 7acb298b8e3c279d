/*
 * Plugin business-logic exception that hands a cause, message key and localization parameters to
 * its parent.
 */
package com.valtarex.taf.plugin.assetstatus.exception;

import com.valtarex.mtp.core.model.exception.MtpBusinessLogicException;

public class PluginAssetStatusException extends MtpBusinessLogicException{

	public PluginAssetStatusException(Throwable cause, String programmaticName, Object ... localizationParameters) {
		super(cause, programmaticName, localizationParameters);
	}

}
