/*
 * Builds the about screen, where the only dynamic content is a version line made from the app name
 * and Util.getVersionName(), written in initData after initViews has bound the text view.
 */
package com.renvolio.vt.skzg.activity;

import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;

public class AboutActivity extends BaseActivity {
    private TextView txtVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {

        txtVersion = (TextView) findViewById(R.id.txtVersion);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_about);
        showBackImgLeft();

        // The name and version are joined by one space into a single line, for example the app
        // name followed by 1.2.0.
        TextViewWriterUtil.writeValue(txtVersion, getString(R.string.app_name) + " " + Util.getVersionName());
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }
}
