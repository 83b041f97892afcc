/*
 * A mutable push result that BotpHelper fills: a success flag, an optional message and the ids of
 * the bills produced.
 */
package kd.mmc.om.business.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下推结果：是否成功、提示信息、成功生成的单据ID
 */
public class ReturnResultInfo {
    private boolean success;
    private String message;
    /**
     * Starts empty so callers can add to it directly, as BotpHelper does; setSuccessList swaps in
     * the caller's list.
     */
    private List<Object> successList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<Object> successList) {
        this.successList = successList;
    }
}
