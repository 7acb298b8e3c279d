// Stand-in for the host platform's topic publisher: publishes through the topics service's publish action.
package com.valtarex.mtp.commons.api.topics;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;

import java.util.List;

public class TopicPublisher {
    private static final Logger LOG = LoggerFactory.getLogger(TopicPublisher.class);
    private final DomainServiceFactory factory;
    private final String topicName;
    private final String owner;

    public TopicPublisher(DomainServiceFactory factory, String topicName, String owner) {
        this.factory = factory;
        this.topicName = topicName;
        this.owner = owner;
    }

    public void publish(JsonNode message) {
        DomainService topics = factory.get("topics");
        ObjectNode query = JsonUtil.createObjectNode().put("name", topicName).put("owner", owner);
        List<JsonNode> found = topics.getPage(new PageRequest(0, 1), Filter.create(query.toString())).getContent();
        if (found.isEmpty()) {
            LOG.warn("Topic {} of {} not found; message not published", topicName, owner);
            return;
        }
        topics.executeAction(found.get(0).path("_id").asText(), "publish", message);
    }
}
