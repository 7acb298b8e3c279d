// Stand-in for the host platform's business-logic exception (status BAD_REQUEST).
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public class MtpBusinessLogicException extends MtpRuntimeException {
    public MtpBusinessLogicException(Throwable cause, String programmaticErrorCode, Object... localizationParameters) {
        super(cause, HttpStatus.BAD_REQUEST, programmaticErrorCode, localizationParameters);
    }
}
