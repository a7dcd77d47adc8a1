/*
 * Plays a list of already downloaded videos with Tencent's TXLivePlayer, offering a section list,
 * a seek bar, play/pause buttons and switching between portrait and landscape. The intent supplies
 * the list and a start position. initData builds the player and calls startPlay, which looks up
 * the OkGo download record for the entry's URL and plays the finished file from its local path;
 * otherwise it skips ahead through playNext. Player callbacks arrive in onPlayEvent, which moves
 * the seek bar and advances to the next entry when a video ends. The control panels hide through a
 * delayed handler message, and every interaction restarts that delay. The visibility of the retry
 * layout and of the pause button also serves as playback state, which onResume and
 * onNetworkChanged read.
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
import com.renvolio.vt.skzg.presenters.PlayVideoHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.PlayVideoViewP;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.pop.ChooseSectionPop;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

public class PlayLocalVideoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, PlayVideoViewP, ITXLivePlayListener {
    /**
     * Network statistics from the player are ignored; only onPlayEvent drives the UI.
     */
    @Override
    public void onNetStatus(Bundle bundle) {

    }

    //标题栏布局
    private View lltTopCtrl;//全屏播放时返回按钮布局

    private ImageButton btnBack;//全屏播放时返回按钮
    private ImageButton btnClose;//竖屏时关闭播放按钮

    private TextView txtVideoName;//标题栏中视频名称

    //顶部播放时的控制布局
    private RelativeLayout rltPlayWidget;//视频播放控件布局
    private TXCloudVideoView txvvPlayerView;//腾讯视频控件

    private View rltRetry;//超时重点布局
    private View rltPlayCtrl;//播放和暂停控制布局

    private ImageButton btnPlay;//视频播放按钮
    private ImageButton btnPause;//视频暂停按钮

    /**
     * Clicking it resumes playback like btnPlay, but it does not restart the auto-hide timer.
     */
    private ImageButton btnPlayCtrl;

    //底部进度控制布局
    private View lltCtrlBottom;

    private ImageView imgFullScreen;//切换成全屏或竖屏按钮
    private TextView txtChooseSection, txtDownload;
    private SeekBar sbProgress;//视频播放进度控制条
    private TextView tvCur, tvTotal;//当前进度和视频时长

    //视频列表布局
    private ListView lViSection;//播放视频列表
    private PlaySectionAdp playSectionAdp;

    /**
     * Created in initData only when the intent list is valid, so the lifecycle methods null-check
     * it in case the activity finished before the player existed.
     */
    private TXLivePlayer mTxlpPlayer;//腾讯视频

    /**
     * Last position reported by the player's progress event. startPlay(false) resets it to 0, and
     * a replay seeks back to it.
     */
    private int currentPlayProgress = 0;//当前播放进度值
    private ChooseSectionPop chooseSectionPop;//选集布局


    /**
     * Index into videoPlayInfoList. Every switch updates it together with currentVideoPlay, the
     * adapter highlight and the section popup.
     */
    private int currentIndex;//当前播放视频索引值
    private VideoPlayInfo currentVideoPlay;

    private PlayVideoHelper playVideoHelper;


    private View rltDownload;

    /**
     * what-code of the only message handlerCtrl handles.
     */
    private final int HIDE_CTRL_VIEW = 1;
    private final int HIDE_CTRL_VIEW_INTERVAL = 3 * 1000;//显示控制面板后，设置3秒自动隐藏
    private int duration = 0;//视频时长

    /**
     * Set by startPlay and consumed by the first player event that follows, which seeks to
     * currentPlayProgress and clears it, so the seek happens only once per replay.
     */
    private boolean isReplayWithSeek = false;//是否是当进度时重播，默认是播放新视频

    /**
     * Set in onPause and cleared in onResume so that a network change does not restart playback
     * while the screen is not visible.
     */
    private boolean isBackground = false;//界面切换需要判断


    private List<VideoPlayInfo> videoPlayInfoList;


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


        txtDownload = (TextView) findViewById(R.id.txtDownload);
        lViSection = (ListView) findViewById(R.id.lViSection);

        rltDownload = findViewById(R.id.rltDownload);

    }

    @Override
    protected void setListeners() {
        // The activity passes itself as the PlayVideoViewP callback, and the helper receives
        // touches on the video surface. It is released in onDestroy.
        playVideoHelper = new PlayVideoHelper(this);

        txvvPlayerView.setOnTouchListener(playVideoHelper);
        rltRetry.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(this);//进度条监听

        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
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

        rltDownload.setVisibility(View.GONE);

        setToolbarVisible(false);
        currentIndex = getIntent().getIntExtra("currentPlayIndex", -1);


        // Keeps the screen awake and hides the status bar while this screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stays disabled until the first progress event re-enables it in onPlayEvent, so the user
        // cannot pause a stream that never started.
        btnPause.setEnabled(false);//有可能播放失败

        videoPlayInfoList = (List<VideoPlayInfo>) getIntent().getSerializableExtra("local_play_list");
        // Start position in the list, 0 when absent. get below does not range-check it, so it must
        // be a valid index.
        currentIndex = getIntent().getIntExtra("local_play_position", 0);

        // An empty or missing list closes the screen before the player is created.
        if (!ValidatorUtil.isValidList(videoPlayInfoList)) {
            finish();
        } else {

            currentVideoPlay = videoPlayInfoList.get(currentIndex);
            if (videoPlayInfoList == null) {
                finish();
            } else {

                playSectionAdp = new PlaySectionAdp(getApplicationContext(), videoPlayInfoList);
                lViSection.setAdapter(playSectionAdp);
                // Highlights the starting entry in the inline list.
                playSectionAdp.setPlayIndex(currentIndex);
                //默认3秒后隐藏播放控制面板
                hideCtrlViewDelayed();

                //显示或者关闭Log
                txvvPlayerView.disableLog(true);

                //创建player对象
                mTxlpPlayer = new TXLivePlayer(this);
                mTxlpPlayer.setPlayerView(txvvPlayerView);
                mTxlpPlayer.setConfig(new TXLivePlayConfig());
                // Scales the picture to fit the view while keeping the video's aspect ratio.
                mTxlpPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                //默认播放
                startPlay(false);
            }
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }


    /**
     * 获取当前播放视频在视频列表中的索引
     */
    private int getCurrentPlayIndex() {
        // Linear scan that matches entries by key_id. It returns 0 when nothing matches or the
        // list is invalid, so callers cannot tell "not found" from the first entry.
        if (ValidatorUtil.isValidList(videoPlayInfoList)) {
            for (int i = 0; i < videoPlayInfoList.size(); i++) {
                if (currentVideoPlay.getKey_id().equals(videoPlayInfoList.get(i).getKey_id())) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Player Video Status
     */
    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // Runs on whatever event arrives first after a replay, not only on progress events,
        // because the flag must be consumed as soon as the new stream reports.
        if (isReplayWithSeek) {
            Util.log("currentPlayProgress:" + currentPlayProgress);
            isReplayWithSeek = false;
            mTxlpPlayer.seek(currentPlayProgress);
        }
        // A progress event means frames are playing, so the loading bar is closed and pause
        // becomes available.
        if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == event) {//播放进度
            closeBar();
            if (!btnPause.isEnabled()) {
                btnPause.setEnabled(true);
            }

            // Progress and duration are written straight into the seek bar. The bar therefore uses
            // the same unit as the player, and onStopTrackingTouch can pass its value to seek
            // unchanged.
            currentPlayProgress = bundle.getInt("EVT_PLAY_PROGRESS");
            duration = bundle.getInt("EVT_PLAY_DURATION"); // 视频总长度

            tvCur.setText(Util.getHMSTime(currentPlayProgress));
            tvTotal.setText(Util.getHMSTime(duration));
            // The maximum is reset on every event because duration is known only after playback
            // starts; before the first event it is 0.
            sbProgress.setMax(duration);
            sbProgress.setProgress(currentPlayProgress);
        } else {
            // Negative event codes are errors. Only their description is logged here, and only a
            // disconnect below changes the UI.
            if (event < 0) {
                Util.log("error:"+bundle.getString("EVT_DESCRIPTION"));
            }
            switch (event) {
                // Shows the retry layout. That layout's visibility is then the "failed" state that
                // onResume and onNetworkChanged check.
                case TXLiveConstants.PLAY_ERR_NET_DISCONNECT://网络断开
                    playFailedOnNetError();
                    Util.log("===========disconnect==========");
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN://开始播放
                    Util.log("===========begin============");
                    closeBar();
                    break;
                // End of a video chains straight into the next entry.
                case TXLiveConstants.PLAY_EVT_PLAY_END://播放结束
                    Util.log("===========end============");
                    //播放下一个
                    playNext();
                    break;
                case TXLiveConstants.PLAY_EVT_PLAY_LOADING://进入播放加载
                    Util.log("===========loading============");
                    showBar();
                    break;
                default:
                    break;
            }
        }
    }

    private void playNext() {

        // Advances only while entries remain. With 3 entries and currentIndex 2, 2 < 2 is false,
        // so playback stops instead.
        if (currentIndex < videoPlayInfoList.size() - 1) {

            currentIndex += 1;
            currentVideoPlay = videoPlayInfoList.get(currentIndex);

            playSectionAdp.setPlayIndex(currentIndex);
            // Redraws the list so the highlight follows the new entry.
            playSectionAdp.notifyDataSetChanged();

            startPlay(false);
        } else {
            // After the last entry, the title bar stays visible and the player is stopped and
            // detached so no further events arrive.
            lltTopCtrl.setVisibility(View.VISIBLE);

            closeBar();
            mTxlpPlayer.stopPlay(true);
            mTxlpPlayer.setPlayListener(null);

            ToastUtil.show("播放结束！");

        }
    }

    private void startPlay(boolean isReplayWithSeek) {

        // A fresh play stops the previous stream and drops the listener first, so late events from
        // the old stream cannot drive the new one, and starts from 0. A replay keeps the stream so
        // the seek position stays valid.
        if (!isReplayWithSeek) {
            mTxlpPlayer.stopPlay(true);//跳转播放，停止上一次播放
            mTxlpPlayer.setPlayListener(null);
            currentPlayProgress = 0;
        }

        // The file is local, so playback needs no network.
        if (currentVideoPlay != null) {

            //显示播放加载
            showBar();

            // The title bar shows the chapter name of the entry about to play.
            TextViewWriterUtil.writeValue(txtVideoName, currentVideoPlay.getChapter_name());

            rltRetry.setVisibility(View.GONE);
            rltPlayCtrl.setVisibility(View.GONE);
            btnPlay.setVisibility(View.GONE);
            // Shows pause rather than play, which also makes isCanPlayOnResume true for this
            // video.
            btnPause.setVisibility(View.VISIBLE);

            // The flag is stored before the listener is attached, so the first event already sees
            // it.
            this.isReplayWithSeek = isReplayWithSeek;
            mTxlpPlayer.setPlayListener(this);

            if (chooseSectionPop != null) {
                // The popup is created lazily, so it only needs updating once it exists.
                chooseSectionPop.notifySetChangedPlayIndex(currentIndex);
            }

            // The download URL is the key used to find this entry's download record.
            String[] param = new String[1];
            param[0] = currentVideoPlay.getDownloadUrl();

            Progress progress = DownloadManager.getInstance().queryOne("url=?", param);
            Util.log("progress:"+progress);
            //开始播放已下载的本地文件，未下载则跳到下一个
            if(progress!=null && progress.status == Progress.FINISH){
                mTxlpPlayer.startPlay(progress.filePath, TXLivePlayer.PLAY_TYPE_VOD_MP4);
            }else {
                // Skipping recurses through playNext, which calls startPlay again; a run of
                // entries with no finished download record walks forward until one is found or the
                // list ends.
                playNext();
            }

        }
    }

    //未播放或播放失败时设置的布局状况
    private void playFailedOnNetError() {
        // Stops and detaches the player, so the retry click or a reconnect must start it again
        // with startPlay(true).
        closeBar();
        rltRetry.setVisibility(View.VISIBLE);
        mTxlpPlayer.stopPlay(true);
        mTxlpPlayer.setPlayListener(null);
    }

    /**
     * Click Listener Event
     */
    @Override
    public void onClick(View v) {
        // Taps on the two control panels restart the hide timer, so the panels stay visible while
        // the user is using them.
        switch (v.getId()) {
            case R.id.lltTopCtrl:
                hideCtrlViewDelayed();
                break;
            case R.id.imgBack:
                exit();
                break;
            case R.id.imgFullScreen:
                showHorizontal();
                break;
            case R.id.rltRetry:
                // Replays at the saved position. startPlay(true) keeps currentPlayProgress and
                // seeks back to it on the first event.
                startPlay(true);
                break;
            case R.id.btnClose:
                exit();
                break;
            case R.id.btnPlayCtrl:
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
            case R.id.txtChooseSection:

                showChooseSectionList();

                break;
        }
    }


    /**
     * show bottom Section List
     */
    private void showChooseSectionList() {
        // Controls are hidden at once rather than after the delay, so they do not overlap the
        // popup.
        hideCtrlViewImmediately();

        if (chooseSectionPop == null) {
            // Built once with the list and the current index. Later index changes reach it through
            // notifySetChangedPlayIndex in startPlay.
            chooseSectionPop = new ChooseSectionPop(this, videoPlayInfoList, currentIndex);

            chooseSectionPop.setOnItemClickListener(new ChooseSectionPop.OnItemClickListener() {
                @Override
                public void onItemChecked(int position, VideoPlayInfo videoPlayInfo) {
                    // Choosing an entry in the popup follows the same path as the inline list:
                    // update the index and highlight, then start a fresh play.
                    currentIndex = position;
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
     * if landscape then go back to vertical, else finish activity
     */
    private void exit() {
        // Back and close first leave landscape; only in portrait do they close the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            showVerticalView();
        } else {
            finish();
        }
    }


    private void showVerticalView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // In portrait the player uses a fixed height from resources, while landscape uses
        // MATCH_PARENT to fill the screen.
        rltPlayWidget.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.player_vertical_height);
        imgFullScreen.setVisibility(View.VISIBLE);
        // Section choice is offered only in landscape, where the inline list is not the main view.
        txtChooseSection.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        lltTopCtrl.setVisibility(View.GONE);//隐藏标题栏

        hideCtrlViewDelayed();
    }

    private void showHorizontal() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        rltPlayWidget.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        txtChooseSection.setVisibility(View.VISIBLE);
        imgFullScreen.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.VISIBLE);//显示标题栏

        hideCtrlViewDelayed();
    }


    /**
     * Swaps to the pause button and hides the paused overlay. Pause button visibility is what
     * onResume uses to decide whether to resume.
     */
    private void resume() {
        mTxlpPlayer.resume();

        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.GONE);
    }


    /**
     * A user pause leaves the play button visible, so isCanPlayOnResume is false and returning to
     * the screen does not auto-resume.
     */
    private void pause() {
        mTxlpPlayer.pause();

        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
        rltPlayCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public void changePlayStatus() {
        // Toggles based on the player's own state rather than on which button is shown.
        if (mTxlpPlayer.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * if not unWifiPlay, then stop else continue
     */
    @Override
    public void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected) {
        // On reconnect a failed play restarts at the saved position, but only while in the
        // foreground; on loss it stops unless use without Wi-Fi is allowed.
        if (isWifiConnected) {
            // A restart happens only when the retry layout is visible, meaning playback failed, so
            // a running video is not interrupted.
            if (!isBackground && rltRetry.getVisibility() == View.VISIBLE) {//不在后台且播放失败时重新播放

                startPlay(true);
            }
        } else if (!isWifiConnected && !MyApp.getInstance().isUnWifiUse()) {
            playFailedOnNetError();
        }
    }

    //单击播放器的显隐
    @Override
    public void changeCtrlViewDisplayStatus() {

        //显隐播放进度控制布局
        if (lltCtrlBottom.getVisibility() == View.GONE) {
            lltCtrlBottom.setVisibility(View.VISIBLE);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                lltTopCtrl.setVisibility(View.VISIBLE);
            } else {
                btnClose.setVisibility(View.VISIBLE);
            }
            hideCtrlViewDelayed();
        } else {
            // Removes the pending hide so a later message cannot act on panels already hidden by
            // hand.
            handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
            lltCtrlBottom.setVisibility(View.GONE);//隐藏播放进度,暂停播放布局
            lltTopCtrl.setVisibility(View.GONE);//隐藏标题
            btnClose.setVisibility(View.GONE);//隐藏关闭按钮
        }
    }


    /**
     * Created with the default constructor, so it runs on the thread that built the activity and
     * can touch views directly.
     */
    private Handler handlerCtrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_CTRL_VIEW://隐藏播放控制面板
                    lltCtrlBottom.setVisibility(View.GONE);
                    lltTopCtrl.setVisibility(View.GONE);
                    btnClose.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void hideCtrlViewDelayed() {
        // Removing first restarts the 3-second count. For taps at 0 s and 2 s, the panels hide at
        // 5 s instead of at 3 s.
        handlerCtrl.removeMessages(HIDE_CTRL_VIEW);
        handlerCtrl.sendEmptyMessageDelayed(HIDE_CTRL_VIEW, HIDE_CTRL_VIEW_INTERVAL);
    }

    private void hideCtrlViewImmediately() {
        lltCtrlBottom.setVisibility(View.GONE);
        lltTopCtrl.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);
    }


    /**
     * Player Progress
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags restart the timer. setProgress from onPlayEvent reports fromUser false,
        // so playback alone does not keep the panels open.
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
            // Seeks only when the finger lifts, not on every drag step, to avoid a burst of seeks.
            mTxlpPlayer.seek(seekBar.getProgress());
        }
        hideCtrlViewDelayed();
    }


    /**
     * 恢复界面时是否可以继续播放
     *
     * @return if is can play on resume
     */
    private boolean isCanPlayOnResume() {
        // True when playback was running before onPause (pause button shown) and had not failed
        // (retry layout gone). A user pause or a failure keeps the video paused.
        return btnPause != null && btnPause.getVisibility() == View.VISIBLE
                && rltRetry != null && rltRetry.getVisibility() == View.GONE;
    }

    /**
     * 从网络播放后台切换到前台:VOD
     */
    private boolean isCanRePlayOnResume() {
        // A failed playback is replayed on return only when Wi-Fi is connected.
        return rltRetry != null && rltRetry.getVisibility() == View.VISIBLE && Util.isWifiConnected();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the checks below so that a network callback after this point may restart
        // playback.
        isBackground = false;
        if (txvvPlayerView != null) {
            txvvPlayerView.onResume();
        }

        if (mTxlpPlayer != null && isCanPlayOnResume()) {//继续播放
            mTxlpPlayer.resume();
        } else if (mTxlpPlayer != null && isCanRePlayOnResume()) {
            //重新播放新视频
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
            // Pauses without swapping the buttons, so onResume can tell this lifecycle pause from
            // a user pause.
            mTxlpPlayer.pause();
        }
    }

    /**
     * Hand Phone When Back Key
     */
    @Override
    public void onBackPressed() {
        exit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTxlpPlayer != null) {
            // The listener is removed before stopping so that no stop-time event reaches views
            // that are being torn down.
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

    /**
     * when item in section,to switch
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the entry already playing does nothing, so it does not restart from 0.
        if (currentIndex != position) {
            currentVideoPlay = videoPlayInfoList.get(position);
            currentIndex = position;
            //重新设置视频播放上一次播放的索引，便于在切换视频时可以记录
            playSectionAdp.setPlayIndex(currentIndex);
            playSectionAdp.notifyDataSetChanged();

            mTxlpPlayer.setPlayListener(null);
            mTxlpPlayer.stopPlay(true);//重新播放新视频
            startPlay(false);
        }
    }
}
