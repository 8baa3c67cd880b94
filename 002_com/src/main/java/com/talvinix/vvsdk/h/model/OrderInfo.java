package com.talvinix.vvsdk.h.model;

/**
 * 发送短信验证码参数
 */
public class OrderInfo {
    private String orderNo; // 手机号
    private String remark; // 手机区号
    private int status; // 短信类型

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
