/*
 * Names the two billing modes, one-to-one sessions and class sessions with several participants.
 */
package com.renvolio.vt.skzg.common;

    public enum BillType {
        //双人模式 与多人模式
        ONE_TO_ONE,
        CLASS,
    }
