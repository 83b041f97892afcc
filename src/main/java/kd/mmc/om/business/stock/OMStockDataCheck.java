/*
 * Checks the rows of a stock entry in a form model and gathers every fault as text in one buffer.
 * The caller creates it with the row count, calls invoke with the model and then reads getErr,
 * where an empty buffer means no fault. Only row indexes 0 to rowCount - 1 are read. Calling
 * invoke again appends to the same buffer.
 */
package kd.mmc.om.business.stock;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 委外组件清单整单数据校验
 */
public class OMStockDataCheck {
    /**
     * Messages are appended with no separator, so each template must end with its own punctuation.
     */
    private StringBuilder err = new StringBuilder();
    private int rowCount;

    public OMStockDataCheck(int rowCount, IDataModel model) {
        this.rowCount = rowCount;
    }

    /**
     * Checks every stock row: material and supply org required, a nonzero denominator, no
     * negative quantity, and rejected qty not above issued qty. One line per fault, naming the row.
     */
    public OMStockDataCheck invoke(IDataModel model) {
        for (int i = 0; i < rowCount; i++) {
            if (model.getValue("materialid", i) == null) {
                addErr(ResManager.loadKDString("第[%s]行分录物料不能为空。", "OMStockDataCheck_0", "mmc-om-business"), i);
            }
            if (model.getValue("supplyorgid", i) == null) {
                addErr(ResManager.loadKDString("第[%s]行分录供货库存组织不能为空。", "OMStockDataCheck_1", "mmc-om-business"), i);
            }
            // qty reads a missing or non-BigDecimal value as zero, so an empty denominator is
            // reported the same as a 0.
            if (qty(model, "qtydenominator", i).signum() == 0) {
                addErr(ResManager.loadKDString("第[%s]行分录用量分母不能为0。", "OMStockDataCheck_2", "mmc-om-business"), i);
            }
            BigDecimal issued = qty(model, "actissueqty", i);
            // The four quantities share one message, so a row with several negative values still
            // gets a single line for them.
            if (issued.signum() < 0 || qty(model, "rejectedqty", i).signum() < 0
                    || qty(model, "feedingqty", i).signum() < 0 || qty(model, "demandqty", i).signum() < 0) {
                addErr(ResManager.loadKDString("第[%s]行分录数量不能为负数。", "OMStockDataCheck_3", "mmc-om-business"), i);
            }
            // Missing values count as zero here too: rejected 5 with no issued qty compares 5 with
            // 0 and is reported.
            if (qty(model, "rejectedqty", i).compareTo(issued) > 0) {
                addErr(ResManager.loadKDString("第[%s]行分录退料数量不能大于实发数量。", "OMStockDataCheck_4", "mmc-om-business"), i);
            }
        }
        return this;
    }

    private void addErr(String text, int row) {
        // Templates take the row as %s; the index is shifted by one so index 0 prints as row 1.
        err.append(String.format(text, row + 1));
    }

    private static BigDecimal qty(IDataModel model, String key, int row) {
        Object value = model.getValue(key, row);
        return value instanceof BigDecimal ? (BigDecimal) value : BigDecimal.ZERO;
    }

    public StringBuilder getErr() {
        return err;
    }
}
