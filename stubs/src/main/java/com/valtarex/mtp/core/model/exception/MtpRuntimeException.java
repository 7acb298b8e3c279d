// Stand-in for the host platform's runtime exception: an HTTP status and a programmatic error code.
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

import java.io.Serializable;
import java.util.Arrays;

public class MtpRuntimeException extends RuntimeException {
    private final HttpStatus httpStatus;
    private final String programmaticErrorCode;
    private final Object[] localizationParameters;

    public MtpRuntimeException(Throwable cause, HttpStatus httpStatus, String programmaticErrorCode,
                               Object... localizationParameters) {
        super(programmaticErrorCode + (localizationParameters == null || localizationParameters.length == 0
                ? "" : " " + Arrays.deepToString(localizationParameters)), cause);
        this.httpStatus = httpStatus;
        this.programmaticErrorCode = programmaticErrorCode;
        this.localizationParameters = localizationParameters;
    }

    /** Takes the calls that pass a (String) null first; a bare null goes to the Throwable form. */
    public MtpRuntimeException(Serializable message, HttpStatus httpStatus, String programmaticErrorCode,
                               Object... localizationParameters) {
        this(message instanceof Throwable ? (Throwable) message : null, httpStatus, programmaticErrorCode,
                localizationParameters);
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public String getProgrammaticErrorCode() {
        return programmaticErrorCode;
    }

    public Object[] getLocalizationParameters() {
        return localizationParameters;
    }
}
