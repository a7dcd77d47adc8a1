/*
 * Writes strings into a TextView, treating null as empty, and can hide the view when the value is
 * blank; a null TextView is ignored.
 */
package com.renvolio.vt.skzg.util;

import android.view.View;
import android.widget.TextView;

/**
 * TextView赋值工具
 */
public class TextViewWriterUtil {

    /**
     * null 写为空字符串
     */
    public static void writeValue(TextView textView, String value) {
        if (textView != null) {
            textView.setText(value == null ? "" : value);
        }
    }

    /**
     * 有内容时显示, 无内容时隐藏(GONE)
     */
    public static void writeValueWithGone(TextView textView, String value) {
        if (textView != null) {
            // Whitespace-only text counts as blank, since isValidString trims first; the text is
            // cleared when hiding so no old value remains.
            if (ValidatorUtil.isValidString(value)) {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText("");
                textView.setVisibility(View.GONE);
            }
        }
    }
}
