package com.valtarex.taf.plugin.template.model.context;

/**
 * Define the common interface for context implementations
 *
 */
public interface Context {
    void put(String key, Object value);

    /**
     * Missing-key and null handling are left to each implementation.
     */
    Object get(String key);

    void remove(String key);
}
