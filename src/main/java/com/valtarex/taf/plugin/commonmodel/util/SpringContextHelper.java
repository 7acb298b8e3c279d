/*
 * Keeps one application context in a static field for bean lookup by type; setApplicationContext
 * must run first, and getBean throws IllegalStateException while the field is null.
 */
package com.valtarex.taf.plugin.commonmodel.util;

import org.springframework.context.ApplicationContext;

public class SpringContextHelper {

    private static ApplicationContext APPLICATION_CONTEXT = null;

    private SpringContextHelper() {
        
    }
    
    public static void setApplicationContext(ApplicationContext applicationContext) {
        APPLICATION_CONTEXT = applicationContext;
    }

    public static <T> T getBean(Class<T> requiredType) {
        if (APPLICATION_CONTEXT != null) {
            return APPLICATION_CONTEXT.getBean(requiredType);
        }

        throw new IllegalStateException("Application context is not set");
    }
}
