/*
 * Builds the shared fixture for the quota tests. seed() resets the host, sets the current user to
 * 7 and saves the following: a purchase org with a grant on om_quotaorder, a bill type for
 * pm_outapplybill, two quota schemes, two units, a quota-controlled material with its master, two
 * suppliers and a 75/25 purchase quota. request() reads the seeded fields, so it must be called on
 * an instance returned by seed(). save() is the key/value helper that the other methods and the
 * tests build on.
 */
package kd.mmc.om.formplugin.quota;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The quota tests' data: a purchase org granted on the quota order form, a quota material and its requests. */
public class QuotaTestData {
    /**
     * Filled by seed(). request() reads org, billType, material, master, box and pcs; the other
     * fields are read by the tests.
     */
    public DynamicObject org;
    public DynamicObject billType;
    public DynamicObject scheme;
    public DynamicObject emptyScheme;
    public DynamicObject master;
    public DynamicObject material;
    public DynamicObject pcs;
    public DynamicObject box;
    public DynamicObject supplier1;
    public DynamicObject supplier2;
    public DynamicObject quota;

    public static QuotaTestData seed() {
        // Comes before any save, so all the data below is created after the reset.
        Host.reset();
        // The user id 7 must match the user in the perm_grant record saved just below.
        RequestContext.get().setCurrUserId(7L);
        QuotaTestData d = new QuotaTestData();
        d.org = save("bos_org", "number", "PO1", "fispurchase", true);
        // Grants user 7 on om_quotaorder for this org only; the permission item is passed as it
        // stands.
        save("perm_grant", "user", 7L, "org", d.org.getPkValue(), "entitynum", "om_quotaorder", "permitem", "47150e89000000ac");
        DynamicObject form = save("bos_formmeta", "number", "pm_outapplybill");
        // Links the bill type to the pm_outapplybill form meta, the entity that request() saves.
        d.billType = save("bos_billtype", "number", "OA", "billformid", form);
        DynamicObject rule = save("msbd_quotacalrule", "number", "R1");
        // This scheme has match keys org and material and a calculation rule. emptyScheme, below,
        // has empty match keys, and the form rejects it.
        d.scheme = save("msbd_quotascheme", "matchkeys", "org,material", "quotacalrule", rule);
        d.emptyScheme = save("msbd_quotascheme", "matchkeys", "");
        d.pcs = save("bd_measureunits", "number", "pcs");
        d.box = save("bd_measureunits", "number", "box");
        d.master = save("bd_material", "number", "M1", "unitconvertdir", "A");
        // The material points to the master through masterid. The quota below is keyed by the
        // master, while request rows carry both.
        d.material = save("bd_material", "number", "M1", "isquotacontrol", true, "masterid", d.master);
        d.supplier1 = save("bd_supplier", "number", "S1");
        d.supplier2 = save("bd_supplier", "number", "S2");
        d.quota = BusinessDataServiceHelper.newDynamicObject("pm_purquota");
        d.quota.set("org", d.org);
        d.quota.set("material", d.master);
        // Two rows on supply rank 1 split the quota 75 to 25 between the suppliers.
        addQuotaRow(d.quota, d.supplier1, "75");
        addQuotaRow(d.quota, d.supplier2, "25");
        SaveServiceHelper.save(new DynamicObject[] {d.quota});
        return d;
    }

    /**
     * Appends one supplier row to the quota's entryentity. The rate is parsed from text, so the
     * BigDecimal keeps the exact written value.
     */
    private static void addQuotaRow(DynamicObject quota, DynamicObject supplier, String rate) {
        DynamicObject row = quota.getDynamicObjectCollection("entryentity").addNew();
        row.set("supplier", supplier);
        row.set("supplyrank", 1);
        row.set("quotarate", new BigDecimal(rate));
    }

    /** An audited outsourcing request of the org with one open row of 2 boxes (24 pcs) on the procedure. */
    public DynamicObject request(Date bizTime, String procedure) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pm_outapplybill");
        // The bill number is built from the procedure, so "P1" gives "OA-P1", and two requests on
        // one procedure share a number.
        bill.set("billno", "OA-" + procedure);
        bill.set("org", org);
        bill.set("billstatus", "C");
        bill.set("closestatus", "A");
        bill.set("billtype", billType);
        bill.set("biztime", bizTime);
        DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
        row.set("material", material);
        row.set("materialmasterid", master);
        row.set("rowclosestatus", "A");
        row.set("rowterminatestatus", "A");
        row.set("qty", new BigDecimal("2"));
        row.set("unit", box);
        // The base quantity of 24 is set directly rather than derived from the 2 boxes; no
        // conversion between box and pcs is saved here.
        row.set("baseqty", new BigDecimal("24"));
        row.set("baseunit", pcs);
        // The procedure is stored as plain text in workproexp; this is the value the procedure
        // filter on the order form is tested against.
        row.set("workproexp", procedure);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /**
     * Opens om_quotaorder with a bare FormShowParameter, so any defaults come from the form
     * itself.
     */
    public static FormView openOrderForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("om_quotaorder");
        return Host.open(parameter);
    }

    /**
     * values alternate field name and value; save("bd_supplier", "number", "S1") sets number to
     * "S1". An odd count throws ArrayIndexOutOfBoundsException on values[i + 1], and a name that
     * is not a String throws ClassCastException.
     */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }
}
