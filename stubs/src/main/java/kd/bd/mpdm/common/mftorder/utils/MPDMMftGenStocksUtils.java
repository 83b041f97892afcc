// Stand-in for the master data app's (kd.bd.mpdm) component-list quantity rules.
package kd.bd.mpdm.common.mftorder.utils;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class MPDMMftGenStocksUtils {
    private static UnsupportedOperationException todo() {
        // TODO(stock issue): the component-list quantity rules.
        return new UnsupportedOperationException("TODO(stock issue): component-list quantity rules");
    }

    public static BigDecimal aculUseQty(DynamicObject stockEntry, Object orderEntryId, DynamicObject transactionType,
            String orderEntity) {
        throw todo();
    }

    public static BigDecimal aculWIPQty(DynamicObject stockEntry) {
        throw todo();
    }

    public static BigDecimal aculUnSendQty(DynamicObject stockEntry) {
        throw todo();
    }

    public static BigDecimal aculCanSendQty(DynamicObject stockEntry) {
        throw todo();
    }

    public static void aculCanSendQty(int rowIndex, IDataModel model, boolean isShow) {
        throw todo();
    }

    public static void calHighQty(int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        throw todo();
    }

    public static void calLowQty(int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        throw todo();
    }

    public static void change4qtyRes(String key, BigDecimal value, IDataModel model, int changeIndex,
            int currentSelectIndex, IFormView view) {
        throw todo();
    }

    public static void setbackflush(Object isBackflush, int rowIndex, IDataModel model, IFormView view, boolean isShow) {
        throw todo();
    }

    public static String getIssuemode(Object issueMode) {
        throw todo();
    }

    public static List<Object> getOwners(Long orgId) {
        throw todo();
    }

    public static void setStockEntryWarehouse(DynamicObject org, String entityName, IDataModel model, int rowIndex) {
        throw todo();
    }
}
