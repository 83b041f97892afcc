// Stand-in for the platform host's (kd.bos) data model of a bill.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
}
