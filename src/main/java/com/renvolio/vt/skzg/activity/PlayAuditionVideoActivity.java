/*
 * Plays one audition video with a Tencent TXLivePlayer in a full-screen, screen-on activity, with
 * control bars that hide themselves three seconds after the last interaction. initData reads a
 * VideoPlayInfo from the intent, builds the player and a one-item section list, and calls
 * startPlay. The player reports back through onPlayEvent, which either updates the seek bar and
 * time labels or sends disconnects, ends and loading to the retry panel, playNext and the loading
 * bar. The visibility of the retry panel and the pause button doubles as playback state, which
 * onResume, onNetworkChanged and changePlayStatus read to decide whether to resume, restart with a
 * seek, or stop.
 */
package com.renvolio.vt.skzg.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PlaySectionAdp;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.presenters.PlayVideoHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.PlayVideoViewP;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

public class PlayAuditionVideoActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlayVideoViewP, ITXLivePlayListener {

    private TXCloudVideoView txvvPlayerView;
    private TextView tvCur, tvTotal, txtChooseSection;
    private ImageView imgFullScreen;
    private SeekBar sbProgress;
    private View rltRetry, lltTopCtrl, rltPlayCtrl, lltCtrlBottom;
    private ImageButton btnPlay, btnPause, btnBack, btnClose, btnPlayCtrl;
    private TextView txtVideoName;
    private RelativeLayout rltPlayWidget;
    /**
     * Last position reported by the player's progress event; startPlay(true) seeks back here when
     * a failed play is restarted.
     */
    private int currentPlayProgress = 0;
    /**
     * Message code for the delayed hide that handlerCtrl performs.
     */
    private final int HIDE_CTRL_VIEW = 1;
    /**
     * Delay in milliseconds before the control bars are hidden.
     */
    private final int HIDE_CTRL_VIEW_INTERVAL = 3000;
    private TXLivePlayer mTxlpPlayer;
    private int duration = 0;
    private PlayVideoHelper playVideoHelper;
    /**
     * Set by startPlay(true) and cleared by the first player event that follows, which seeks to
     * currentPlayProgress.
     */
    private boolean isReplayWithSeek = false;
    private VideoPlayInfo currentVideoPlay;
    /**
     * True between onPause and onResume, so onNetworkChanged does not restart playback while the
     * activity is hidden.
     */
    private boolean isBackground = false;
    private ListView lViSection;
    private PlaySectionAdp playSectionAdp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void initViews() {
        txvvPlayerView = (TXCloudVideoView) findViewById(R.id.txvv_play_view);
        tvCur = (TextView) findViewById(R.id.tv_play_cur);
        tvTotal = (TextView) findViewById(R.id.tv_play_total);
        txtChooseSection = (TextView) findViewById(R.id.txtChooseSection);
        imgFullScreen = (ImageView) findViewById(R.id.imgFullScreen);
        sbProgress = (SeekBar) findViewById(R.id.sb_progress);
        lltCtrlBottom = findViewById(R.id.lltCtrlBottom);
        lltTopCtrl = findViewById(R.id.lltTopCtrl);
        btnBack = (ImageButton) findViewById(R.id.imgBack);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        txtVideoName = (TextView) findViewById(R.id.txtVideoName);
        rltRetry = findViewById(R.id.rltRetry);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPause = (ImageButton) findViewById(R.id.btnPause);
        rltPlayWidget = (RelativeLayout) findViewById(R.id.rltPlayWidget);
        rltPlayCtrl = findViewById(R.id.rltPlayCtrl);
        btnPlayCtrl = (ImageButton) findViewById(R.id.btnPlayCtrl);
        lViSection= (ListView) findViewById(R.id.lViSection);
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    @Override
    protected void setListeners() {
        // The helper receives touches on the video view and is released in onDestroy.
        playVideoHelper = new PlayVideoHelper(this);
        txvvPlayerView.setOnTouchListener(playVideoHelper);
        rltRetry.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(this);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        lltTopCtrl.setOnClickListener(this);
        lltCtrlBottom.setOnClickListener(this);
        btnPlayCtrl.setOnClickListener(this);
        txtChooseSection.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setToolbarVisible(false);
        // The extra is keyed by the simple class name of VideoPlayInfo; if it is absent, the
        // activity finishes below without creating the player.
        currentVideoPlay = (VideoPlayInfo) getIntent().getSerializableExtra(VideoPlayInfo.class.getSimpleName());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stays disabled until the first progress event enables it, so the user cannot pause
        // before playback has actually started.
        btnPause.setEnabled(false);
        // 播放相关
        if (null == currentVideoPlay) {
            // mTxlpPlayer stays null on this path, which is why the click and lifecycle handlers
            // check it before use.
            finish();
        } else {
            hideCtrlViewDelayed();
            txvvPlayerView.disableLog(true);
            mTxlpPlayer = new TXLivePlayer(this);
            mTxlpPlayer.setPlayerView(txvvPlayerView);
            mTxlpPlayer.setConfig(new TXLivePlayConfig());
            mTxlpPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            // The section list always holds just this one video.
            List<VideoPlayInfo>videoPlayInfos=new ArrayList<>();
            videoPlayInfos.add(currentVideoPlay);
            playSectionAdp=new PlaySectionAdp(getApplicationContext(),videoPlayInfos);
            lViSection.setAdapter(playSectionAdp);
            // Passing false stops any previous play and clears its listener before starting from
            // the beginning.
            startPlay(false);
        }
    }


    /**
     * Created on the activity's thread, so the hide runs there; only HIDE_CTRL_VIEW is handled,
     * hiding both bars and the close button.
     */
    private Handler handlerCtrl = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CTRL_VIEW:
                    lltCtrlBottom.setVisibility(View.GONE);
                    lltTopCtrl.setVisibility(View.GONE);
                    btnClose.setVisibility(View.GONE);
                    break;
            }
        }
    };


    @Override
    public void onPlayEvent(final int event, final Bundle param) {
        // The pending seek runs on whichever event arrives first after a restart, before its type
        // is checked. For example, a play that dropped at progress 95 is retried, startPlay(true)
        // arms the flag, and the next event calls seek(95).
        if (isReplayWithSeek) {
            Util.log("currentPlayProgress:" + currentPlayProgress);
            isReplayWithSeek = false;
            mTxlpPlayer.seek(currentPlayProgress);
        }

        // Progress ticks also close the loading bar, so it disappears once frames are flowing even
        // if no begin event was seen.
        if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == event) {
            // 播放进度
            closeBar();
            if (!btnPause.isEnabled()) {
                btnPause.setEnabled(true);
            }
            // The bar's maximum is reset to the duration on every tick, so bar positions share
            // units with progress. With progress 30 and duration 120 the bar sits a quarter of the
            // way along, and both labels are formatted by getHMSTime.
            currentPlayProgress = param.getInt("EVT_PLAY_PROGRESS");
            duration = param.getInt("EVT_PLAY_DURATION");
            tvCur.setText(Util.getHMSTime(currentPlayProgress));
            tvTotal.setText(Util.getHMSTime(duration));
            sbProgress.setMax(duration);
            sbProgress.setProgress(currentPlayProgress);
        } else {
            // Negative event codes are errors; they are logged here, and only a network disconnect
            // among the handled cases changes the screen.
            if (event < 0) {
                Util.log("error:" + param.getString("EVT_DESCRIPTION"));
            }

            switch (event) {
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    // 日志 : disconnect
                    playFailedOnNetError();
                    Util.log("===========disconnect==========");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                    // 日志 : begin
                    Util.log("===========begin============");
                    closeBar();
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    // 播放结束
                    Util.log("===========end============");
                    // Reaching the end stops the player and shows a toast.
                    playNext();
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    //Loading
                    Util.log("===========loading============");
                    showBar();
                    break;

            }
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }

    /**
     * Shows the top bar so the user can leave, then stops playback and detaches the listener, so
     * no further events arrive.
     */
    private void playNext() {
        lltTopCtrl.setVisibility(View.VISIBLE);
        closeBar();
        mTxlpPlayer.stopPlay(true);
        mTxlpPlayer.setPlayListener(null);
        ToastUtil.show("播放结束！");
    }

    /**
     * With true, the running player is not stopped and a seek to the last progress is armed; with
     * false, playback is stopped first. Without a connection, the retry panel is shown instead,
     * and an empty file URL is handled as an immediate end.
     */
    private void startPlay(boolean isReplayWithSeek) {
        if (!isReplayWithSeek) {
            mTxlpPlayer.stopPlay(true);
            mTxlpPlayer.setPlayListener(null);
        }
        if (Util.isValidateConnect()) {
            if (null != currentVideoPlay) {
                showBar();
                TextViewWriterUtil.writeValue(txtVideoName, currentVideoPlay.getChapter_name());
                rltRetry.setVisibility(View.GONE);
                rltPlayCtrl.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                // Stored before the listener is attached, so the first event already sees the
                // flag.
                this.isReplayWithSeek = isReplayWithSeek;
                mTxlpPlayer.setPlayListener(PlayAuditionVideoActivity.this);
                if (ValidatorUtil.isValidString(currentVideoPlay.getFile_url()))
                    mTxlpPlayer.startPlay(currentVideoPlay.getFile_url(), TXLivePlayer.PLAY_TYPE_VOD_MP4);
                else
                    playNext();
            }
        } else {
            closeBar();
            playFailedOnNetError();
            ToastUtil.show(getString(R.string.error_check_net_connect));
        }
    }

    /**
     * A visible retry panel is the state that isCanRePlayOnResume, onNetworkChanged and onResume
     * look for to restart playback.
     */
    private void playFailedOnNetError() {
        closeBar();
        rltRetry.setVisibility(View.VISIBLE);
        mTxlpPlayer.stopPlay(true);
        mTxlpPlayer.setPlayListener(null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on either control bar restart the hide countdown, keeping the controls visible
            // while in use.
            case R.id.lltTopCtrl:
                hideCtrlViewDelayed();
                break;
            case R.id.imgBack:
                // Back, close and the system back key all go through exit.
                exit();
                break;
            case R.id.imgFullScreen:
                showHorizontal();
                break;
            case R.id.rltRetry:
                // Retrying restarts the same URL and seeks back to the last reported progress.
                startPlay(true);
                break;
            case R.id.btnClose:
                exit();
                break;
            case R.id.btnPlayCtrl:
                // The overlay shown while paused resumes playback when tapped.
                resume();
                break;
            case R.id.lltCtrlBottom:
                hideCtrlViewDelayed();
                break;
            case R.id.btnPlay:
                if (mTxlpPlayer != null) {
                    resume();
                    hideCtrlViewDelayed();
                }
                break;
            case R.id.btnPause:
                if (mTxlpPlayer != null) {
                    pause();
                    hideCtrlViewDelayed();
                }
                break;
        }
    }

    private void exit() {
        // In landscape the first exit only returns to portrait; a second one finishes the
        // activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showVerticalView();
        } else {
            finish();
        }
    }


    private void showVerticalView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait uses a fixed player height from resources; landscape gives the player the full
        // height.
        rltPlayWidget.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.player_vertical_height);
        imgFullScreen.setVisibility(View.VISIBLE);
        // The section picker is offered only in landscape, and the close button only in portrait.
        txtChooseSection.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        lltTopCtrl.setVisibility(View.GONE);
        hideCtrlViewDelayed();
    }


    private void showHorizontal() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rltPlayWidget.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        txtChooseSection.setVisibility(View.VISIBLE);
        imgFullScreen.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.VISIBLE);
        hideCtrlViewDelayed();
    }

    private void resume() {
        // Shows the pause button and hides the paused overlay; isCanPlayOnResume treats a visible
        // pause button as meaning the user wants playback.
        mTxlpPlayer.resume();
        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.GONE);
    }

    private void pause() {
        // Shows the play button and the paused overlay, so onResume will not restart a video the
        // user paused.
        mTxlpPlayer.pause();
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public void changePlayStatus() {
        // The player's own state decides the toggle, not the button visibility.
        if (mTxlpPlayer.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Reconnecting restarts a failed play with a seek, only while in the foreground; losing the
     * connection stops playback unless the app allows use off wifi.
     */
    @Override
    public void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected) {
        if (isWifiConnected) {
            // Only a play that has failed, shown by the retry panel, is restarted; a play that is
            // running or paused by the user is left alone.
            if (!isBackground && rltRetry.getVisibility() == View.VISIBLE) {
                startPlay(true);
            }
        } else if (!isWifiConnected && !MyApp.getInstance().isUnWifiUse()) {
            playFailedOnNetError();
        }
    }

    @Override
    public void changeCtrlViewDisplayStatus() {
        // Showing brings up the bottom bar plus the top bar in landscape or the close button in
        // portrait, and restarts the countdown. Hiding cancels any pending hide so it cannot fire
        // later.
        if (lltCtrlBottom.getVisibility() == View.GONE) {
            lltCtrlBottom.setVisibility(View.VISIBLE);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                lltTopCtrl.setVisibility(View.VISIBLE);
            } else {
                btnClose.setVisibility(View.VISIBLE);
            }
            hideCtrlViewDelayed();
        } else {
            handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
            lltCtrlBottom.setVisibility(View.GONE);
            lltTopCtrl.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
        }
    }

    private void hideCtrlViewDelayed() {
        // Removing the pending message first means repeated calls push the hide back instead of
        // queuing several.
        handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
        handlerCtrl.sendEmptyMessageDelayed(HIDE_CTRL_VIEW, HIDE_CTRL_VIEW_INTERVAL);
    }

    private void hideCtrlViewImmediately() {
        lltCtrlBottom.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags extend the countdown; progress set by player ticks does not.
        if (fromUser) {
            hideCtrlViewDelayed();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hideCtrlViewDelayed();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mTxlpPlayer != null) {
            // The player seeks only when the drag ends, to the bar position, which is in the same
            // units as progress because the bar's maximum is the duration.
            mTxlpPlayer.seek(seekBar.getProgress());
        }
        hideCtrlViewDelayed();
    }

    /**
     * True when the user had not paused and no failure is showing.
     */
    private boolean isCanPlayOnResume() {
        return btnPause != null
                && btnPause.getVisibility() == View.VISIBLE
                && rltRetry != null
                && rltRetry.getVisibility() == View.GONE;
    }

    /**
     * True when a failure is showing and Wi-Fi is up; mobile data alone does not restart playback
     * here.
     */
    private boolean isCanRePlayOnResume() {
        return rltRetry != null
                && rltRetry.getVisibility() == View.VISIBLE
                && Util.isWifiConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackground = false;
        if (txvvPlayerView != null) {
            txvvPlayerView.onResume();
        }

        // Resuming continues from the paused position, while restarting reconnects the source and
        // seeks to the last progress.
        if (mTxlpPlayer != null && isCanPlayOnResume()) {
            mTxlpPlayer.resume();
        } else if (mTxlpPlayer != null && isCanRePlayOnResume()) {
            startPlay(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
        if (txvvPlayerView != null) {
            txvvPlayerView.onPause();
        }

        if (mTxlpPlayer != null) {
            // Only the player is paused; the buttons are left unchanged, so onResume still sees
            // the pause button visible and resumes.
            mTxlpPlayer.pause();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTxlpPlayer != null) {
            // The listener is detached before stopping, so stop events are not delivered to this
            // destroyed activity.
            mTxlpPlayer.setPlayListener(null);
            mTxlpPlayer.stopPlay(true);
        }
        if (txvvPlayerView != null) {
            txvvPlayerView.onDestroy();
        }
        if (playVideoHelper != null) {
            playVideoHelper.onDestroy();
        }
    }
}
