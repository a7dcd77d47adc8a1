/*
 * Full-screen player view for the track that the singleton AudioPlayManager currently holds.
 * initData takes the current track and finishes if there is none; otherwise it draws the track and
 * registers as a listener, and onDestroy unregisters. Play-state, error and track-change callbacks
 * all rerun initView, which refreshes the navigation buttons, cover, title, speed label, times and
 * seek bar; progress and buffering callbacks update only the seek bar and times. User actions on
 * buttons, the seek bar and the speed menu are sent back to the manager, and a share panel posts
 * the track to WeChat or QQ.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.AudioPlayInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.common.audio.AudioPlayManager;
import com.renvolio.vt.skzg.common.share.ShareQQ;
import com.renvolio.vt.skzg.common.share.ShareWeiXin;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.RotateRoundImage;
import com.tencent.tauth.Tencent;

public class AudioPlayDetailActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayManager.AudioPlayListener {
    private RotateRoundImage imgCover;
    private TextView txtAudioTitle, txtCurrentPlayTime, txtEndTime;
    private SeekBar sbProgress;
    private TextView txtPlaySpeed, txtPlayMode;
    private ImageView imgPre, imgPause, imgPlay, imgNext;

    private View includeSubToolbar;
    private ImageButton imgLeft, imgRight;

    /**
     * Share panel overlay, opened by imgRight and hidden by tapping it, choosing a target or
     * pressing back.
     */
    private RelativeLayout rltShare;
    private TextView txtWeChatFriend, txtWeChatCircle, txtQQFriend, txtQQZone;

    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_play_detail;
    }

    @Override
    protected void initViews() {
        imgCover = (RotateRoundImage) findViewById(R.id.imgCover);
        txtAudioTitle = (TextView) findViewById(R.id.txtAudioTitle);

        imgPre = (ImageView) findViewById(R.id.imgPre);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgNext = (ImageView) findViewById(R.id.imgNext);

        txtCurrentPlayTime = (TextView) findViewById(R.id.txtCurrentPlayTime);
        sbProgress = (SeekBar) findViewById(R.id.sb_progress);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);

        txtPlaySpeed = (TextView) findViewById(R.id.txtPlaySpeed);
        txtPlayMode = (TextView) findViewById(R.id.txtPlayMode);

        includeSubToolbar = findViewById(R.id.includeSubToolbar);
        includeSubToolbar.findViewById(R.id.titleCutLine).setVisibility(View.GONE);
        includeSubToolbar.findViewById(R.id.toolBar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        imgLeft = (ImageButton) includeSubToolbar.findViewById(R.id.imgLeft);
        imgRight = (ImageButton) includeSubToolbar.findViewById(R.id.imgRight);

        rltShare = (RelativeLayout) findViewById(R.id.rltShare);
        txtWeChatFriend = (TextView) findViewById(R.id.txtWeChatFriend);
        txtWeChatCircle = (TextView) findViewById(R.id.txtWeChatCircle);
        txtQQFriend = (TextView) findViewById(R.id.txtQQFriend);
        txtQQZone = (TextView) findViewById(R.id.txtQQZone);
    }

    @Override
    protected void setListeners() {
        imgPlay.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        imgPre.setOnClickListener(this);
        imgNext.setOnClickListener(this);

        txtPlaySpeed.setOnClickListener(this);
        txtPlayMode.setOnClickListener(this);
        txtPlayMode.setOnClickListener(this);
        txtPlayMode.setOnClickListener(this);
        txtPlayMode.setOnClickListener(this);
        txtPlayMode.setOnClickListener(this);

        sbProgress.setOnSeekBarChangeListener(this);

        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);

        rltShare.setOnClickListener(this);
        txtWeChatFriend.setOnClickListener(this);
        txtWeChatCircle.setOnClickListener(this);
        txtQQFriend.setOnClickListener(this);
        txtQQZone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        imgLeft.setVisibility(View.VISIBLE);
        imgRight.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.mipmap.ic_back_white);
        imgRight.setImageResource(R.drawable.btn_share);
        // Share stays disabled until the cover image has loaded, which is when bmMusic is set for
        // the WeChat shares.
        imgRight.setEnabled(false);

        setStatusBarColor(R.color.colorPrimary);
        isShowTitleCutLine(false);

        audioPlayInfo = AudioPlayManager.getInstance().getCurrentPlay();

        if (audioPlayInfo == null) {
            finish();
        } else {
            imageLoader = new ImageLoader(this);
            initView();
            // Registered only after the first draw; the matching removeListener is in onDestroy.
            AudioPlayManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }

    /**
     * Parallel to speedsValue: the label at index i names the rate at the same index, and both the
     * speed menu and initView rely on that pairing.
     */
    private String[] speeds = new String[]{"正常语速", "1.25倍速", "1.5倍速", "2.0倍速"};
    private float[] speedsValue = new float[]{1f, 1.25f, 1.5f, 2.0f};

    private AudioPlayInfo audioPlayInfo;

    /**
     * Reruns on every playback callback, so it resets the enabled state of both navigation buttons
     * before deciding.
     */
    private void initView() {
        imgNext.setEnabled(true);
        imgPre.setEnabled(true);
        // Previous is disabled at the first index and next at the last. For example, with three
        // tracks at index 2 only previous stays enabled; with a single track both are disabled.
        if (AudioPlayManager.getInstance().getPlayIndex() == 0) {
            imgPre.setEnabled(false);
        }

        if (AudioPlayManager.getInstance().getPlayIndex() == AudioPlayManager.getInstance().getPlayList().size() - 1) {
            imgNext.setEnabled(false);
        }

        // The listener returns false in both callbacks, so Glide still puts the image into
        // imgCover itself.
        imageLoader.load(imgCover, audioPlayInfo.getTitlePic(), new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // From here the share button works; the cast fails for a drawable that is not a
                // GlideBitmapDrawable, which leaves bmMusic unchanged.
                imgRight.setEnabled(true);
                try {
                    GlideBitmapDrawable bd = (GlideBitmapDrawable) resource.getCurrent();
                    bmMusic = bd.getBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        txtAudioTitle.setText(audioPlayInfo.getTitle());

        // Compares exact float values against the manager's speed; when no entry matches, the
        // label keeps its previous text.
        for (int i = 0; i < speedsValue.length; i++) {
            if (speedsValue[i] == AudioPlayManager.getInstance().getSpeed()) {
                txtPlaySpeed.setText(speeds[i]);
                break;
            }
        }

        setPlayTime();
        setPlayingStatus();

        // The seek bar is sized only for a known positive duration; for example, duration 240000
        // at 25 percent buffered gives a secondary progress of 60000.
        if (audioPlayInfo.getDuration() > 0) {
            sbProgress.setMax((int) audioPlayInfo.getDuration());
            sbProgress.setSecondaryProgress((int) ArithUtil.mul(audioPlayInfo.getDuration(),
                    ArithUtil.mul(audioPlayInfo.getBufferingPercent(), 0.01)));
        }
    }

    /**
     * Hides both buttons first so exactly one is visible afterwards: pause while playing, with the
     * cover rotating, and play otherwise.
     */
    private void setPlayingStatus() {
        imgPlay.setVisibility(View.GONE);
        imgPause.setVisibility(View.GONE);
        if (AudioPlayManager.getInstance().isPlaying()) {
            imgPause.setVisibility(View.VISIBLE);
            imgCover.play();
        } else {
            imgPlay.setVisibility(View.VISIBLE);
            imgCover.pause();
        }
    }

    /**
     * Exceptions from the record's time-string getters are printed and ignored, leaving the
     * previous text.
     */
    private void setPlayTime() {
        try {
            if (audioPlayInfo != null) {
                txtCurrentPlayTime.setText(audioPlayInfo.getPlayPositionString());
                txtEndTime.setText(audioPlayInfo.getDurationString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Transport buttons only forward to the manager; the screen is refreshed later by the
        // listener callbacks, not here.
        switch (v.getId()) {
            case R.id.imgPre:
                AudioPlayManager.getInstance().playPre();
                break;
            case R.id.imgPause:
                AudioPlayManager.getInstance().pause();
                break;
            case R.id.imgPlay:
                AudioPlayManager.getInstance().play();
                break;
            case R.id.imgNext:
                AudioPlayManager.getInstance().playNext();
                break;
            case R.id.txtPlaySpeed:
                showSpeedAlert();
                break;
            case R.id.rltShare:
                rltShare.setVisibility(View.GONE);
                break;
            // WeChat shares send the cover bitmap kept in bmMusic, while the QQ shares below pass
            // the cover URL instead; each choice hides the panel first.
            case R.id.txtWeChatFriend:
                rltShare.setVisibility(View.GONE);
                ShareWeiXin.getInstance(this).shareFriendMusic(
                        audioPlayInfo.getTitle(), getString(R.string.txt_school_bus_one_minute),
                        bmMusic, audioPlayInfo.getWebUrl(), audioPlayInfo.getFileUrl());
                break;
            case R.id.txtWeChatCircle:
                rltShare.setVisibility(View.GONE);
                ShareWeiXin.getInstance(this).shareCircleMusic(
                        audioPlayInfo.getTitle(), getString(R.string.txt_school_bus_one_minute),
                        bmMusic, audioPlayInfo.getWebUrl(), audioPlayInfo.getFileUrl());
                break;
            case R.id.txtQQFriend:
                rltShare.setVisibility(View.GONE);
                ShareQQ.getInstance(this).shareQQMusic(
                        audioPlayInfo.getTitle(), getString(R.string.txt_school_bus_one_minute),
                        audioPlayInfo.getWebUrl(), audioPlayInfo.getFileUrl(), audioPlayInfo.getTitlePic());
                break;
            case R.id.txtQQZone:
                rltShare.setVisibility(View.GONE);
                ShareQQ.getInstance(this).shareQZoneMusic(
                        audioPlayInfo.getTitle(), getString(R.string.txt_school_bus_one_minute),
                        audioPlayInfo.getWebUrl(), audioPlayInfo.getFileUrl(), audioPlayInfo.getTitlePic());
                break;
            case R.id.imgBack:
            // Leaving uses the stay and bottom_out animations, the same as onBackPressed.
            case R.id.imgLeft:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.bottom_out);
                break;
            case R.id.imgRight:
                rltShare.setVisibility(View.VISIBLE);
                break;
        }
    }

    private AlertWidget alertWidgetSpeed;

    /**
     * The menu is built once and reused; which indexes both the label and rate arrays, so the
     * label and the manager stay in step.
     */
    private void showSpeedAlert() {
        if (alertWidgetSpeed == null) {
            alertWidgetSpeed = new AlertWidget(this);
            alertWidgetSpeed.setMenu(speeds, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    txtPlaySpeed.setText(speeds[which]);
                    AudioPlayManager.getInstance().setSpeed(speedsValue[which]);
                }
            });
        }
        alertWidgetSpeed.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for this request code go to the Tencent SDK with the QQ share listener before
        // the base class handles them.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareQQ.getInstance(this).uiListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cover bitmap captured in onResourceReady for the WeChat shares; null until a cover has
     * loaded.
     */
    private Bitmap bmMusic;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the finger is released, using progress in the same units as the max set from
     * the track's total or duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AudioPlayManager.getInstance().seek(seekBar.getProgress());
    }

    /**
     * A new track replaces the stored record before redrawing, so the times and share data follow
     * the new track.
     */
    @Override
    public void onAudioPlayInfoChanged(AudioPlayInfo audioPlayInfo) {
        this.audioPlayInfo = audioPlayInfo;
        initView();
    }

    @Override
    public void onAudioPause() {
        Util.log("==========暂停了===========");
        initView();
    }

    @Override
    public void onAudioError(int errorCode) {
        Util.log("==========出错了===========");
        initView();
    }

    @Override
    public void onAudioPlay() {
        Util.log("==========播放了===========");
        initView();
    }

    @Override
    public void onAudioStop() {
        Util.log("==========停止了===========");
        initView();
    }

    /**
     * The max is reset on every tick from total, so the bar follows a total that changes between
     * callbacks; then both time labels are rewritten.
     */
    @Override
    public void onAudioPlaying(long total, long progress) {
        sbProgress.setMax((int) total);
        sbProgress.setProgress((int) progress);
        setPlayTime();
    }

    @Override
    public void onAudioBufferingUpdate(long total, int percent) {
        // Same arithmetic as initView; for example, total 100000 at percent 40 gives a secondary
        // progress of 40000.
        sbProgress.setMax((int) total);
        sbProgress.setSecondaryProgress((int) ArithUtil.mul(total,
                ArithUtil.mul(percent, 0.01)));
    }

    /**
     * Back closes an open share panel first; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (rltShare.getVisibility() == View.VISIBLE) {
            rltShare.setVisibility(View.GONE);
        } else {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.bottom_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initData; when initData finished early, this activity was
        // never registered.
        AudioPlayManager.getInstance().removeListener(this);
    }

    /**
     * This screen draws its own toolbar from includeSubToolbar, set up in initViews and initData.
     */
    @Override
    public boolean isShowTitleInit() {
        return false;
    }
}
