// Stand-in for the host platform's domain service factory (the platform is not in this project).
package com.valtarex.mtp.core.generic.service;

public interface DomainServiceFactory {
    /** The service at this path, or null when no loaded plug-in declares it and it holds no record. */
    DomainService get(String servicePath);

    boolean isAvailable(String servicePath);
}
