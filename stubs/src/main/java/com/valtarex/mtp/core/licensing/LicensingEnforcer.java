// Stand-in for the host platform's licence enforcer.
package com.valtarex.mtp.core.licensing;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;

import java.util.function.Supplier;

public interface LicensingEnforcer {
    <T> T reserveAndEnforceLicensedOperation(DomainService service, Filter usageFilter, String licensedOperation,
                                             Supplier<T> operation);
}
