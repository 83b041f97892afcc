// Part of the platform host stand-in: reads a form's metadata from metadata/<formId>.json on the
// class path (entity type, plug-ins of the form and of its list, extra controls, operation types).
// An entity without such a file gets an open type that takes any property.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public final class FormMetadata {
    private static final Map<String, FormMetadata> CACHE = new HashMap<>();

    private final String formId;
    private final MainEntityType entityType;
    private final JSONObject json;

    private FormMetadata(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json == null ? new JSONObject() : json;
        if (json == null) {
            entityType = new MainEntityType(formId);
            entityType.setOpen(true);
            entityType.addProperty(new DynamicProperty("id", DynamicProperty.LONG, null));
        } else {
            entityType = new BillEntityType(formId);
            entityType.addProperty(new DynamicProperty("id", DynamicProperty.LONG, null));
            addFields(entityType, json);
        }
    }

    public static synchronized FormMetadata get(String formId) {
        return CACHE.computeIfAbsent(formId, id -> new FormMetadata(id, read("metadata/" + id + ".json")));
    }

    /** A JSON resource of the class path, or null when there is none. */
    public static JSONObject read(String path) {
        try (InputStream in = FormMetadata.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public List<String> getPlugins(boolean list) {
        List<String> plugins = new ArrayList<>();
        if (json.getJSONArray(list ? "listPlugins" : "plugins") != null) {
            plugins.addAll(json.getJSONArray(list ? "listPlugins" : "plugins").toJavaList(String.class));
        }
        return plugins;
    }

    /** The extra controls (toolbar, label, billlist, button) by key. */
    public Map<String, String> getControls() {
        Map<String, String> controls = new LinkedHashMap<>();
        JSONObject declared = json.getJSONObject("controls");
        if (declared != null) {
            declared.forEach((key, kind) -> controls.put(key, String.valueOf(kind)));
        }
        return controls;
    }

    /** The operation type of a key: the key itself for the host's own operations, else as declared. */
    public String getOperationType(String key) {
        switch (key) {
            case "save":
            case "submit":
            case "audit":
            case "unaudit":
            case "delete":
            case "refresh":
                return key;
            default:
                JSONObject operations = json.getJSONObject("operations");
                return operations != null && operations.containsKey(key) ? operations.getString(key) : "donothing";
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject json) {
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((name, kind) -> type.addProperty(field(name, String.valueOf(kind))));
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, value) -> {
                JSONObject entry = (JSONObject) value;
                boolean tree = entry.getBooleanValue("tree");
                EntityType itemType = new EntityType(name);
                itemType.addProperty(new DynamicProperty("id", DynamicProperty.LONG, null));
                itemType.addProperty(new DynamicProperty("seq", DynamicProperty.INTEGER, null));
                if (tree) {
                    itemType.addProperty(new DynamicProperty("pid", DynamicProperty.LONG, null));
                }
                addFields(itemType, entry);
                type.addProperty(new EntryProp(name, itemType, tree));
            });
        }
    }

    private static DynamicProperty field(String name, String kind) {
        switch (kind) {
            case DynamicProperty.TEXT:
            case DynamicProperty.DECIMAL:
            case DynamicProperty.INTEGER:
            case DynamicProperty.LONG:
            case DynamicProperty.BOOLEAN:
            case DynamicProperty.DATE:
                return new DynamicProperty(name, kind, null);
            default:
                if (kind.endsWith("[]")) {
                    String baseEntity = kind.substring(0, kind.length() - 2);
                    DynamicProperty multi = new DynamicProperty(name, DynamicProperty.MULTI, baseEntity);
                    DynamicObjectType itemType = new DynamicObjectType(name);
                    itemType.addProperty(new DynamicProperty("pkid", DynamicProperty.LONG, null));
                    itemType.addProperty(new DynamicProperty("fbasedataid", DynamicProperty.BASEDATA, baseEntity));
                    multi.setItemType(itemType);
                    return multi;
                }
                return new DynamicProperty(name, DynamicProperty.BASEDATA, kind);
        }
    }
}
