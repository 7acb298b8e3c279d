/*
 * Stores key-value pairs for one session in a synchronized hash map and logs each put, get and
 * remove at debug level. As a session-scoped Spring component, each HTTP session gets its own
 * instance, which the processors read from by key. toString locks the map while iterating, so
 * concurrent writes cannot interleave with the dump.
 */
package com.valtarex.taf.plugin.template.model.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Simple implementation for {@link Context}
 *
 */
@Component
@Scope("session")
@Configurable
public class SimpleContext implements Context {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleContext.class);
    /**
     * The synchronized wrapper makes each single call atomic; HashMap allows null keys and values,
     * so get returns null both for an absent key and for a stored null.
     */
    private Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * put a value on context
     *
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        LOGGER.debug("Put key" + key + " with value:" + value + " in context");
        map.put(key, value);
    }

    /**
     * get a value from context
     *
     * @param key
     */
    public Object get(String key) {
        Object value = map.get(key);
        LOGGER.debug("Get key" + key + " with value:" + value + " from context");
        return value;
    }

    /**
     * remove a value from context
     *
     * @param key
     */
    public void remove(String key) {
        LOGGER.debug("remove key" + key + " from context");
        map.remove(key);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SimpleContext [map=[");
        // Iterating a synchronized map's key set must hold the map's own lock, otherwise a
        // concurrent put or remove could throw ConcurrentModificationException.
        synchronized (map) {
        for (String key : map.keySet()) {
            sb.append("(");
            sb.append(key);
            sb.append(",");
            sb.append(map.get(key) == null ? "null" : map.get(key).toString());
            sb.append(")");
        }
        }
        sb.append("]]");
        return sb.toString();
    }
}
