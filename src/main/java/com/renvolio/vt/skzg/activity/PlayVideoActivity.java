/*
 * Plays a course's video playlist with a TXLivePlayer in a full-screen, screen-on window. initData
 * reads biz_id and type from the intent and builds the player, and loadData posts them to fetch
 * the playlist. On success the list feeds the section adapter and startPlay plays the chosen
 * entry. Player events arriving in onPlayEvent drive the progress bar, the loading bar,
 * auto-advance through playNext and the retry view on disconnect. The retry view's and pause
 * button's visibility act as shared state that onResume and onNetworkChanged read to decide
 * whether to resume or restart, while handlerCtrl hides the controls a few seconds after each
 * interaction.
 */
package com.renvolio.vt.skzg.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.PlaySectionAdp;
import com.renvolio.vt.skzg.bean.VideoPlayInfo;
import com.renvolio.vt.skzg.bean.VideoPlayPage;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.presenters.PlayVideoHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.PlayVideoViewP;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.pop.ChooseSectionPop;
import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放视频
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, PlayVideoViewP, ITXLivePlayListener {
    /**
     * 视频播放列表
     */
    private List<VideoPlayInfo> videoPlayInfoList;
    /**
     * Entry being played. It is picked from the list by index, or taken from the page's current
     * entry, and startPlay reads its URLs and chapter name.
     */
    private VideoPlayInfo currentVideoPlay;

    /**
     * 播放进度
     */
    private int currentPlayProgress = 0;

    /**
     * video view
     */
    private TXCloudVideoView txvvPlayerView;
    private TextView tvCur;//已经播放的时长
    private TextView tvTotal;//视频总时长
    private TextView txtChooseSection;
    private ImageView imgFullScreen;
    private SeekBar sbProgress;
    private View lltCtrlBottom;
    private View lltTopCtrl;
    private ImageButton btnBack;
    private ImageButton btnClose;
    private TextView txtVideoName;
    /**
     * Its visibility doubles as state: VISIBLE means playback stopped on a network failure, which
     * is read by onNetworkChanged, isCanPlayOnResume and isCanRePlayOnResume.
     */
    private View rltRetry;
    private ImageButton btnPlay;
    /**
     * Visible while playing and swapped with btnPlay by pause and resume, so isCanPlayOnResume
     * uses it to tell whether playback was running.
     */
    private ImageButton btnPause;
    private RelativeLayout rltPlayWidget;
    /**
     * Overlay shown only while paused; its btnPlayCtrl resumes playback.
     */
    private View rltPlayCtrl;
    private ImageButton btnPlayCtrl;
    private TextView txtDownload;
    private ListView lViSection;

    /**
     * 播放器实例
     */
    private TXLivePlayer mTxlpPlayer;

    /**
     * 当前播放的视频集下标
     */
    private int currentIndex;
    /**
     * Together with type, read from the intent in initData; both are sent with the playlist
     * request and handed on to the download screen.
     */
    private String bizId;
    private String type;


    /**
     * Created on the first showChooseSectionList call and then reused; startPlay keeps its
     * highlighted index in step with currentIndex.
     */
    private ChooseSectionPop chooseSectionPop;

    /**
     * Touch listener for the video view, given this activity as its view interface; it is released
     * in onDestroy.
     */
    private PlayVideoHelper playVideoHelper;

    /**
     * Only message code handlerCtrl acts on; removing it cancels a pending hide.
     */
    private final int HIDE_CTRL_VIEW = 1;
    /**
     * Delay in milliseconds before the controls hide, so 3000 ms after the last interaction.
     */
    private final int HIDE_CTRL_VIEW_INTERVAL = 3 * 1000;


    /**
     * 视频总时长
     */
    private int duration = 0;
    /**
     * Built once the playlist arrives; setPlayIndex is called with every change of currentIndex so
     * the list highlights the playing entry.
     */
    private PlaySectionAdp playSectionAdp;

    /**
     * 网络异常后重新播放时，需要重设进度
     */
    private boolean isReplayWithSeek = false;


    /**
     * 用户是否退出到后台
     */
    private boolean isBackground = false;


    private final String PLAY_KEY = "30";

    @Override
    protected int getLayoutId() {

        return R.layout.activity_play_video;
    }

    @Override
    protected void initViews() {

        // Only binds views; initData later relies on these fields being set.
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
        txtDownload = (TextView) findViewById(R.id.txtDownload);
        lViSection = (ListView) findViewById(R.id.lViSection);

    }

    @Override
    protected void setListeners() {
        // Created here, so touches on the video view reach the helper only after setListeners has
        // run.
        playVideoHelper = new PlayVideoHelper(this);
        txvvPlayerView.setOnTouchListener(playVideoHelper);

        rltRetry.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        sbProgress.setOnSeekBarChangeListener(this);
        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // Taps on either control bar only restart the hide timer, keeping the bars up while they
        // are in use.
        lltTopCtrl.setOnClickListener(this);
        lltCtrlBottom.setOnClickListener(this);
        btnPlayCtrl.setOnClickListener(this);

        txtChooseSection.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        txtDownload.setOnClickListener(this);


        lViSection.setOnItemClickListener(this);


    }

    @Override
    protected void initData() {
        setRotatable(false);

        // -1 means no index was passed; onSuccess then falls back to the page's current entry.
        currentIndex = getIntent().getIntExtra("currentPlayIndex", -1);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stays disabled until the first progress event, so pausing is not offered before playback
        // actually starts.
        btnPause.setEnabled(false);

        bizId = getIntent().getStringExtra("biz_id");
        type = getIntent().getStringExtra("type");
        // Both extras are required; without either the screen closes before any player is created,
        // which is why later click handlers check mTxlpPlayer for null.
        if (ValidatorUtil.isValidString(bizId) && ValidatorUtil.isValidString(type)) {
            // Starts the countdown so the controls shown at launch hide on their own.
            hideCtrlViewDelayed();

            txvvPlayerView.disableLog(true);

            mTxlpPlayer = new TXLivePlayer(PlayVideoActivity.this);
            mTxlpPlayer.setPlayerView(txvvPlayerView);
            mTxlpPlayer.setConfig(new TXLivePlayConfig());
            mTxlpPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            // false means not a refresh, so the loading bar is shown while the list is fetched.
            loadData(false);

        } else {
            finish();
        }

    }

    /**
     * With no network the request is never sent and the net error view is shown instead; isRefresh
     * only skips the loading bar.
     */
    @Override
    protected void loadData(final boolean isRefresh) {
        //没网络
        if (!Util.isNetworkConnected()) {
            showNetError(true);
            return;
        }
        if (!isRefresh)
            showBar();
        Map<String, String> postParams = new HashMap<>();
        postParams.put("course_type", type);
        postParams.put("biz_id", bizId);
        HttpRequest.request("http://www.videocourse.example/acl/ecourse/playlist/get", postParams, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                // Status 1000 closes the screen. Any other network failure shows the net error
                // view, whose tap loads the list again.
                if (code != HttpRequest.ERROR_RESPONSE) {
                    showNetError(true);
                } else {
                    closeBar();
                    finish();
                }
            }

            @Override
            public void onSuccess(String url, String data) {
                // The content view is shown before parsing, so an empty list leaves a blank player
                // with only a toast.
                showContent(true);
                VideoPlayPage videoPlayPage = new Gson().fromJson(data, VideoPlayPage.class);
                videoPlayInfoList = videoPlayPage.getPlaylist();
                if (ValidatorUtil.isValidList(videoPlayInfoList)) {
                    // An index from the intent is used directly; for example 2 plays the third
                    // entry of the returned list.
                    if (currentIndex != -1) {
                        currentVideoPlay = videoPlayInfoList.get(currentIndex);
                    } else {
                        currentVideoPlay = videoPlayPage.getCurrent();
                        // The server's current entry is located in the list by key_id so that next
                        // and section highlighting work from the right position.
                        currentIndex = getCurrentPlayIndex();
                    }
                    // The adapter is made from the application context and the loaded list;
                    // startPlay then stops any previous session and plays currentVideoPlay from
                    // position 0.
                    playSectionAdp = new PlaySectionAdp(getApplicationContext(), videoPlayInfoList);
                    lViSection.setAdapter(playSectionAdp);
                    startPlay(false);
                } else {
                    ToastUtil.show(getString(R.string.error_empty_play_list));
                }
            }

            // A web service error closes the screen rather than offering a retry.
            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                finish();
            }
        });
    }

    /**
     * 得到当前播放下标
     */
    private int getCurrentPlayIndex() {
        // Linear search by key_id; returns 0 when there is no match or the list is invalid, so
        // playback then starts at the first entry. currentVideoPlay must not be null here.
        if (ValidatorUtil.isValidList(videoPlayInfoList)) {
            for (int i = 0; i < videoPlayInfoList.size(); i++) {
                if (currentVideoPlay.getKey_id().equals(videoPlayInfoList.get(i).getKey_id())) {
                    return i;
                }
            }
        }
        return 0;
    }


    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        //重新播放时需要恢复之前的进度
        if (isReplayWithSeek) {
            // Pending seek from a retry: if the network dropped at progress 125, startPlay(true)
            // keeps 125 and sets the flag, and the first event after restarting seeks to 125 and
            // clears it, so the seek happens once.
            Util.log("currentPlayProgress:" + currentPlayProgress);
            isReplayWithSeek = false;
            mTxlpPlayer.seek(currentPlayProgress);
        }
        if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == event) {
            closeBar();
            // First progress event marks real playback, so the pause button becomes usable.
            if (!btnPause.isEnabled()) {
                btnPause.setEnabled(true);
            }
            // Progress and duration come in the unit the player also accepts in seek, so the seek
            // bar can use them unchanged.
            currentPlayProgress = bundle.getInt("EVT_PLAY_PROGRESS");
            duration = bundle.getInt("EVT_PLAY_DURATION");
            tvCur.setText(Util.getHMSTime(currentPlayProgress));
            tvTotal.setText(Util.getHMSTime(duration));
            // Max is refreshed on every event so the bar stays scaled to the current video's
            // duration.
            sbProgress.setMax(duration);
            sbProgress.setProgress(currentPlayProgress);

        } else {

            // Negative events are errors; their description is only logged, and only a disconnect
            // changes the screen.
            if (event < 0) {
                String error = bundle.getString("EVT_DESCRIPTION");
                Util.log("error:" + error);
            }
            switch (event) {
                // A dropped connection stops the session and shows the retry view, keeping
                // currentPlayProgress for the later seek.
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                    playFailedOnNetError();
                    Util.log("===========disconnect==========");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                    Util.log("===========begin============");
                    closeBar();
                    break;
                // End of a video advances automatically, so the whole playlist plays in order.
                case TXLiveConstants.PLAY_EVT_PLAY_END:
                    Util.log("===========end============");
                    playNext();
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING:
                    Util.log("===========loading============");
                    showBar();
                    break;


            }

        }
    }


    /**
     * 播放下一个
     */
    private void playNext() {
        // Advances while an entry remains; for a list of 5 entries, index 3 moves to 4, and index
        // 4 ends playback.
        if (currentIndex < videoPlayInfoList.size() - 1) {
            currentIndex++;
            currentVideoPlay = videoPlayInfoList.get(currentIndex);
            playSectionAdp.setPlayIndex(currentIndex);
            playSectionAdp.notifyDataSetChanged();
            startPlay(false);
        } else {
            // After the last entry the player is stopped and detached, and the top bar is shown so
            // the user can leave.
            lltTopCtrl.setVisibility(View.VISIBLE);
            closeBar();
            mTxlpPlayer.stopPlay(true);
            mTxlpPlayer.setPlayListener(null);
            ToastUtil.show("播放结束！");
        }
    }

    /**
     * Network statistics from the player are ignored.
     */
    @Override
    public void onNetStatus(Bundle bundle) {
    }

    /**
     * 开始播放
     */
    private void startPlay(boolean isReplayWithSeek) {
        // A retry keeps the current player session and listener, so playback can resume at the
        // last reported position. A fresh start tears both down first, so events from the previous
        // video do not reach this activity, and starts from 0.
        if (!isReplayWithSeek) {
            mTxlpPlayer.stopPlay(true);
            mTxlpPlayer.setPlayListener(null);
            currentPlayProgress = 0;
        }

        // With no usable connection the retry view is shown and nothing is started; the retry
        // click later calls startPlay(true).
        if (!Util.isValidateConnect()) {
            closeBar();
            playFailedOnNetError();
            ToastUtil.show(getString(R.string.error_check_net_connect));
            return;
        }
        // A null entry leaves the player stopped with no retry view.
        if (currentVideoPlay != null) {
            showBar();
            TextViewWriterUtil.writeValue(txtVideoName, currentVideoPlay.getChapter_name());
            rltRetry.setVisibility(View.GONE);
            rltPlayCtrl.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);

            // Stored so onPlayEvent knows to seek to currentPlayProgress once the restarted stream
            // reports.
            this.isReplayWithSeek = isReplayWithSeek;
            //设置监听，监听是否播放结束；如果播放结束，进入播放下一个
            mTxlpPlayer.setPlayListener(this);
            //通知选择列表状态更新
            if (chooseSectionPop != null) {
                chooseSectionPop.notifySetChangedPlayIndex(currentIndex);
            }
            // play_url2 is preferred over file_url; both are played as MP4 video on demand. When
            // neither is set the entry is skipped with playNext.
            if (ValidatorUtil.isValidString(currentVideoPlay.getPlay_url2())) {
                mTxlpPlayer.startPlay(currentVideoPlay.getPlay_url2(), TXLivePlayer.PLAY_TYPE_VOD_MP4);
            } else if (ValidatorUtil.isValidString(currentVideoPlay.getFile_url())) {
                mTxlpPlayer.startPlay(currentVideoPlay.getFile_url(), TXLivePlayer.PLAY_TYPE_VOD_MP4);
            } else {
                //当前播放的url地址为空，播放下一个
                playNext();
            }
        }

    }


    /**
     * 因为网络原因播放失败
     */
    private void playFailedOnNetError() {
        // Stops the session and detaches the listener but leaves currentPlayProgress as it was, so
        // a retry can resume from it.
        closeBar();
        rltRetry.setVisibility(View.VISIBLE);
        mTxlpPlayer.stopPlay(true);
        mTxlpPlayer.setPlayListener(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lltTopCtrl:
                hideCtrlViewDelayed();
                break;
            case R.id.imgBack:
            case R.id.btnClose:
                exit();
                break;
            case R.id.imgFullScreen:
                showHorizontal();
                break;
            case R.id.rltRetry:
                // Retry keeps the last position instead of starting the video over.
                startPlay(true);
                break;
            case R.id.btnPlayCtrl:
                resume();
                break;
            case R.id.lltCtrlBottom:
                hideCtrlViewDelayed();
                break;
            case R.id.btnPlay:
                // The player exists only when the intent carried both extras.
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
            case R.id.txtChooseSection:
                showChooseSectionList();
                break;
            case R.id.txtDownload:
                // 下载
                Bundle bundle = new Bundle();
                // The download screen gets the same course type and biz_id used to fetch the
                // playlist.
                bundle.putString("course_type", type);
                bundle.putString("biz_id", bizId);
                startActivity(VideoDownloadInfoActivity.class, bundle, false);
                break;

        }

    }

    /**
     * 显示选集列表
     */
    private void showChooseSectionList() {
        // Controls are hidden at once; a pending hide message later only hides views that are
        // already gone.
        hideCtrlViewImmediately();
        if (chooseSectionPop == null) {
            // The popup is built with the list and index at first use; later index changes reach
            // it through notifySetChangedPlayIndex in startPlay.
            chooseSectionPop = new ChooseSectionPop(PlayVideoActivity.this, videoPlayInfoList, currentIndex);
            chooseSectionPop.setOnItemClickListener(new ChooseSectionPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int selectPosition, VideoPlayInfo videoPlayInfo) {
                    currentIndex = selectPosition;
                    currentVideoPlay = videoPlayInfo;
                    if (playSectionAdp != null) {
                        playSectionAdp.setPlayIndex(currentIndex);
                        playSectionAdp.notifyDataSetChanged();
                    }
                    startPlay(false);
                }
            });
        }
        chooseSectionPop.show(rltPlayWidget, 3, 4);

    }


    /**
     * In landscape, back returns to the portrait layout instead of closing; only a back press in
     * portrait finishes the screen.
     */
    private void exit() {
        // 全屏返回的时候需要切换为竖屏显示
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showVerticalView();
        } else {
            finish();
        }
    }

    private void showVerticalView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The portrait height comes from a dimension resource, while landscape uses MATCH_PARENT.
        rltPlayWidget.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.player_vertical_height);
        imgFullScreen.setVisibility(View.VISIBLE);
        txtChooseSection.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        lltTopCtrl.setVisibility(View.GONE);
        hideCtrlViewDelayed();
    }

    /**
     * Landscape shows the section chooser and top bar and hides the full-screen and close buttons,
     * the reverse of showVerticalView.
     */
    private void showHorizontal() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rltPlayWidget.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        txtChooseSection.setVisibility(View.VISIBLE);
        imgFullScreen.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.VISIBLE);
        hideCtrlViewDelayed();

    }

    /**
     * Pause button visible and overlay hidden mark the playing state that isCanPlayOnResume
     * checks.
     */
    private void resume() {
        mTxlpPlayer.resume();
        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.GONE);

    }

    /**
     * Showing btnPlay and the overlay marks a user pause, so onResume does not restart playback.
     */
    private void pause() {
        mTxlpPlayer.pause();
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles from the player's own state rather than the buttons, so it stays correct even if the
     * buttons are out of step.
     */
    @Override
    public void changePlayStatus() {
        if (mTxlpPlayer.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Wi-Fi coming back restarts playback only when in the foreground and a failure left the retry
     * view up. Losing Wi-Fi stops playback unless the app setting allows use without Wi-Fi.
     */
    @Override
    public void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected) {
        if (isWifiConnected) {
            //在后台时网络恢复后不重新播放; 只在播放失败(显示重试)时重新播放
            if (!isBackground && rltRetry.getVisibility() == View.VISIBLE) {
                startPlay(true);
            }
        } else {
            if (!isWifiConnected && !MyApp.getInstance().isUnWifiUse()) {
                playFailedOnNetError();
            }
        }
    }


    /**
     * Shows or hides both bars together; in portrait the close button stands in for the top bar.
     */
    @Override
    public void changeCtrlViewDisplayStatus() {
        if (lltCtrlBottom.getVisibility() == View.GONE) {
            lltCtrlBottom.setVisibility(View.VISIBLE);
            //如果是全屏才显示头部控制区域
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                lltTopCtrl.setVisibility(View.VISIBLE);
            } else {
                btnClose.setVisibility(View.VISIBLE);
            }
            hideCtrlViewDelayed();
        } else {
            // A manual hide cancels the pending timer so it does not fire on controls shown later.
            handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
            lltCtrlBottom.setVisibility(View.GONE);
            lltTopCtrl.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);

        }
    }


    /**
     * Removing before sending restarts the countdown on each call: interactions at 0 s and 2 s
     * hide the controls at 5 s, not 3 s.
     */
    private void hideCtrlViewDelayed() {
        handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
        handlerCtrl.sendEmptyMessageDelayed(HIDE_CTRL_VIEW, HIDE_CTRL_VIEW_INTERVAL);
    }

    private void hideCtrlViewImmediately() {
        lltCtrlBottom.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
    }

    /**
     * Created at field initialisation on the main thread, so hide messages run on the UI thread
     * and may touch the views.
     */
    private Handler handlerCtrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CTRL_VIEW:
                    lltCtrlBottom.setVisibility(View.GONE);
                    lltTopCtrl.setVisibility(View.GONE);
                    btnClose.setVisibility(View.GONE);
                    break;
                default:
                    break;


            }
        }
    };

    /**
     * Tapping the entry already playing is ignored, so it is not restarted.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentIndex != position) {
            currentVideoPlay = videoPlayInfoList.get(position);
            currentIndex = position;
            playSectionAdp.setPlayIndex(currentIndex);
            playSectionAdp.notifyDataSetChanged();
            // The listener is detached before stopping so the old video's final events do not
            // reach this activity.
            mTxlpPlayer.setPlayListener(null);
            mTxlpPlayer.stopPlay(true);
            startPlay(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags keep the controls up; progress set by play events does not.
        if (fromUser) {
            hideCtrlViewDelayed();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hideCtrlViewDelayed();
    }

    /**
     * Seeks only on release, so a drag causes one seek to the final position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null != mTxlpPlayer) {
            mTxlpPlayer.seek(seekBar.getProgress());
        }
        hideCtrlViewDelayed();
    }


    /**
     * 回到前台后是否需要继续播放
     */
    private boolean isCanPlayOnResume() {
        return btnPause != null && btnPause.getVisibility() == View.VISIBLE && rltRetry != null && rltRetry.getVisibility() == View.GONE;
    }

    /**
     * 回到前台后是否需要重新播放
     */
    private boolean isCanRePlayOnResume() {
        return rltRetry != null && rltRetry.getVisibility() == View.VISIBLE && Util.isWifiConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before any restart so onNetworkChanged may again replay once the activity is
        // visible.
        isBackground = false;
        if (txvvPlayerView != null) {
            txvvPlayerView.onResume();
        }
        if (mTxlpPlayer != null && isCanPlayOnResume()) {
            mTxlpPlayer.resume();
        } else if (mTxlpPlayer != null && isCanRePlayOnResume()) {
            startPlay(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before pausing so a network change while away does not start playback in the
        // background.
        isBackground = true;
        if (txvvPlayerView != null) {
            txvvPlayerView.onPause();
        }
        if (mTxlpPlayer != null) {
            mTxlpPlayer.pause();
        }

    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * The listener is removed before stopping so no player event reaches the destroyed activity;
     * the video view and touch helper are released afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTxlpPlayer != null) {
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
