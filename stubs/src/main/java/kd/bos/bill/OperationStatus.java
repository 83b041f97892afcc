// Stand-in for the platform host's (kd.bos) status a bill is shown in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
