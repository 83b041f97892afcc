// Part of the platform host stand-in: what the host does for its caller (tests, the example):
// opens a bill, a list or a form by its show parameter (creating the plug-ins its metadata lists),
// clears the store, finds base data by number, and runs the bill operations.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Host {
    private Host() {
    }

    public static void reset() {
        Store.clear();
    }

    /** Opens a new bill of a form. */
    public static BillView openBill(String formId) {
        return openBill(formId, null);
    }

    /** Opens the stored bill of a form by its key. */
    public static BillView openBill(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return (BillView) open(parameter);
    }

    /** Opens a new bill that starts with the given data, not saved yet (as a converted bill is shown). */
    public static BillView openBill(String formId, DynamicObject data) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        BillView view = (BillView) create(parameter);
        view.setShownData(data);
        view.open();
        return view;
    }

    /** Opens the list of a bill's form. */
    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        return openList(parameter, new ArrayList<>());
    }

    /** Opens a list as shown, its filter panel starting with the given columns. */
    public static ListView openList(ListShowParameter parameter, List<FilterColumn> filterColumns) {
        ListView view = (ListView) create(parameter);
        view.setFilterColumns(filterColumns);
        view.open();
        return view;
    }

    /** Opens a form as the show parameter says: a list, a bill, or a plain form. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = create(parameter);
        view.open();
        return view;
    }

    public static FormView create(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter) {
            return new ListView((ListShowParameter) parameter);
        }
        if (parameter instanceof BillShowParameter) {
            return new BillView((BillShowParameter) parameter);
        }
        return new FormView(parameter, parameter.getFormId(), false);
    }

    public static DynamicObject findByNumber(String entity, String number) {
        List<DynamicObject> found = Store.find(entity, new QFilter[] {new QFilter("number", "=", number)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A bill's save, submit, audit or unaudit (bill status B, C, A, then a save) or delete; other
     * keys do nothing; these five run the bill's write-back rule (WriteBack), a delete before it
     * removes the bill. True when the bill was saved.
     */
    public static boolean runOperation(DynamicObject bill, String operateKey) {
        String status = "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C"
                : "unaudit".equals(operateKey) ? "A" : null;
        if (status != null && bill.containsProperty("billstatus")) {
            bill.set("billstatus", status);
        }
        if (status != null || "save".equals(operateKey)) {
            Store.save(bill);
            WriteBack.run(bill, operateKey);
            return true;
        }
        if ("delete".equals(operateKey)) {
            WriteBack.run(bill, operateKey);
            Store.delete(bill.getDataEntityType().getName(), bill.getPkValue());
        }
        return false;
    }
}
