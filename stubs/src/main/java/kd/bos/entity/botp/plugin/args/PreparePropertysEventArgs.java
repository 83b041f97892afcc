// Stand-in for the platform host's (kd.bos) conversion / write-back plug-in event.
package kd.bos.entity.botp.plugin.args;

import java.util.LinkedHashSet;
import java.util.Set;

public class PreparePropertysEventArgs {
    private final Set<String> fieldKeys = new LinkedHashSet<>();

    public Set<String> getFieldKeys() {
        return fieldKeys;
    }
}
