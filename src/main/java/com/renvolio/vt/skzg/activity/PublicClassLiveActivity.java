/*
 * Plays the live stream of one room and shows its chat, with the room's RoomInfo taken from the
 * launching intent. The screen first asks PublicClassLiveHelper to check the chat login;
 * onLoginSuccess then joins the chat room, and only onJoinRoomSuccess starts the stream and the
 * 5-second heartbeat. Login or join errors, a network disconnect from the player, and losing wifi
 * when non-wifi use is not allowed all lead to playFailedOnNetError, which stops the player and
 * shows the retry view. The retry view's visibility is the shared state that onResume reads to
 * choose between resuming the player and reconnecting. The helper's class-over and kick-out
 * callbacks stop playback.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.RoomInfo;
import com.renvolio.vt.skzg.presenters.PublicClassLiveHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.PublicClassLiveViewP;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.InputTextMsgDialog;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 公开课直播
 */
public class PublicClassLiveActivity extends BaseActivity implements View.OnClickListener, PublicClassLiveViewP, ITXLivePlayListener {

    private TXCloudVideoView txCloudVideoView;
    /**
     * Retry overlay whose visibility doubles as the playback state: GONE means the stream is live
     * or starting, VISIBLE means it has failed.
     */
    private View rltRetry;
    private TXLivePlayer mTxlpPlayer;

    private View lltTopCtrl;
    private ImageButton imgBack;
    private ImageButton imgFullScreen;
    private ImageButton imgExitFullScreen;
    private TextView txtTitleLive, txtComment;
    private ScrollView scrollViewMsg;
    private Button btnChat;
    private View rltChatContent;

    /**
     * Comes from the intent extra keyed by RoomInfo's simple class name; when it is null, initData
     * and setupViews both call finish().
     */
    private RoomInfo roomInfo = null;
    private PublicClassLiveHelper publicClassLiveHelper;

