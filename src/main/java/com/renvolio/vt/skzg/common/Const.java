package com.renvolio.vt.skzg.common;

/**
 * 常量
 */
public class Const {

    /**
     * 视频清晰度名称, 顺序与 "HD", "SD", "LD" 对应
     */
    public static final String[] CLARITY_NAMES = {"高清", "标清", "流畅"};
}
