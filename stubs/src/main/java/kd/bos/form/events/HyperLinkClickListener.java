// Stand-in for the platform host's (kd.bos) hyperlink click listener.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent e);
}
