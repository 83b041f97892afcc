// Stand-in for the platform host's (kd.bos) event after an imported bill was filled; a plug-in may
// cancel it with messages.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class ImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;
    private boolean cancel;
    private final List<String> cancelMessages = new ArrayList<>();

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }

    public void setCancelMessages(int index, int rowIndex, List<String> messages) {
        cancelMessages.addAll(messages);
    }
}
