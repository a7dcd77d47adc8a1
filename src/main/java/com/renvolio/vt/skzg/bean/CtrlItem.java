/*
 * Holds one filter-popup option: the label that is shown, the value behind it, and a checked flag.
 * Only the flag can change after construction, and PopItemCtrlAdp reads it to highlight the row.
 */
package com.renvolio.vt.skzg.bean;

/**
 * 筛选弹窗的一项: 显示文字, 对应的值(排序码、分类id或地址), 是否选中
 */
public class CtrlItem {
    private String text;
    private String value;
    private boolean checked;

    public CtrlItem(String text, String value, boolean checked) {
        this.text = text;
        this.value = value;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
