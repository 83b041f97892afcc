// Stand-in for the master data app's (kd.bd.mpdm) component-list quantity rules.
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class MPDMMftGenStocksUtils {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    private static BigDecimal qty(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : BigDecimal.ZERO;
    }

    /** Used qty: the order row's reported qty times the row's numerator over its denominator. */
    public static BigDecimal aculUseQty(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactionType,
            String orderEntity) {
        DynamicObjectCollection rows = QueryServiceHelper.query(orderEntity, "treeentryentity.reportqty reportqty",
                new QFilter[] {new QFilter("treeentryentity.id", "=", orderEntryId)});
        BigDecimal denominator = qty(stockEntry.get("qtydenominator"));
        if (rows.isEmpty() || denominator.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return qty(rows.get(0).get("reportqty")).multiply(qty(stockEntry.get("qtynumerator")))
                .divide(denominator, 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** WIP = issued - rejected + fed - used. */
    public static BigDecimal aculWIPQty(DynamicObject stockEntry) {
        return qty(stockEntry.get("actissueqty")).subtract(qty(stockEntry.get("rejectedqty")))
                .add(qty(stockEntry.get("feedingqty"))).subtract(qty(stockEntry.get("useqty")));
    }

    /** Unsent = demand - issued + rejected - fed. */
    public static BigDecimal aculUnSendQty(DynamicObject stockEntry) {
        return qty(stockEntry.get("demandqty")).subtract(qty(stockEntry.get("actissueqty")))
                .add(qty(stockEntry.get("rejectedqty"))).subtract(qty(stockEntry.get("feedingqty")));
    }

    /** Sendable = extra-ratio qty - issued + rejected - fed. */
    public static BigDecimal aculCanSendQty(DynamicObject stockEntry) {
        return qty(stockEntry.get("extraratioqty")).subtract(qty(stockEntry.get("actissueqty")))
                .add(qty(stockEntry.get("rejectedqty"))).subtract(qty(stockEntry.get("feedingqty")));
    }

    public static void aculCanSendQty(int rowIndex, IDataModel model, boolean isShow) {
        BigDecimal canSend = aculCanSendQty(model.getEntryRowEntity("stockentry", rowIndex));
        setRowAndPanel(model, "cansendqty", "cansendqtyfield", canSend, rowIndex, isShow);
    }

    /** Extra-ratio (high limit) qty = demand * (1 + high limit %). */
    public static void calHighQty(int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        BigDecimal limit = qty(model.getValue("issinhighlimit", rowIndex)).divide(HUNDRED, 4, RoundingMode.HALF_UP);
        BigDecimal high = qty(model.getValue("demandqty", rowIndex)).multiply(BigDecimal.ONE.add(limit));
        setRowAndPanel(model, "extraratioqty", "extraratioqtyfield", high, rowIndex, isShow);
    }

    /** Lack-ratio (low limit) qty = demand * (1 - low limit %). */
    public static void calLowQty(int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        BigDecimal limit = qty(model.getValue("issinlowlimit", rowIndex)).divide(HUNDRED, 4, RoundingMode.HALF_UP);
        BigDecimal low = qty(model.getValue("demandqty", rowIndex)).multiply(BigDecimal.ONE.subtract(limit));
        setRowAndPanel(model, "lackraitioqty", "lackraitioqtyfield", low, rowIndex, isShow);
    }

    /**
     * After a change of numerator, denominator, fixed scrap, scrap rate or loss formula: standard
     * qty = product base qty * numerator / denominator; demand qty = standard qty with the scrap
     * rate (formula A: times 1 + rate, B: over 1 - rate) plus the fixed scrap; then the limits and
     * the sendable qty of the row.
     */
    public static void change4qtyRes(String key, BigDecimal value, IDataModel model, int changeIndex,
            int currentSelectIndex, IFormView view) {
        DynamicObject row = model.getEntryRowEntity("stockentry", changeIndex);
        BigDecimal baseQty = row.containsProperty("productbaseqty") ? qty(row.get("productbaseqty"))
                : qty(model.getValue("baseqty"));
        BigDecimal denominator = qty(row.get("qtydenominator"));
        BigDecimal stand = denominator.signum() == 0 ? BigDecimal.ZERO
                : baseQty.multiply(qty(row.get("qtynumerator"))).divide(denominator, 10, RoundingMode.HALF_UP)
                        .stripTrailingZeros();
        BigDecimal rate = qty(row.get("scraprate")).divide(HUNDRED, 6, RoundingMode.HALF_UP);
        BigDecimal demand = stand;
        if ("A".equals(row.get("wastagerateformula"))) {
            demand = stand.multiply(BigDecimal.ONE.add(rate));
        } else if ("B".equals(row.get("wastagerateformula")) && rate.compareTo(BigDecimal.ONE) < 0) {
            demand = stand.divide(BigDecimal.ONE.subtract(rate), 10, RoundingMode.HALF_UP);
        }
        demand = demand.add(qty(row.get("fixscrap"))).stripTrailingZeros();
        model.setValue("standqty", stand, changeIndex);
        model.setValue("demandqty", demand, changeIndex);
        boolean isShow = changeIndex == currentSelectIndex;
        calHighQty(changeIndex, model, view, isShow);
        calLowQty(changeIndex, model, view, isShow);
        aculCanSendQty(changeIndex, model, isShow);
    }

    /** Sets the row's backflush flag (and the panel's when shown). */
    public static void setbackflush(Object isBackflush, int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        setRowAndPanel(model, "isbackflush", "backflushfield", isBackflush, rowIndex, isShow);
    }

    /** The stock row's issue mode of the material's issue mode ("" when it has none). */
    public static String getIssuemode(Object issueMode) {
        return issueMode == null ? "" : issueMode.toString();
    }

    /**
     * The owner orgs of a supply (inventory) org: the accounting orgs that org relations
     * (bos_orgrelation) lead to from it.
     */
    public static List<Object> getOwners(Long orgId) {
        QFilter filter = new QFilter("fromorg", "=", orgId);
        filter.and(new QFilter("fromviewtype", "=", "05"));
        filter.and(new QFilter("toviewtype", "=", "10"));
        List<Object> owners = new ArrayList<>();
        for (DynamicObject relation : BusinessDataServiceHelper.load("bos_orgrelation", "toorg", new QFilter[] {filter})) {
            owners.add(relation.getDynamicObject("toorg").getPkValue());
        }
        return owners;
    }

    /** The row's warehouse and location from the material's inventory info in the org, when it has one. */
    public static void setStockEntryWarehouse(DynamicObject org, String entityName, IDataModel model, int rowIndex) {
        DynamicObject invInfo = (DynamicObject) model.getValue("materielinv", rowIndex);
        if (invInfo != null && invInfo.get("warehouse") != null) {
            model.setValue("warehouseid", invInfo.get("warehouse"), rowIndex);
            model.setValue("location", invInfo.get("location"), rowIndex);
        }
    }

    /** Sets the row's field, and the entry panel's field when the row is the one shown. */
    private static void setRowAndPanel(IDataModel model, String field, String panelField, Object value, int rowIndex,
            boolean isShow) {
        model.setValue(field, value, rowIndex);
        if (isShow) {
            model.setValue(panelField, value);
        }
    }
}
