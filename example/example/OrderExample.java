/*
 * Creates its own data with the platform's save helpers, then drives a bill view as a user would
 * and prints the rows and messages that result. The orgs, the supplier and the order are saved
 * before the view opens, because the view is opened by the order's primary key. Row ids are drawn
 * before any save so the child row can name the top row in its pid. Printing reads back through
 * the view's model, so it shows what the form holds after the value change, not the saved order.
 */
package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part for one outsourcing order: saves two purchase orgs, a supplier and an order
 * whose top row has one child row, opens the order as a user would, selects the top row, picks the
 * other purchase org on it, and prints what the form then shows.
 */
public class OrderExample {
    public static void main(String[] args) {
        DynamicObject east = save("bos_org", "PO-EAST", "Purchase East");
        DynamicObject west = save("bos_org", "PO-WEST", "Purchase West");
        DynamicObject supplier = save("bd_supplier", "SUP-01", "Precision Parts Ltd");

        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("om_mftorder");
        order.set("billno", "OM-0001");
        order.set("billstatus", "A");
        DynamicObjectCollection rows = order.getDynamicObjectCollection("treeentryentity");
        // Both ids are drawn before either row is added so the child's pid can point at the top
        // row: index 0 goes to the top row and index 1 to the child.
        long[] ids = ORM.create().genLongIds("om_mftorder.treeentryentity", 2);
        DynamicObject top = rows.addNew();
        top.set("id", ids[0]);
        top.set("purorg", east);
        top.set("supplier", supplier);
        DynamicObject child = rows.addNew();
        child.set("id", ids[1]);
        // A pid equal to the top row's id is what makes this row its child; the loop below tells
        // the two apart by pid alone.
        child.set("pid", ids[0]);
        child.set("purorg", east);
        child.set("supplier", supplier);
        SaveServiceHelper.save(new DynamicObject[] {order});

        BillView view = Host.openBill("om_mftorder", order.getPkValue());
        view.selectRows("treeentryentity", 0);
        // Changes row index 0, the top row selected above; the printout calls it row 1 because it
        // prints seq, not the index.
        view.getModel().setValue("purorg", west.getPkValue(), 0);

        System.out.println("Order " + view.getModel().getValue("billno") + " after picking "
                + west.getString("name") + " on row 1:");
        for (DynamicObject row : view.getModel().getEntryEntity("treeentryentity")) {
            // A pid of 0 means the row has no parent, which is how a top row is told from a child.
            System.out.println("  row " + row.getInt("seq") + (row.getLong("pid") == 0 ? " (top)  " : " (child)")
                    + "  purchase org: " + name(row.getDynamicObject("purorg"))
                    + "  supplier: " + name(row.getDynamicObject("supplier")));
        }
        // Messages the view collected while handling the change are printed after the rows.
        view.getMessages().forEach(message -> System.out.println("  " + message));
    }

    private static DynamicObject save(String entity, String number, String name) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        object.set("number", number);
        object.set("name", name);
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    private static String name(DynamicObject baseData) {
        // An empty base data field prints as (none) so that printing a row never needs a non-null
        // reference.
        return baseData == null ? "(none)" : baseData.getString("name");
    }
}
