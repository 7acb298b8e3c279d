package com.valtarex.taf.plugin.assetstatus.common;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;

/**
 * Publishes to a topic of this plug-in: the topic is found by name among the topics owned by
 * taf-plugin-asset-status and the message goes through its publish action.
 */
public class TopicPublisher extends com.valtarex.mtp.commons.api.topics.TopicPublisher {

    /**
     * Every instance publishes only to topics of this owner, whatever topic name is given.
     */
    private static final String OWNER = "taf-plugin-asset-status";

    public TopicPublisher(DomainServiceFactory factory, String topicName) {
        super(factory, topicName, OWNER);
    }
}
