/*
 * Gathers every om_mftorder bill built by a conversion and passes them in one batch to the mmc/om
 * IMftOrderService batchSetDefValue service. It then parses the returned objects back into the
 * target set under the first bill's entity type.
 */
package kd.mmc.om.botp.order;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 设置下推生成的生产订单数据的默认值
 */
public class OrderDefValueBotpPlugin extends AbstractConvertPlugIn {



    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        ExtendedDataEntity[] omMftOrderBill = targetExtDataEntitySet.FindByEntityKey("om_mftorder");
        List<DynamicObject> dataEntitys = new ArrayList<>(omMftOrderBill.length);
        for (ExtendedDataEntity bill : omMftOrderBill) {
            DynamicObject dataEntity = bill.getDataEntity();
            dataEntitys.add(dataEntity);
        }
        //设置生产订单默认值
        if (!dataEntitys.isEmpty()) {
            // The service's returned list replaces the converted bills; when the conversion
            // produced no om_mftorder bill, no call is made.
            List<DynamicObject> dynamicObjects = (List<DynamicObject>) DispatchServiceHelper.invokeBizService("mmc", "om", "IMftOrderService", "batchSetDefValue", new Object[]{dataEntitys});
            // All bills came from one entity key, so the first one's type fits the whole list.
            MainEntityType mainType = (MainEntityType) dataEntitys.get(0).getDataEntityType();
            targetExtDataEntitySet.Parse(dynamicObjects.toArray(new DynamicObject[0]), mainType);
            e.setTargetExtDataEntitySet(targetExtDataEntitySet);
        }
    }
}
