// Stand-in for the platform host's (kd.bos) data entity interface.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IDataEntityBase {
    IDataEntityType getDataEntityType();
}
