/*
 * Renders a course introduction into a WebView with long-press turned off. The introduction is
 * passed in as an HTML string under the argument keyed by this class's simple name. No requests
 * are made, so reload and the init hooks are empty, and a string that ValidatorUtil rejects leaves
 * the WebView blank.
 */
package com.renvolio.vt.skzg.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;

/**
 * 课程介绍
 */
@SuppressLint("ValidFragment")
public class LessonIntroduceFragment extends BaseFragment {
    private String introduceHtml;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_introduce;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onContentReady() {
        // 获取课程介绍详情
        introduceHtml = getArguments().getString(LessonIntroduceFragment.class.getSimpleName());
        // 没有标题栏
        setToolbarVisible(false);
        // Only a string that ValidatorUtil accepts is logged and loaded.
        if (ValidatorUtil.isValidString(introduceHtml)) {
            Util.log("dataUrl:" + introduceHtml);
            WebView webViewIntroduce = (WebView) getViewChildContent().findViewById(R.id
                    .webViewIntroduce);
            // Returning true consumes the long press, so the WebView does not start text
            // selection.
            webViewIntroduce.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //不做任何处理，禁止点击事件复制文字
                    return true;
                }
            });
            // loadData takes the HTML markup itself rather than a URL; the charset is carried in
            // the MIME type, and the null encoding means the data is not base64.
            webViewIntroduce.loadData(introduceHtml, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    protected void reload(boolean isRefresh) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitle() {
        return MyApp.getInstance().getString(R.string.txt_lesson_introduce);
    }
}
