package com.valtarex.taf.plugin.alarms.util;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * Posts JSON bodies over the plugin's restTemplate; a failed request throws.
 */
public class RestTemplateHelper {
    /**
     * Field injection, so the helper works only as a Spring-managed bean. An instance created with
     * new leaves restTemplate null.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * The base URL of a host, ending with "/" so a relative path can be appended.
     */
    public static String assemblyUrl(String scheme, String host, int port) {
        return scheme + "://" + host + ":" + port + "/";
    }

    /**
     * Returns the response body, which is null for an empty response. Placeholders such as {id} in
     * url are expanded from uriVariables.
     */
    public <T> T post(String url, Object body, Class<T> responseType, Map<String, ?> uriVariables, Map<String, String> headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Applied after the JSON content type, so a Content-Type entry in headers overrides it.
        // headers must be non-null, unlike uriVariables, which falls back to an empty map.
        httpHeaders.setAll(headers);
        return restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, httpHeaders), responseType,
                uriVariables == null ? Collections.emptyMap() : uriVariables).getBody();
    }
}
