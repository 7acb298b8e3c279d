package com.valtarex.taf.plugin.alarms.exception;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.alarms.util.MessageUtil;

import org.springframework.http.HttpStatus;

/**
 * MtpBusinessLogicException that will return HTTP error status 400 (Bad request) by default 
 * along with a key to be used for localizing an application message sent in the response.
 */
public class PluginMtpBusinessLogicException extends MtpRuntimeException {

	private static final long serialVersionUID = 3818514699582300305L;

	/**
	 * Constructs MtpBusinessLogicException using cause and messages params
	 * 
	 * @param cause
	 *            An exception
	 * @param message
	 *            localized String data according message properties files
	 *            which the client then uses for a localized application
	 *            message.
	 */
	public PluginMtpBusinessLogicException(Throwable cause, MessageUtil.Message message) {
		// Bad Request is fixed here. Use the HttpStatus constructor when a different status is
		// needed.
		super(cause, HttpStatus.BAD_REQUEST, message.getKey(), message.getLocalizationParameters());
	}





	/**
	 * Constructs MtpBusinessLogicException using messages params
	 * 
	 * @param message
	 *            localized String data according message properties files
	 *            which the client then uses for a localized application
	 *            message.
	 */
	public PluginMtpBusinessLogicException(MessageUtil.Message message) {
		// The cast picks this constructor over the HttpStatus one, since a bare null would be
		// ambiguous.
		this((Throwable) null, message);
	}


	/**
	 * Constructs MtpBusinessLogicException using messages params and HTTP error
	 * 
	 * @param httpStatus
	 *            HTTP error that should be returned in response
	 * @param message
	 *            localized String data according message properties files
	 *            which the client then uses for a localized application
	 *            message.
	 */
	public PluginMtpBusinessLogicException(HttpStatus httpStatus, MessageUtil.Message message) {
		// No cause is attached, and the given status replaces the Bad Request default.
		super(null, httpStatus, message.getKey(), message.getLocalizationParameters());
	}

}
