/*
 * Selects which provider LoginManager's login methods create and start.
 */
package com.renvolio.vt.skzg.common.login;

/**
 * 登陆类型
 */
public enum LoginType {
    QQ,
    WECHAT
}
