// Stand-in for the platform host's (kd.bos) entity type interface.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    IDataEntityProperty findProperty(String name);
}
