// Stand-in for the platform host's (kd.bos) form view interface.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack);

    void showForm(FormShowParameter parameter);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    boolean invokeOperation(String operateKey);

    void returnDataToParent(Object returnData);

    void close();
}
