/*
 * Drains every page of a filtered DomainService query, feeding each page's items either to a
 * consumer or into one concatenated stream. Both methods request pages one after another until a
 * page reports no next page, so one request is made even when nothing matches.
 */
package com.valtarex.taf.plugin.commonmodel.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

/**
 * Walks every page of a filtered query, starting from an empty page whose nextPageable is null, so
 * the first request carries no Pageable.
 */
public class QueryResultHelper {

    private QueryResultHelper() {
    }

    /**
     * Each page's items reach the consumer before the next page is requested, so an exception from
     * the consumer stops the walk.
     */
    public static void forEach(DomainService domainService, Filter filter, Consumer<JsonNode> consumer) {
        Page<JsonNode> page = new PageImpl<>(Lists.newArrayListWithCapacity(0));
        do {
            page = domainService.getPage(page.nextPageable(), filter);
            page.getContent().forEach(consumer);
        } while (page.hasNext());
    }

    /**
     * All pages are fetched inside the loop before the stream is returned; only iterating their
     * items is deferred.
     */
    public static Stream<JsonNode> stream(DomainService domainService, Filter filter) {
        Page<JsonNode> page = new PageImpl<>(Lists.newArrayListWithCapacity(0));
        Stream<JsonNode> result = Stream.empty();
        do {
            page = domainService.getPage(page.nextPageable(), filter);
            result = Stream.concat(result, StreamSupport.stream(page.spliterator(), false));
        } while (page.hasNext());
        return result;
    }
     
    
}
