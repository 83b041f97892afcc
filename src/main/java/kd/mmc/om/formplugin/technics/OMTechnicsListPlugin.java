/*
 * List-page plugin for the outsourcing process-route bill that supplies the same order type, order
 * name and stock bill type values as the edit plugin.
 */
package kd.mmc.om.formplugin.technics;

import kd.bd.mpdm.formplugin.manufacturemodel.TechnicsTplListPlugin;
import kd.bos.dataentity.resource.ResManager;

/**
 * 列表
 */
public class OMTechnicsListPlugin extends TechnicsTplListPlugin {

    /**
     * 获取委外工单单据类型
     */
    protected String getOrderBillType() {
        return "om_mftorder";
    }

    /**
     * 获取委外工单单据名称
     */
    protected String getOrderBillName() {
        // The resource key differs from the edit plugin's, though the default text is the same.
        return ResManager.loadKDString("委外工单", "OMTechnicsListPlugin_0", "mmc-om-formplugin", new Object[0]);
    }

    /**
     * 获取委外入库单据类型
     */
    protected String getStockBillType() {
        return "om_mftstock";
    }

}
