// Stand-in for the platform host's (kd.bos) page cache of a form: text values by key.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
