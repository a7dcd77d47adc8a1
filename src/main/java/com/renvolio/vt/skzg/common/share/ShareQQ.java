/*
 * Shares a track to a QQ friend or to QZone through the Tencent SDK. getInstance keeps one shared
 * object. It stores the latest caller's activity and builds one Tencent client the first time.
 * Each share method puts the title, summary, page URL, audio URL and image into a Bundle and hands
 * it to the SDK together with uiListener. Every outcome (success, error or cancel) ends in a
 * toast, and errors are also logged.
 */
package com.renvolio.vt.skzg.common.share;

import android.app.Activity;
import android.os.Bundle;

import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享：分享音乐给QQ好友、分享到QQ空间；结果由uiListener提示
 */
public class ShareQQ {

    private static final String APP_ID = "YOUR_QQ_APP_ID";
    // 分享参数
    private static final String KEY_TYPE = "req_type";
    /**
     * These strings are sent as Bundle keys to shareToQQ and shareToQzone, so they must match the
     * names the SDK reads.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_AUDIO_URL = "audio_url";
    /**
     * The request type is stored with putInt, so these stay ints: friend shares use the audio
     * type, and QZone shares use the image-text type.
     */
    private static final int TYPE_QQ_AUDIO = 2;     //QQ：音乐
    private static final int TYPE_QZONE_IMAGE_TEXT = 1;  //空间：图文

    private static ShareQQ shareQQ;
    private Activity activity;
    private Tencent tencent;

    /**
     * 分享结果回调（QQ返回时由onActivityResult经Tencent.onActivityResultData交回）
     */
    public IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            ToastUtil.show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error detail goes only to the log; the user sees a generic failure toast.
            Util.log("QQ分享失败：" + uiError.errorDetail);
            ToastUtil.show("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.show("分享已取消");
        }
    };

    private ShareQQ() {
    }

    public static ShareQQ getInstance(Activity activity) {
        if (shareQQ == null) {
            shareQQ = new ShareQQ();
        }
        // The activity is replaced on every call, so a share always starts from the most recent
        // caller.
        shareQQ.activity = activity;
        // The Tencent client is made once, from the application context rather than the activity,
        // so one activity closing does not affect it.
        if (shareQQ.tencent == null) {
            shareQQ.tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        return shareQQ;
    }

    /**
     * 分享音乐给QQ好友
     */
    public void shareQQMusic(String title, String summary, String webUrl, String audioUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_QQ_AUDIO);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, webUrl);
        params.putString(KEY_AUDIO_URL, audioUrl);
        params.putString(KEY_IMAGE_URL, imageUrl);
        tencent.shareToQQ(activity, params, uiListener);
    }

    /**
     * 分享到QQ空间（空间只支持图文，链接到播放页）
     */
    public void shareQZoneMusic(String title, String summary, String webUrl, String audioUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_QZONE_IMAGE_TEXT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, webUrl);
        params.putString(KEY_AUDIO_URL, audioUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        // QZone takes a list of image URLs under the image key; a null imageUrl gives an empty
        // list instead of a list holding null.
        if (imageUrl != null) {
            imageUrls.add(imageUrl);
        }
        params.putStringArrayList(KEY_IMAGE_URL, imageUrls);
        tencent.shareToQzone(activity, params, uiListener);
    }
}
