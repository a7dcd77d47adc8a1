package com.renvolio.vt.skzg.common.pay;

/**
 * 支付方式
 */
public enum PayType {
    /**
     * Each value needs a case in the switch in toPay, or toPay does nothing for it.
     */
    ALIPAY,     //支付宝支付
    WECHAT      //微信支付
}
