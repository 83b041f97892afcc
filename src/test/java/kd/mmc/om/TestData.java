package kd.mmc.om;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Data the tests make: saved objects, bills and tree rows. */
public final class TestData {
    private TestData() {
    }

    /** A saved object of an entity with the given field/value pairs. */
    public static DynamicObject saved(String entity, Object... values) {
        // values alternate field name and value. An odd count throws on the last name, and every
        // name must be a String.
        return save(set(BusinessDataServiceHelper.newDynamicObject(entity), values));
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    public static DynamicObject set(DynamicObject object, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    /** An unsaved bill of om_mftorder or om_xmftorder for an org and transaction type. */
    public static DynamicObject bill(String entity, DynamicObject org, DynamicObject tran, Object... values) {
        DynamicObject bill = set(BusinessDataServiceHelper.newDynamicObject(entity), "org", org, "transactiontype", tran);
        return set(bill, values);
    }

    /** A new tree row of a bill, with its id given at once so that child rows can name it. */
    public static DynamicObject treeRow(DynamicObject bill, Object... values) {
        DynamicObject row = bill.getDynamicObjectCollection("treeentryentity").addNew();
        // The id is set at once, so a child row can put it in pid before the bill is saved.
        row.set("id", ORM.create().genLongIds("treeentryentity", 1)[0]);
        // seq is the row's 1-based position, counting this row.
        row.set("seq", bill.getDynamicObjectCollection("treeentryentity").size());
        return set(row, values);
    }

    /** An audited, transmitted, normal source order with one row. */
    public static DynamicObject sourceOrder(String billno, DynamicObject org, DynamicObject tran) {
        // Status codes as the doc above names them: bill audited, with a single row.
        DynamicObject order = bill("om_mftorder", org, tran, "billno", billno, "billstatus", "C");
        treeRow(order, "planstatus", "C", "bizstatus", "A");
        return save(order);
    }

    /** Adds a row to an entry of a bill, with the given field values. */
    public static DynamicObject row(DynamicObject bill, String entry, Object... values) {
        // The new row goes at the end of that entry; the bill is not saved.
        return set(bill.getDynamicObjectCollection(entry).addNew(), values);
    }
}
