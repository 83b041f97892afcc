// Stand-in for the platform host's (kd.bos) entry row click listener.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
