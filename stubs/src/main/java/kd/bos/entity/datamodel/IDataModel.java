// Stand-in for the platform host's (kd.bos) data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    void setItemValueByNumber(String key, String number);

    void setItemValueByNumber(String key, String number, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void deleteEntryRow(String entryKey, int rowIndex);

    void beginInit();

    void endInit();

    boolean isDataChanged();

    void setDataChanged(boolean dataChanged);

    void clearNoDataRow();

    void forceClearNoDataRow();
}
