/*
 * Reads field keys from entity metadata. Entry properties are left out at each level, so neither
 * method looks into nested entries.
 */
package kd.mmc.om.common.stock.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;

/**
 * 元数据工具：取单据头、分录的字段标识
 */
public class MetaDataHelper {

    /**
     * 分录的全部字段标识
     */
    public static String[] getAllPropertyName4Entry(IDataEntityType dt, String entryName) {
        IDataEntityProperty entry = dt.getProperties().get(entryName);
        // A name that is missing or does not name an entry gives an empty array.
        if (!(entry instanceof EntryProp)) {
            return new String[0];
        }
        return getAllPropertyNameNoEntry(((EntryProp) entry).getItemType());
    }

    /**
     * 单据头（不含分录）的全部字段标识
     */
    public static String[] getAllPropertyNameNoEntry(IDataEntityType dt) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : dt.getProperties()) {
            // Entry properties hold rows rather than field values, so they are dropped; the names
            // keep the metadata's order.
            if (!(property instanceof EntryProp)) {
                names.add(property.getName());
            }
        }
        return names.toArray(new String[0]);
    }
}
