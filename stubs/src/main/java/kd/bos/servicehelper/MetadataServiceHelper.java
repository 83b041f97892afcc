// Stand-in for the platform host's (kd.bos) metadata service: entity types from the form metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.FormMetadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityName) {
        return FormMetadata.get(entityName).getEntityType();
    }
}
