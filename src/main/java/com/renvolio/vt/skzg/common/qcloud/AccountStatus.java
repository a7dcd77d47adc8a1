package com.renvolio.vt.skzg.common.qcloud;

/**
 * 账号被迫下线的原因
 */
public enum AccountStatus {
    /**
     * This picks the notice text in onKickOut. Any value other than KICK_OUT gets the expiry text.
     */
    KICK_OUT,   //被踢（其他设备登录）
    EXPIRE      //登录过期
}
