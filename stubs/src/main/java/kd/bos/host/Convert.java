// Part of the platform host stand-in: the conversion engine. It reads the conversion rules of
// metadata/botp/*.json, runs a rule's plug-ins in the engine's order, reads the chosen source rows
// with the filters they leave, groups them into target bills, copies same-named (or mapped) fields
// and writes the link rows (<target entry>_lk, or billhead_lk on a rule without target entry).
package kd.bos.host;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildGroupModeEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public final class Convert {
    private static final String HEAD = "billhead";

    private Convert() {
    }

    /** Every rule file of metadata/botp on the class path. */
    public static synchronized List<JSONObject> rules() {
        List<JSONObject> rules = new ArrayList<>();
        try {
            Enumeration<URL> folders = Convert.class.getClassLoader().getResources("metadata/botp");
            while (folders.hasMoreElements()) {
                File[] files = new File(folders.nextElement().toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    rules.add(FormMetadata.read("metadata/botp/" + file.getName()));
                }
            }
        } catch (java.io.IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the conversion rules", e);
        }
        return rules;
    }

    /** The conversion rules into the target entity (write-back rules, which have no plug-ins, left out). */
    public static List<JSONObject> rulesTo(String target) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rule : rules()) {
            if (target.equals(rule.getString("target")) && rule.containsKey("plugins")) {
                found.add(rule);
            }
        }
        return found;
    }

    /** The conversion rule from the source entity to the target entity. */
    public static JSONObject rule(String source, String target) {
        for (JSONObject rule : rulesTo(target)) {
            if (source.equals(rule.getString("source"))) {
                return rule;
            }
        }
        throw new IllegalStateException("No conversion rule from " + source + " to " + target);
    }

    /** The entry of a rule's target that holds the link rows: its target entry, else the head. */
    public static String linkParent(JSONObject rule) {
        return rule.containsKey("targetEntry") ? rule.getString("targetEntry") : HEAD;
    }

    /** Pushes the selected source rows (bills, or entry rows) to new target bills, not saved. */
    public static List<DynamicObject> push(String source, String target, List<ListSelectedRow> selectedRows) {
        return push(source, target, selectedRows, new HashMap<>());
    }

    /** A push whose custom parameters the rule's plug-ins read as their option's variables. */
    public static List<DynamicObject> push(String source, String target, List<ListSelectedRow> selectedRows,
            Map<String, String> customParams) {
        JSONObject rule = rule(source, target);
        String sourceEntry = rule.getString("sourceEntry");
        MainEntityType srcType = FormMetadata.get(source).getEntityType();
        MainEntityType tgtType = FormMetadata.get(target).getEntityType();
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (String className : rule.getJSONArray("plugins").toJavaList(String.class)) {
            try {
                AbstractConvertPlugIn plugin = (AbstractConvertPlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setContext(srcType, tgtType);
                customParams.forEach(plugin.getOption()::setVariableValue);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + className, e);
            }
        }
        Set<Object> billIds = new HashSet<>();
        Set<Long> entryIds = new HashSet<>();
        for (ListSelectedRow row : selectedRows) {
            billIds.add(row.getPrimaryKeyValue());
            if (row.getEntryPrimaryKeyValue() != null) {
                entryIds.add(Store.toLong(row.getEntryPrimaryKeyValue()));
            }
        }
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", billIds));
        if (!entryIds.isEmpty() && sourceEntry != null) {
            filters.add(new QFilter(sourceEntry + ".id", "in", entryIds));
        }
        AfterBuildQueryParemeterEventArgs queryArgs = new AfterBuildQueryParemeterEventArgs(filters);
        plugins.forEach(p -> p.afterBuildQueryParemeter(queryArgs));
        BeforeBuildRowConditionEventArgs rowArgs = new BeforeBuildRowConditionEventArgs(selectedRows);
        plugins.forEach(p -> p.beforeBuildRowCondition(rowArgs));
        filters.addAll(rowArgs.getCustQFilters());
        AfterBuildDrawFilterEventArgs drawArgs = new AfterBuildDrawFilterEventArgs();
        plugins.forEach(p -> p.afterBuildDrawFilter(drawArgs));
        if (drawArgs.getPlugFilter() != null) {
            filters.add(drawArgs.getPlugFilter());
        }
        plugins.forEach(p -> p.beforeGetSourceData(new BeforeGetSourceDataEventArgs(filters)));
        BeforeBuildGroupModeEventArgs groupArgs = new BeforeBuildGroupModeEventArgs();
        plugins.forEach(p -> p.beforeBuildGroupMode(groupArgs));
        String groupKey = groupArgs.getHeadGroupKey() == null ? "id" : groupArgs.getHeadGroupKey();

        // the source rows that meet all filters, grouped by the head group key
        String rowId = sourceEntry == null ? "id" : sourceEntry + ".id";
        Map<Object, List<DynamicObject[]>> groups = new LinkedHashMap<>();
        for (DynamicObject found : Store.query(source, "id," + rowId + " rowid," + groupKey + " groupkey",
                filters.toArray(new QFilter[0]), null)) {
            DynamicObject bill = Store.load(source, found.get("id"));
            DynamicObject row = bill;
            if (sourceEntry != null) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(sourceEntry)) {
                    if (Store.toLong(entry.getPkValue()) == Store.toLong(found.get("rowid"))) {
                        row = entry;
                    }
                }
            }
            groups.computeIfAbsent(found.get("groupkey"), k -> new ArrayList<>()).add(new DynamicObject[] {bill, row});
        }

        JSONObject fieldMap = rule.getJSONObject("fieldMap") == null ? new JSONObject() : rule.getJSONObject("fieldMap");
        String targetEntry = rule.getString("targetEntry");
        List<DynamicObject> targets = new ArrayList<>();
        for (List<DynamicObject[]> group : groups.values()) {
            DynamicObject bill = tgtType.createInstance();
            copy(group.get(0)[0], group.get(0)[1], bill, fieldMap);
            for (DynamicObject[] pair : group) {
                DynamicObject row = bill;
                if (targetEntry != null) {
                    DynamicObjectCollection rows = bill.getDynamicObjectCollection(targetEntry);
                    row = rows.addNew();
                    row.set("id", ORM.create().genLongIds(targetEntry, 1)[0]);
                    row.set("seq", rows.size());
                    copy(pair[1], pair[0], row, fieldMap);
                }
                DynamicObject link = row.getDynamicObjectCollection(linkParent(rule) + "_lk").addNew();
                link.set("sbillid", pair[0].getPkValue());
                link.set("sid", pair[1].getPkValue());
            }
            targets.add(bill);
        }
        if (targets.isEmpty() && rowArgs.getCustFilterDesc() != null) {
            throw new KDBizException(rowArgs.getCustFilterDesc());
        }
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        set.Parse(targets.toArray(new DynamicObject[0]), tgtType);
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(set)));
        AfterConvertEventArgs convertArgs = new AfterConvertEventArgs(set);
        plugins.forEach(p -> p.afterConvert(convertArgs));
        List<DynamicObject> result = new ArrayList<>();
        for (ExtendedDataEntity entity : convertArgs.getTargetExtDataEntitySet().FindByEntityKey(target)) {
            result.add(entity.getDataEntity());
        }
        return result;
    }

    /**
     * Copies to the target the fields of the same name (or the source field the map names, a
     * "billhead." one from the source bill) from the first source object, else from the second;
     * keys, entries, links, number and status stay the target's own, as do fields it lacks.
     */
    private static void copy(DynamicObject first, DynamicObject second, DynamicObject target, JSONObject fieldMap) {
        DynamicObjectType type = target.getDataEntityType();
        List<String> names = new ArrayList<>();
        if (type.isOpen()) {
            first.getDataEntityType().getProperties().forEach(p -> names.add(p.getName()));
            second.getDataEntityType().getProperties().forEach(p -> names.add(p.getName()));
        }
        type.getProperties().forEach(p -> names.add(p.getName()));
        names.addAll(fieldMap.keySet());
        for (String name : names) {
            IDataEntityProperty property = type.isOpen() ? null : type.findProperty(name);
            if ("id".equals(name) || "seq".equals(name) || "pid".equals(name) || name.endsWith("_lk")
                    || "billno".equals(name) || "billstatus".equals(name) || !type.isOpen() && property == null
                    || property != null && DynamicProperty.ENTRY.equals(((DynamicProperty) property).getKind())) {
                continue;
            }
            String from = fieldMap.containsKey(name) ? fieldMap.getString(name) : name;
            DynamicObject owner = has(first, from) ? first : has(second, from) ? second : null;
            if (from.startsWith(HEAD + ".")) {
                owner = first.getParent() == null ? first : second;
                from = from.substring(HEAD.length() + 1);
            }
            if (owner != null && !(owner.get(from) instanceof DynamicObjectCollection)) {
                target.set(name, owner.get(from));
            }
        }
    }

    private static boolean has(DynamicObject object, String name) {
        return object.getDataEntityType().findProperty(name) != null;
    }
}
