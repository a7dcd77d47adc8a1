/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor, with string and
 * boolean getters and setters.
 */
package com.renvolio.vt.skzg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvolio.vt.skzg.MyApp;

/**
 * SharedPreferences 存取, 按文件名区分(如 "user_info", "setting")
 */
public class XmlUtil {

    private SharedPreferences sp;

    public XmlUtil(String name) {
        sp = MyApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回 null
     */
    public String getString(String key) {
        // A key stored with another type makes getString throw ClassCastException.
        return sp.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * 没有时返回 false
     */
    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value immediately.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }
}
