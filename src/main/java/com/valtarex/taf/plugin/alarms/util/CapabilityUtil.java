/*
 * Reports whether the capabilities domain service holds an entry whose programmaticName is
 * "capability-configuration-instances".
 */
package com.valtarex.taf.plugin.alarms.util;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;

import org.springframework.data.mongodb.core.query.Criteria;

public final class CapabilityUtil {
    private static final String CAPABILITY_CONFIGURATION_INSTANCES = "capability-configuration-instances";

    public static boolean hasConfigurationInstanceCapability(
            DomainServiceFactory factory) {
        DomainService service = factory.get(Constants.SERVICE_CAPABILITIES);
        // Matches on programmaticName alone and is serialized to a query string. service.exists
        // decides the boolean.
        Filter filter = Filter.create(Criteria.where("programmaticName")
                .is(CAPABILITY_CONFIGURATION_INSTANCES).getCriteriaObject()
                .toString());
        return service.exists(filter);
    }
}
