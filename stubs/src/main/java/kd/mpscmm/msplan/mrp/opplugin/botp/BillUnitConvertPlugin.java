// Stand-in for the supply chain planning app's (kd.mpscmm) unit-converting conversion plug-in.
package kd.mpscmm.msplan.mrp.opplugin.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;

public class BillUnitConvertPlugin extends AbstractConvertPlugIn {
    // TODO(orders issue): convert each target row's quantities to its unit, then call afterUnitConvert.

    protected void afterUnitConvert(DynamicObject afterConvertEntryInfo, int[] muBaseConv, int[] muConv,
            DynamicObject beforeUnit, DynamicObject convertUnit, DynamicObject mainBillEntryInfo) {
    }
}
