// Part of the platform host stand-in: the write-back engine. A save, submit, audit, unaudit or
// delete of a bill that is the target of a write-back rule (metadata/botp/*.json with "target",
// "targetEntry" and "writeBackPlugin") runs a new instance of the rule's plug-in: setContext (the
// operation key), preparePropertys, afterCommitAmount for each target row with link rows
// (<targetEntry>_lk), then afterSaveSourceBill. Nothing runs for a bill without links.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.runtime.BFRowId;

public final class WriteBack {
    private static final List<String> OPERATIONS = Arrays.asList("save", "submit", "audit", "unaudit", "delete");

    private WriteBack() {
    }

    public static void run(DynamicObject bill, String operateKey) {
        if (!OPERATIONS.contains(operateKey)) {
            return;
        }
        String entity = bill.getDataEntityType().getName();
        for (JSONObject rule : Convert.rules()) {
            String entry = rule.getString("targetEntry");
            if (!entity.equals(rule.getString("target")) || rule.getString("writeBackPlugin") == null) {
                continue;
            }
            List<DynamicObject> linkedRows = new ArrayList<>();
            for (DynamicObject row : bill.getDynamicObjectCollection(entry)) {
                if (!row.getDynamicObjectCollection(entry + "_lk").isEmpty()) {
                    linkedRows.add(row);
                }
            }
            if (linkedRows.isEmpty()) {
                continue;
            }
            AbstractWriteBackPlugIn plugin;
            try {
                plugin = (AbstractWriteBackPlugIn) Class.forName(rule.getString("writeBackPlugin"))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + rule.getString("writeBackPlugin"), e);
            }
            BillEntityType type = bill.getDataEntityType() instanceof BillEntityType
                    ? (BillEntityType) bill.getDataEntityType() : null;
            plugin.setContext(type, operateKey, new LinkSetItemElement(entry, entry + "_lk"));
            plugin.preparePropertys(new PreparePropertysEventArgs());
            for (DynamicObject row : linkedRows) {
                plugin.afterCommitAmount(new AfterCommitAmountEventArgs(row,
                        new BFRowId(entity, row.getLong("id"), bill.getLong("id"))));
            }
            plugin.afterSaveSourceBill(new AfterSaveSourceBillEventArgs());
        }
    }
}
