/*
 * Finds the domain service that serves a given model type by reading the metadata definitions
 * service through the same factory. It fetches one definition whose model type matches, follows a
 * model definition to the service definition that includes it, then resolves that service's
 * configured path back through the factory. Each failed step raises
 * PluginMtpBusinessLogicException with a message from MessageUtil, and the model branch needs
 * SpringContextHelper to hold an application context first.
 */
package com.valtarex.taf.plugin.commonmodel.util;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.taf.plugin.commonmodel.exception.PluginMtpBusinessLogicException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.util.StringUtils;

public class DomainServiceUtil {

    private static final String META_DEFINITION_SERVICE = "metadatadefinitions";

    public DomainService getDomainServiceByType(DomainServiceFactory factory, String type) {

        Filter filter = new Filter();
        ObjectNode query = new ObjectNode(JsonNodeFactory.instance);
        query.put("modelConfiguration.modelType", type);
        filter.setQuery(query.toString());
        // Only these three fields are read below; the model branch reuses this filter, so its
        // second query keeps the same projection.
        filter.setPropertyNames(ProjectionUtil.includeFields("serviceConfiguration.path", "id", "definitionType"));

        // With a page size of one, only the first definition the service returns is used when
        // several match.
        Page<JsonNode> page = getMetaDefinitionService(factory).getPage(new PageRequest(0, 1), filter);

        if (!page.hasContent()) {
            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorServiceNotExposedForType(type));
        }

        // Check type of meta is model or service
        JsonNode typeDefinition = page.getContent().get(0);

        // Example: a definition with definitionType "model" and id "m1" triggers a second lookup
        // for a "service" definition whose includes equals the encoded "m1"; any other
        // definitionType is treated as the service itself.
        if ("model".equals(typeDefinition.get("definitionType").asText())) {
            MetaDataDefinitionEncoder encoder = SpringContextHelper.getBean(MetaDataDefinitionEncoder.class);
            ObjectNode findServiceFromModelQuery = new ObjectNode(JsonNodeFactory.instance);
            findServiceFromModelQuery.put("definitionType", "service");
            findServiceFromModelQuery.put("includes", encoder.encode(typeDefinition.get("id").asText()));
            
            filter.setQuery(findServiceFromModelQuery.toString());
            page = getMetaDefinitionService(factory).getPage(new PageRequest(0, 1), filter);
            if (!page.hasContent()) {
                throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorServiceNotExposedForType(type));
            }
            
            typeDefinition = page.getContent().get(0);

        }

        // path() yields missing nodes instead of null, so an absent serviceConfiguration or path
        // becomes an empty string and reaches the no-path error below.
        String path = typeDefinition.path("serviceConfiguration").path("path").asText();

        if (StringUtils.isEmpty(path)) {
            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorServiceDoesNotHavePath(type));
        }

        DomainService typeDomainService = factory.get(path);

        if (typeDomainService == null) {
            throw new PluginMtpBusinessLogicException(MessageUtil.serviceErrorUnableToGetDomainServiceForPath(path));
        }

        return typeDomainService;
    }

    private DomainService getMetaDefinitionService(DomainServiceFactory factory) {
        return factory.get(META_DEFINITION_SERVICE);
    }
}
