package kd.mmc.om.business.stock;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 委外组件清单整单数据校验
 */
public class OMStockDataCheck {
    private StringBuilder err = new StringBuilder();

    public OMStockDataCheck(int rowCount, IDataModel model) {
    }

    public OMStockDataCheck invoke(IDataModel model) {
        // TODO(stock issue): check the whole bill and collect the errors.
        throw new UnsupportedOperationException("TODO(stock issue): whole-bill check");
    }

    public StringBuilder getErr() {
        return err;
    }
}
