// Stand-in for the platform host's (kd.bos) result objects of a conversion, by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> entities = new LinkedHashMap<>();

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.getOrDefault(entityKey, new ArrayList<>()).toArray(new ExtendedDataEntity[0]);
    }

    /** The given objects take the place of those of their main entity. */
    public void Parse(DynamicObject[] dataEntities, MainEntityType mainType) {
        List<ExtendedDataEntity> parsed = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            parsed.add(new ExtendedDataEntity(dataEntity));
        }
        entities.put(mainType.getName(), parsed);
    }
}
