// Stand-in for the host platform's relationship service.
package com.valtarex.mtp.core.module.relations;

public interface RelationshipService {
    void delete(String objectId);
}
