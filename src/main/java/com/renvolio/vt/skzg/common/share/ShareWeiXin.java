/*
 * Shares a music link to a WeChat chat or to Moments. getInstance keeps one shared object, whose
 * IWXAPI is created and registered once. The two public methods differ only in the scene they pass
 * to shareMusic. shareMusic checks that WeChat is installed, then builds a music message with the
 * page URL, the audio URL and an optional thumbnail, and sends it. No result callback is handled
 * here.
 */
package com.renvolio.vt.skzg.common.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvolio.vt.skzg.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：分享音乐给微信好友、分享到朋友圈
 */
public class ShareWeiXin {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;  //缩略图边长

    private static ShareWeiXin shareWeiXin;
    private IWXAPI iwxapi;

    private ShareWeiXin(Activity activity) {
        iwxapi = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    /**
     * Only the first call's activity is used to build the API; later calls return the same object
     * whatever activity they pass.
     */
    public static ShareWeiXin getInstance(Activity activity) {
        if (shareWeiXin == null) {
            shareWeiXin = new ShareWeiXin(activity);
        }
        return shareWeiXin;
    }

    /**
     * 分享音乐给微信好友
     */
    public void shareFriendMusic(String title, String desc, Bitmap thumb, String webUrl, String musicUrl) {
        shareMusic(title, desc, thumb, webUrl, musicUrl, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享音乐到朋友圈
     */
    public void shareCircleMusic(String title, String desc, Bitmap thumb, String webUrl, String musicUrl) {
        shareMusic(title, desc, thumb, webUrl, musicUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareMusic(String title, String desc, Bitmap thumb, String webUrl, String musicUrl, int scene) {
        // If WeChat is missing, the user gets a toast and nothing is sent.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show("微信未安装!");
            return;
        }
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = webUrl;        //网页
        music.musicDataUrl = musicUrl;  //音频

        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is scaled to exactly 150x150 whatever its shape, so a 300x200 bitmap is
        // stretched to a square. Without a thumb, thumbData stays unset.
        if (thumb != null) {
            msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction tag.
        req.transaction = "music" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        iwxapi.sendReq(req);
    }

    private byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps the thumbnail bytes small; any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        return output.toByteArray();
    }
}
