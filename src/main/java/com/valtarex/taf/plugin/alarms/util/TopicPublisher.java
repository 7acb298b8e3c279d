/*
 * Publishes JSON nodes to one named topic by calling the "publish" action of the "topics" domain
 * service. The topic id is looked up on the first publish by querying topics by name and the owner
 * "taf-plugin-alarm". It is then kept in an instance field for later calls. If no topic matches,
 * nothing is sent, a warning is logged, and the lookup runs again on the next publish.
 */
package com.valtarex.taf.plugin.alarms.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class TopicPublisher {

    private static final Logger LOGGER = LoggerFactory.getLogger(TopicPublisher.class);

    private DomainServiceFactory factory;

    private String topicName;

    /**
     * Stays null until a lookup finds a topic; after that, getTopicId no longer queries the
     * service.
     */
    private String cachedTopicId;

    public TopicPublisher(DomainServiceFactory factory, String topicName) {
        Assert.notNull(factory);
        Assert.notNull(topicName);

        this.factory = factory;
        this.topicName = topicName;
    }

    public void publish(JsonNode node) {

        String topicId = getTopicId();
        // This check catches both null, when no topic was found, and the empty string.
        if (StringUtils.isEmpty(topicId)) {
            LOGGER.warn("Unable to retrieve the topic id for {}", topicName);
            return;
        }

        DomainService topicService = factory.get("topics");
        LOGGER.debug("Publish node={} to topic={}", node, topicName);
        topicService.executeAction(topicId, "publish", node);
    }

    private String getTopicId() {
        if (cachedTopicId == null) {
            LOGGER.debug("retrieve topic id for {}", topicName);
            DomainService topicService = factory.get("topics");
            Filter filter = new Filter();
            Criteria query = Criteria.where("name")
                    .is(topicName)
                    .and("owner").is("taf-plugin-alarm");
            // The projection {"_id":1} asks the service to return only the id field of the
            // matching topic.
            filter.setPropertyNames(ProjectionUtil.includeFields("_id"));
            filter.setQuery(query.getCriteriaObject().toString());
            Page<JsonNode> page = topicService.getPage(new PageRequest(0, 1), filter);
            if (page.hasContent()) {
                ObjectNode topic = (ObjectNode) page.iterator().next();
                cachedTopicId = topic.path("_id").asText();
            }
        }
        return cachedTopicId;
    }
}
