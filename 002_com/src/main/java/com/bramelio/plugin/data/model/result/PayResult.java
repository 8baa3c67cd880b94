package com.bramelio.plugin.data.model.result;

import com.bramelio.plugin.core.result.HandleResult;
import com.bramelio.plugin.core.type.FunCode;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 接口处理结果消息：由请求线程填充，在主线程分发给presenter
 */
public class PayResult implements Serializable {

    /** 接口 */
    public FunCode funcode = FunCode.UNKNOWN_FUNCODE;

    /** 处理结果 */
    public HandleResult status = HandleResult.HANDLE_UNKNOWN;

    /** 应答码 */
    public String respCode;

    /** 错误码 */
    public String errorCode;

    /** 应答信息 */
    public String respMsg;

    /** 应答报文的字段 */
    public HashMap mask = new HashMap();

    @Override
    public String toString() {
        return "PayResult{funcode=" + funcode + ", status=" + status + ", respCode=" + respCode
                + ", errorCode=" + errorCode + ", respMsg=" + respMsg + ", mask=" + mask + "}";
    }
}
