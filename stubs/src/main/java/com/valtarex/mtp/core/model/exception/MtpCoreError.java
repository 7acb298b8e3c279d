// Stand-in for the host platform's core error codes.
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public enum MtpCoreError {
    SERVICE_DEFINITION_NOT_FOUND_FOR_PATH(HttpStatus.NOT_FOUND),
    EMAIL_MISSING_PARAMETER(HttpStatus.BAD_REQUEST),
    SMS_MISSING_MESSAGE(HttpStatus.BAD_REQUEST),
    HTTP_INTERNAL_SERVER_ERROR(HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_SENDER_FAILED(HttpStatus.INTERNAL_SERVER_ERROR),
    SMS_CONFIGURATION_ERROR(HttpStatus.BAD_REQUEST),
    REGISTRY_SMS_CONFIGURATION_MISSING(HttpStatus.BAD_REQUEST);

    private final HttpStatus httpStatus;

    MtpCoreError(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public String getProgrammaticErrorCode() {
        return "mtp.core.error." + name().toLowerCase().replace('_', '-');
    }
}
