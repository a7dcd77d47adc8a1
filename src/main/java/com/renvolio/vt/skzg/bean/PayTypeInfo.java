package com.renvolio.vt.skzg.bean;

/**
 * 支付方式: type "alipay", "wxpay", "depositpay"; status "1" 可用
 */
public class PayTypeInfo {
    private String type;
    private String status;

    public String getType() {
        return type;
    }

    /**
     * status is a string; compare it with "1", not as a boolean.
     */
    public String getStatus() {
        return status;
    }
}
