// Stand-in for the platform host's (kd.bos) entity property interface.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
