// Stand-in for the host platform's request context: flags are request parameters of the current request.
package com.valtarex.mtp.commons.request;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class RequestContext {
    private RequestContext() {
    }

    public static boolean isFlagOn(String flag) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return false;
        }
        String value = ((ServletRequestAttributes) attributes).getRequest().getParameter(flag);
        return value != null && !"false".equalsIgnoreCase(value);
    }
}
