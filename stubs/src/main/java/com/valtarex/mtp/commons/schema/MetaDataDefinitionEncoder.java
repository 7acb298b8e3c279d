// Stand-in for the host platform's metadata definition encoder: ids are stored unencoded here.
package com.valtarex.mtp.commons.schema;

public class MetaDataDefinitionEncoder {
    public String encode(String definitionId) {
        return definitionId;
    }
}