    /**
     * Non-null only while heartbeats are scheduled; it is reset to null on failure and in
     * onDestroy, so the null checks elsewhere can tell whether one is running.
     */
    private Timer mHeartBeatTimer;
    private HeartBeatTask mHeartBeatTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_public_class_live;
    }

    @Override
    protected void initViews() {
        txCloudVideoView = (TXCloudVideoView) findViewById(R.id.txCloudVideoView);
        rltRetry = findViewById(R.id.rltRetry);

        lltTopCtrl = findViewById(R.id.lltTopCtrl);
        rltChatContent = findViewById(R.id.rltChatContent);
        imgBack = (ImageButton) findViewById(R.id.imgBack);
        txtTitleLive = (TextView) findViewById(R.id.txtTitleLive);
        txtComment = (TextView) findViewById(R.id.txtComment);
        scrollViewMsg = (ScrollView) findViewById(R.id.scrollViewMsg);
        btnChat = (Button) findViewById(R.id.btnChat);
        imgFullScreen = (ImageButton) findViewById(R.id.imgFullScreen);
        imgExitFullScreen = (ImageButton) findViewById(R.id.imgExitFullScreen);
    }

    @Override
    protected void initData() {
        // The caller must store the RoomInfo under its simple class name, or the lookup returns
        // null and the screen closes.
        roomInfo = (RoomInfo) getIntent().getSerializableExtra(RoomInfo.class.getSimpleName());
        if (roomInfo == null)
            finish();
        else {
            // The helper is keyed by the numeric room id as a string, and the click listeners are
            // attached only when a room exists.
            publicClassLiveHelper = new PublicClassLiveHelper(this, String.valueOf(roomInfo.getRoomId()));
            imgBack.setOnClickListener(this);
            btnChat.setOnClickListener(this);
            rltRetry.setOnClickListener(this);
            imgFullScreen.setOnClickListener(this);
            imgExitFullScreen.setOnClickListener(this);
        }
    }

    @Override
    protected void setupViews() {
        setImmersiveStatusBar(false);
        // The chat panel takes 45% of the screen in each direction, e.g. a 1080x1920 screen gives
        // a 486x864 panel.
        rltChatContent.getLayoutParams().width = (int) ArithUtil.mul(Util.getScreenWidth(), 0.45);
        rltChatContent.getLayoutParams().height = (int) ArithUtil.mul(Util.getScreenHeight(), 0.45);

        //播放过程中常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_FULLSCREEN hides the status bar for the whole time the live screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setupViews repeats the room check because it touches roomInfo and the helper, both of
        // which depend on the extra.
        if (roomInfo == null)
            finish();
        else {
            TextViewWriterUtil.writeValue(txtTitleLive, roomInfo.getRoomName());
            txCloudVideoView.disableLog(true);
            // The player is bound to the video view and reports back through onPlayEvent; it plays
            // nothing until startPlay gives it the URL.
            mTxlpPlayer = new TXLivePlayer(this);
            mTxlpPlayer.setPlayerView(txCloudVideoView);
            mTxlpPlayer.setConfig(new TXLivePlayConfig());
            mTxlpPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
            mTxlpPlayer.setPlayListener(this);
            // The loading bar stays up until PLAY_EVT_PLAY_BEGIN closes it or a failure path does.
            showBar(true);
            // Starts the login, then join, then play chain; the stream only starts once the join
            // succeeds.
            publicClassLiveHelper.judgeIMLoginStatus();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    /**
     * A timer already running is cancelled first, so one beats. It is a daemon timer (true), so it
     * does not keep the process alive; the first beat comes after 100 ms, then every 5000 ms.
     */
    public void initHeartBeater() {
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
        }
        mHeartBeatTimer = new Timer(true);
        mHeartBeatTask = new HeartBeatTask();
        mHeartBeatTimer.schedule(mHeartBeatTask, 100, 5 * 1000);
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread, so heartBeater is called off
     * the main thread every 5 seconds.
     */
    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            publicClassLiveHelper.heartBeater();
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        Util.log("描述:" + param.getString("EVT_DESCRIPTION"));
        Util.log("event:" + event);
        Util.log("param:" + param);
        // Negative event codes are errors; their description is shown to the user before the
        // switch handles the specific codes.
        if (event < 0) {
            Util.log("error:" + param.getString("EVT_DESCRIPTION"));
            ToastUtil.show(param.getString("EVT_DESCRIPTION"));
        }
        switch (event) {
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
                playFailedOnNetError();
                Util.log("===========disconnect==========");
                break;
            case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: {
                Util.log("===========begin============");
                try {
                    // Wrapped in try because a player event may arrive while the activity is going
                    // away; the failure is only printed.
                    closeBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case TXLiveConstants.PLAY_EVT_PLAY_END: {
                Util.log("===========end============");
                // When the stream ends, the listener is detached before finish() so no later
                // events reach this closing screen.
                mTxlpPlayer.stopPlay(true);
                mTxlpPlayer.setPlayListener(null);
                finish();
                break;
            }
            case TXLiveConstants.PLAY_EVT_PLAY_LOADING: {
                Util.log("===========loading============");
                try {
                    // Buffering shows the bar again; the next PLAY_EVT_PLAY_BEGIN hides it.
                    showBar(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    private void startPlay() {
        showBar(true);
        rltRetry.setVisibility(View.GONE);
        // The listener is set again because playFailedOnNetError, onClassOverEvent and
        // onKickOutEvent all clear it.
        mTxlpPlayer.setPlayListener(this);
        mTxlpPlayer.startPlay(roomInfo.getPlayUrl(), TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
    }

    private void moveToBottom() {
        // Posted so the scroll runs after the ScrollView has laid out the TextView's new, taller
        // text; scrolling at once would stop short of the last line.
        scrollViewMsg.post(new Runnable() {
            @Override
            public void run() {
                scrollViewMsg.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Puts the screen into the failed state: the player is stopped, the video, chat button and
     * comments are hidden, and the old chat text is cleared. Making the retry view VISIBLE makes
     * onResume reconnect instead of resuming, and the heartbeat stops until the next successful
     * join.
     */
    private void playFailedOnNetError() {
        closeBar();
        rltRetry.setVisibility(View.VISIBLE);
        mTxlpPlayer.stopPlay(true);
        mTxlpPlayer.setPlayListener(null);
        btnChat.setVisibility(View.GONE);
        txCloudVideoView.setVisibility(View.GONE);
        txtComment.setVisibility(View.GONE);
        txtComment.setText("");
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
            mHeartBeatTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                showQuitRoomByAlert();
                break;
            case R.id.imgFullScreen:
                isShowFullScreen(true);
                break;
            case R.id.imgExitFullScreen:
                isShowFullScreen(false);
                break;
            case R.id.btnChat:
                showMsgDialog();
                break;
            case R.id.rltRetry:
                reConnectLive();
                break;
            default:
                break;
        }
    }

    /**
     * Restores the views hidden by playFailedOnNetError and runs the whole login and join sequence
     * again; on success onJoinRoomSuccess restarts playback and the heartbeat. Without a network
     * it only shows a toast.
     */
    private void reConnectLive() {
        if (Util.isValidateConnect()) {
            showBar(true);
            rltRetry.setVisibility(View.GONE);
            btnChat.setVisibility(View.VISIBLE);
            txCloudVideoView.setVisibility(View.VISIBLE);
            txtComment.setVisibility(View.VISIBLE);
            publicClassLiveHelper.judgeIMLoginStatus();
        } else
            ToastUtil.show(getString(R.string.error_check_net_connect));
    }

    @Override
    public void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected) {
        // A wifi reconnect while in the background is left to onResume, whose isCanRePlayOnResume
        // check sees the VISIBLE retry view.
        if (isWifiConnected) {
            if (!isBackground)
                reConnectLive();
        } else if (!isWifiConnected && !MyApp.getInstance().isUnWifiUse())
            playFailedOnNetError();
    }

    /**
     * True after a normal pause: the retry view is hidden, so the player only needs resume().
     */
    private boolean isCanPlayOnResume() {
        return rltRetry != null && rltRetry.getVisibility() == View.GONE;
    }

    /**
     * True only when playback has failed and wifi is back, so returning to the screen can
     * reconnect on its own.
     */
    private boolean isCanRePlayOnResume() {
        return rltRetry != null && rltRetry.getVisibility() == View.VISIBLE && Util.isWifiConnected();
    }

    private boolean isBackground;

    @Override
    protected void onResume() {
        // Set before super.onResume() so onNetworkChanged treats the screen as being in the
        // foreground from here on.
        isBackground = false;
        super.onResume();
        if (txCloudVideoView != null) {
            txCloudVideoView.onResume();
        }
        // Checked in order: a paused live stream resumes; otherwise a failed stream reconnects if
        // wifi is up; otherwise the retry view stays for the user to tap.
        if (mTxlpPlayer != null && isCanPlayOnResume())
            mTxlpPlayer.resume();
        else if (mTxlpPlayer != null && isCanRePlayOnResume()) {
            reConnectLive();
        }
    }

    @Override
    protected void onPause() {
        isBackground = true;
        super.onPause();
        if (txCloudVideoView != null) {
            txCloudVideoView.onPause();
        }
        // Only paused, not stopped, so onResume can continue the same stream.
        if (mTxlpPlayer != null)
            mTxlpPlayer.pause();
    }

    @Override
    public void showNewTxtMsg(String name, String msg) {
        // Each message becomes "name：msg" on its own line; the first has no leading newline. For
        // example, "A：hi" followed by B's "yo" gives "A：hi\nB：yo".
        String str = txtComment.getText().toString();
        if (ValidatorUtil.isValidString(str))
            txtComment.setText(str + "\n" + name + "：" + msg);
        else
            txtComment.setText(name + "：" + msg);
        moveToBottom();
    }

    @Override
    public void onClassOverEvent() {
        // The player is stopped, and the dialog cannot be cancelled, so leaving the screen is the
        // only option.
        closeBar();
        mTxlpPlayer.setPlayListener(null);
        mTxlpPlayer.stopPlay(true);
        AlertWidget alertWidget = new AlertWidget(this);
        alertWidget.setCancelable(false);
        alertWidget.setTitle("温馨提示");
        alertWidget.setContent("课程已结束!");
        alertWidget.setOKListener("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertWidget.show();
    }

    @Override
    public void onKickOutEvent() {
        Util.log("==========kickOutEvent=============");
        // Playback stops and the chat room is left, but the screen stays open with the stream
        // stopped.
        if (mTxlpPlayer != null) {
            mTxlpPlayer.setPlayListener(null);
            mTxlpPlayer.stopPlay(true);
        }
        if (publicClassLiveHelper != null)
            publicClassLiveHelper.quitChatRoom();
    }

    @Override
    public void onLoginSuccess(Object object) {
        if (publicClassLiveHelper != null) {
            publicClassLiveHelper.joinChatRoom();
        }
    }

    @Override
    public void onLoginError(String module, int code, String errorInfo) {
        ToastUtil.show(getString(R.string.error_join_room_failed));
        playFailedOnNetError();
    }

    /**
     * The stream and the heartbeat start only after the room join, so the heartbeat never runs for
     * a room this screen has not joined.
     */
    @Override
    public void onJoinRoomSuccess() {
        startPlay();
        initHeartBeater();
    }

    /**
     * A failed join shows the retry view; tapping it goes through login and join again.
     */
    @Override
    public void onJoinRoomError(int errorCode, String errorInfo) {
        ToastUtil.show(getString(R.string.error_join_room_failed));
        playFailedOnNetError();
    }

    private InputTextMsgDialog inputMsgDialog;

    /**
     * The input dialog is built once and reused, stretched to the display width, and given the
     * helper so that it can send messages.
     */
    private void showMsgDialog() {
        if (inputMsgDialog == null) {
            inputMsgDialog = new InputTextMsgDialog(this, R.style.inputdialog, publicClassLiveHelper);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = inputMsgDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            inputMsgDialog.getWindow().setAttributes(lp);
            inputMsgDialog.setCancelable(true);
        }
        inputMsgDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input dialog; only a second press asks whether to leave.
        if (inputMsgDialog != null && inputMsgDialog.isShowing())
            inputMsgDialog.dismiss();
        else {
            showQuitRoomByAlert();
        }
    }

    private AlertWidget alertWidgetQuitRoom;

    /**
     * The quit dialog is built on first use and reused; its OK button closes the screen.
     */
    private void showQuitRoomByAlert() {
        if (alertWidgetQuitRoom == null) {
            alertWidgetQuitRoom = new AlertWidget(this);
            alertWidgetQuitRoom.setTitle("退出");
            alertWidgetQuitRoom.setContent("确认退出直播间？");
            alertWidgetQuitRoom.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        alertWidgetQuitRoom.show();
    }

    /**
     * Full screen hides the chat panel and the top bar and swaps which of the two toggle buttons
     * is visible.
     */
    private void isShowFullScreen(boolean isFull) {
        if (isFull) {
            rltChatContent.setVisibility(View.GONE);
            lltTopCtrl.setVisibility(View.GONE);
            imgExitFullScreen.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.GONE);
        } else {
            rltChatContent.setVisibility(View.VISIBLE);
            lltTopCtrl.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgExitFullScreen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
            mHeartBeatTimer = null;
        }
        // The player is stopped here only when isPlaying() is true; the failure paths have already
        // stopped it.
        if (mTxlpPlayer != null && mTxlpPlayer.isPlaying()) {
            mTxlpPlayer.setPlayListener(null);
            mTxlpPlayer.stopPlay(true);
        }
        if (txCloudVideoView != null)
            txCloudVideoView.onDestroy();
        if (publicClassLiveHelper != null)
            publicClassLiveHelper.onDestroy();
    }
}
