/*
 * Joins a live video room described by a RoomInfo extra, shows its video streams in an AVRootView
 * and keeps a colored chat log beside them. initData reads the room, creates a LiveHelper with
 * this screen as its view, and starts with a permission check; the helper then reports back
 * through the LiveViewP callbacks (join result, messages, member joins, network changes, heartbeat
 * errors). A successful join enables chat and announces the user. Failures swap the video for a
 * retry view, and a retry tap, a resume on Wi-Fi or regained Wi-Fi rejoins. The flags
 * isRoomJoined, initDone and isBackground and the heartbeat timer are shared by these paths, and
 * finishLive tears the session down.
 */
package com.renvolio.vt.skzg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.RoomInfo;
import com.renvolio.vt.skzg.event.KickOutEvent;
import com.renvolio.vt.skzg.presenters.LiveHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.LiveViewP;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.AlertWidget;
import com.renvolio.vt.skzg.view.InputTextMsgDialog;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.livesdk.ILVLiveManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveActivity extends BaseActivity implements View.OnClickListener, LiveViewP {

    private TextView txtTitleLive;
    private TextView txtComment;
    /**
     * Chat panel, sized in initData to 45% of the screen in each direction and hidden in
     * full-screen mode.
     */
    private View rltChatContent;
    private ScrollView scrollViewMsg;
    private AVRootView avRootView;
    private ProgressBar progressBar;
    /**
     * Retry view; its visibility doubles as the failed-playback state: playFailedOnNetError shows
     * it, reConnectLive hides it, and isCanRePlayOnResume reads it.
     */
    private View rltRetry;
    private View lltTopCtrl;

    private ImageButton imgBack;
    private ImageButton imgFullScreen;
    private ImageButton imgExitFullScreen;
    private ImageButton imgTurnCamera;

    private Button btnChat;

    /**
     * All three alerts are built on first use and reused afterwards, so their listeners are
     * attached once.
     */
    private AlertWidget alertWidgetQuitRoom;
    private AlertWidget alertWidgetPermission;
    private AlertWidget alertWidgetUpMemberInvite;
    private InputTextMsgDialog inputMsgDialog;

    /**
     * Stays null if initData finishes early for lack of a RoomInfo, which is why several callbacks
     * check it before use.
     */
    private LiveHelper liveHelper;
    private HeartBeatTask mHeartBeatTask;
    /**
     * Null whenever no heartbeat runs; initHeartBeater sets it, and playFailedOnNetError,
     * finishLive and onDestroy cancel it and clear it again.
     */
    private Timer mHeartBeatTimer;

    /**
     * Set only by onPause after a join, cleared by onResume; onNetworkChanged uses it to skip
     * reconnecting while the screen is not in front.
     */
    private boolean      isBackground;
    /**
     * Set only by onJoinRoomSuccess and never reset here, so onPause pauses the SDK only once some
     * join has succeeded.
     */
    private boolean      initDone;   //初始化完毕
    /**
     * Cleared by closeLiveCMD, so the leave command and reports go out at most once per successful
     * join.
     */
    private boolean      isRoomJoined;   //已进房间, 退出指令未发


    /**
     * 直播参数
     */
    private int roomId;
    /**
     * Room name and host id from the RoomInfo; the title goes to the header and the host id goes
     * to LiveHelper.
     */
    private String title;
    private String hostId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected void initViews() {
        Util.log("=============onBindChildViews===============");
        rltRetry = findViewById(R.id.rltRetry);
        lltTopCtrl = findViewById(R.id.lltTopCtrl);
        rltChatContent = findViewById(R.id.rltChatContent);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        avRootView = (AVRootView) findViewById(R.id.avRootView);

        imgBack = (ImageButton) findViewById(R.id.imgBack);
        txtTitleLive = (TextView) findViewById(R.id.txtTitleLive);

        txtComment = (TextView) findViewById(R.id.txtComment);
        scrollViewMsg = (ScrollView) findViewById(R.id.scrollViewMsg);

        btnChat = (Button) findViewById(R.id.btnChat);
        imgFullScreen = (ImageButton) findViewById(R.id.imgFullScreen);
        imgExitFullScreen = (ImageButton) findViewById(R.id.imgExitFullScreen);
        imgTurnCamera = (ImageButton) findViewById(R.id.imgTurnCamera);

    }

    @Override
    protected void setListeners() {
        imgBack.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        rltRetry.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        imgExitFullScreen.setOnClickListener(this);
        imgTurnCamera.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // ArithUtil.mul gives the product, then the cast truncates: a 1080x1920 screen gives a
        // chat panel of 486x864 pixels.
        rltChatContent.getLayoutParams().width = (int) ArithUtil.mul(Util.getScreenWidth(), 0.45);
        rltChatContent.getLayoutParams().height = (int) ArithUtil.mul(Util.getScreenHeight(), 0.45);

        // The extra is keyed by RoomInfo's simple class name; without it the screen closes before
        // EventBus registration, helper creation or video setup happen.
        RoomInfo roomInfo = (RoomInfo) getIntent().getSerializableExtra(RoomInfo.class.getSimpleName());
        if (roomInfo == null) {
            finish();
            return;
        }

        //直播界面
        hostId = roomInfo.getHostId();
        title = roomInfo.getRoomName();
        roomId = roomInfo.getRoomId();

        closeProgressBar();
        TextViewWriterUtil.writeValue(txtTitleLive, title);

        // Registration lets onKickOutEvent receive KickOutEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        //防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Util.log("==========onChildViewCreated==========");
        // The helper receives this screen twice, as context and as the LiveViewP whose callbacks
        // it drives.
        liveHelper = new LiveHelper(this, this, hostId, roomId);
        // The root view is handed to both SDK managers before initVideoView configures the child
        // views it holds.
        ILiveRoomManager.getInstance().initAvRootView(avRootView);
        ILVLiveManager.getInstance().setAvVideoView(avRootView);
        initVideoView();

        // Starts the flow; permission results come back through onRequestPermissionsResult or
        // onActivityResult, and a refusal through showOpenPermission.
        liveHelper.checkPermissions();



    }

    /**
     * 视频窗口初始化
     */
    private void initVideoView() {
        avRootView.setAutoOrientation(true);
        avRootView.setGravity(2);
        avRootView.setSubWidth(getResources().getDimensionPixelSize(R.dimen.small_area_width));
        avRootView.setSubHeight(getResources().getDimensionPixelSize(R.dimen.small_area_height));

        // View 0 is the main stream: full screen size, scaled to fit whether or not the video's
        // orientation matches the screen.
        avRootView.getViewByIndex(0).setPosWidth(Util.getScreenWidth());
        avRootView.getViewByIndex(0).setPosHeight(Util.getScreenHeight());
        avRootView.getViewByIndex(0).setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        avRootView.getViewByIndex(0).setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
        avRootView.getViewByIndex(0).setRotate(true);
        // Views 1 to 9 are small draggable windows on the right edge: left = screen width − small
        // width − 10dp, e.g. 1080 − 300 − 30 = 750 pixels.
        for (int i = 1; i < 10; i++) {
            // The loop index is copied to a final local so each gesture listener keeps its own
            // view number.
            final int index = i;
            AVVideoView view = avRootView.getViewByIndex(index);
            view.setDragable(true);//允许拖动
            view.setPosLeft(Util.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.small_area_width) - Util.dip2px(10));
            view.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A single tap swaps this small view into slot 0, so its stream becomes the
                    // main one.
                    avRootView.swapVideoView(0, index);//设置点击交换
                    return super.onSingleTapConfirmed(e);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.log("切换了屏幕:" + newConfig);
    }
    /**
     * 初始化心跳
     */
    public void initHeartBeater() {
        // The timer is a daemon, so it does not keep the process alive. The first beat comes after
        // 100 ms, then one every 5 s. A timer already running is cancelled first, so one beats.
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
        }
        mHeartBeatTimer = new Timer(true);
        mHeartBeatTask = new HeartBeatTask();
        mHeartBeatTimer.schedule(mHeartBeatTask, 100, 5000);
    }


    /**
     *  显示输入对话框
     */
    private void showMsgDialog() {
        // Built once with the full display width and given liveHelper; later calls only show it
        // again.
        if (null == inputMsgDialog) {
            inputMsgDialog = new InputTextMsgDialog(this, R.style.inputdialog, liveHelper);
            Display display = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = inputMsgDialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            inputMsgDialog.getWindow().setAttributes(lp);
            inputMsgDialog.setCancelable(true);
        }
        inputMsgDialog.show();
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only once the helper exists, since initData may have closed the screen before
        // creating it.
        if (liveHelper != null) {
            liveHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (liveHelper != null) {
            liveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onJoinRoomSuccess(Object obj) {
        // initDone and isRoomJoined are both set here, which enables the SDK pause in onPause and
        // the leave commands in closeLiveCMD.
        initDone = true;
        isRoomJoined = true;
        progressBar.setVisibility(View.GONE);
        btnChat.setEnabled(true);
        //给聊天室发消息
        liveHelper.sendGroupCmd(1, MyApp.getInstance().getUserInfo().getNickname());

        liveHelper.enterRoomReport();
    }

    @Override
    public void onJoinRoomError(String module, int code, String errorInfo) {
        // The branches are checked in order. IMSDK 10010 leaves with the room-not-found message,
        // and IMSDK 6200 shows the retry view. AVSDK 10005 leaves with the join-failed message,
        // and AVSDK 1003 is handled as a success. If the IM login is gone, the join is retried;
        // any other error shows its text and the retry view.
        if ("IMSDK".equalsIgnoreCase(module) && code == 10010) {
            finishLive(true);
            ToastUtil.show(getString(R.string.error_room_not_exist));
        } else if ("IMSDK".equalsIgnoreCase(module) && code == 6200) {
            ToastUtil.show(errorInfo);
            playFailedOnNetError();
        } else if ("AVSDK".equalsIgnoreCase(module) && code == 10005) {//加入房间失败
            finishLive(true);
            ToastUtil.show(getString(R.string.error_join_room_failed));
        } else if ("AVSDK".equalsIgnoreCase(module) && code == 1003) {
            // Passes null because onJoinRoomSuccess ignores its argument.
            onJoinRoomSuccess(null);
        } else if (!MyApp.getInstance().isIMLogin()) {//IM未登录，重新开始登陆
            liveHelper.joinRoom();
        } else {
            ToastUtil.show(errorInfo);
            playFailedOnNetError();
        }
    }

    @Override
    public void onRoomDisconnect(int code, String msg) {
        // Every disconnect, whatever the code, falls back to the retry view.
        playFailedOnNetError();
    }

    @Override
    public void onQuitRoomSuccess(Object obj) {
    }

    @Override
    public void onQuitRoomError(String module, int code, String errorInfo) {
    }

    @Override
    public void showUpMemberInviteDialog() {
        //讲师邀请上麦
        if (alertWidgetUpMemberInvite == null) {
            alertWidgetUpMemberInvite = new AlertWidget(this);
            alertWidgetUpMemberInvite.setTitle("温馨提示");
            alertWidgetUpMemberInvite.setContent("讲师邀请您上麦");
            alertWidgetUpMemberInvite.setOKListener("连麦", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveHelper.sendC2CCmd(2051, "");
                    liveHelper.upMemberVideo();
                }
            });
            alertWidgetUpMemberInvite.setCancelListener("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveHelper.sendC2CCmd(2052, "");
                }
            });
        }
        if (!alertWidgetUpMemberInvite.isDialogShow()) {
            alertWidgetUpMemberInvite.show();
        }
    }

    @Override
    public void showNewTxtMsg(String fromUsername, String msgContent) {
        // The text is colored by sender: the literal "我" is yellow, the system-message name is red
        // and anyone else is orange. Each entry is "name：content" followed by a newline, then the
        // log scrolls down.
        if ("我".equals(fromUsername)) {
            txtComment.append(addForeColorSpan(fromUsername + "：" + msgContent, Color.YELLOW));
        } else if (MyApp.getInstance().getString(R.string.txt_system_msg).equals(fromUsername)) {
            txtComment.append(addForeColorSpan(fromUsername + "：" + msgContent, Color.RED));
        } else {
            txtComment.append(addForeColorSpan(fromUsername + "：" + msgContent, getResources().getColor(R.color.colorOrange)));
        }
        txtComment.append("\n");
        moveToBottom();
    }

    private SpannableString addForeColorSpan(String words, @ColorInt int color) {
        SpannableString ss = new SpannableString(words);
        // The span covers the whole string and is exclusive at both ends, so text appended later
        // does not take on this color.
        ss.setSpan(new ForegroundColorSpan(color), 0, words.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public void onMemberJoin(String identity, String userName) {
        String oldText = txtComment.getText().toString();
        if (ValidatorUtil.isValidString(oldText)) {
            // Appended, so the colored spans of showNewTxtMsg stay. The newline is added only when
            // earlier text exists, so the first line has no blank line before it.
            txtComment.append("\n" + userName + "|" + identity + "进入房间！");
        } else {
            // The first entry replaces the empty text, e.g. "Ann|u42进入房间！".
            txtComment.setText(userName + "|" + identity + "进入房间！");
        }
        moveToBottom();
    }

    private void moveToBottom() {
        // Posted so the scroll runs after the appended text has been laid out; scrolling at once
        // could stop short of the new last line.
        scrollViewMsg.post(new Runnable() {
            @Override
            public void run() {
                scrollViewMsg.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onNetworkChanged(boolean isWifiConnected, boolean isDataConnected) {
        // Losing Wi-Fi shows the retry view only when isUnWifiUse is false. Regaining it
        // reconnects only while the screen is in the foreground.
        if (!isWifiConnected) {
            if (!MyApp.getInstance().isUnWifiUse()) {
                playFailedOnNetError();
            }
        } else if (!isBackground){
            reConnectLive();
        }
    }

    @Override
    public void showOpenPermission(String errorMsg) {
        // The dialog cannot be dismissed by tapping outside: the user either opens the app
        // settings through the helper or closes the screen. Only the message is refreshed on later
        // calls.
        if (alertWidgetPermission == null) {
            alertWidgetPermission = new AlertWidget(this);
            alertWidgetPermission.setCancelable(false);
            alertWidgetPermission.setTitle(getString(R.string.txt_hint_permissions_need));
            alertWidgetPermission.setOKListener(getString(R.string.txt_to_open), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (liveHelper != null) {
                        liveHelper.toAppSetting();
                    }
                }
            });

            alertWidgetPermission.setCancelListener(getString(R.string.txt_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LiveActivity.this.finishLive(true);
                }
            });
        }
        alertWidgetPermission.setContent(errorMsg);
        alertWidgetPermission.show();
    }

    @Override
    public void onUpVideo() {
        imgTurnCamera.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownVideo() {
        imgTurnCamera.setVisibility(View.GONE);
    }

    @Override
    public void onHeartBeatError(int code, String desc) {
        // finishLive(false) tears the session down but leaves the screen open, so this alert can
        // show; only its button finishes the activity.
        finishLive(false);
        // Building the dialog is guarded so a failure to show it is logged instead of thrown.
        try {
            AlertWidget alertDialog = new AlertWidget(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.txt_alert_title));
            alertDialog.setOKListener("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LiveActivity.this.finish();
                }
            });
            alertDialog.setContent(desc);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放失败处理
     */
    private void playFailedOnNetError() {
        // Hides video and chat, clears the chat log and stops the heartbeat; the now visible retry
        // view marks the failed state for onResume and the retry tap.
        progressBar.setVisibility(View.GONE);
        rltRetry.setVisibility(View.VISIBLE);
        btnChat.setVisibility(View.GONE);
        avRootView.setVisibility(View.GONE);
        txtComment.setVisibility(View.GONE);
        txtComment.setText("");

        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel();
            mHeartBeatTimer = null;
        }
    }

    /**
     * 重连
     */
    private void reConnectLive() {
        // Only with a usable connection: the failed-state views are swapped back and the chat
        // button is shown but disabled until onJoinRoomSuccess enables it again.
        if (Util.isValidateConnect()) {
            progressBar.setVisibility(View.VISIBLE);
            rltRetry.setVisibility(View.GONE);

            btnChat.setEnabled(false);
            btnChat.setVisibility(View.VISIBLE);
            avRootView.setVisibility(View.VISIBLE);
            txtComment.setVisibility(View.VISIBLE);

            if (liveHelper != null) {
                liveHelper.joinRoom();
            }

        } else {
            ToastUtil.show(getString(R.string.error_check_net_connect));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                showQuitRoomByAlert();
                break;
            case R.id.imgTurnCamera:
                if (liveHelper != null) {
                    liveHelper.switchCamera();
                }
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
        }
    }

    private void showQuitRoomByAlert() {
        if (alertWidgetQuitRoom == null) {
            alertWidgetQuitRoom = new AlertWidget(this);
            alertWidgetQuitRoom.setTitle("退出");
            alertWidgetQuitRoom.setContent("确认退出直播间？");
            // Only confirming ends the session and closes the screen; cancel just dismisses.
            alertWidgetQuitRoom.setOKListenerWithCancelDefault(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishLive(true);
                }
            });
        }
        alertWidgetQuitRoom.show();
    }

    private void isShowFullScreen(boolean isShow){
        // Full-screen mode hides the chat panel and the top bar; the enter and exit buttons swap
        // so only one of them is visible.
        if(isShow){
            rltChatContent.setVisibility(View.GONE);
            lltTopCtrl.setVisibility(View.GONE);
            imgExitFullScreen.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.GONE);
        }else{
            rltChatContent.setVisibility(View.VISIBLE);
            lltTopCtrl.setVisibility(View.VISIBLE);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgExitFullScreen.setVisibility(View.GONE);
        }

    }

    private boolean isCanPlayOnResume() {
        // This method is not called.
        return rltRetry != null && rltRetry.getVisibility() == View.GONE;
    }

    private boolean isCanRePlayOnResume() {
        // True only after a failure (retry view visible) with Wi-Fi up, so returning to the screen
        // rejoins automatically; false before initViews has set rltRetry.
        return rltRetry != null && rltRetry.getVisibility() == View.VISIBLE && Util.isWifiConnected();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void closeProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        Util.log("===========onResume==========");
        // Cleared before anything else, so network callbacks may reconnect again; the SDK resumes
        // every time, while onPause pauses it only after a join.
        isBackground = false;
        super.onResume();
        ILiveRoomManager.getInstance().onResume();
        if (isCanRePlayOnResume()) {
            reConnectLive();
        }
    }

    @Override
    protected void onPause() {
        Util.log("===========onPause==========");
        super.onPause();
        // Before the first successful join, pausing leaves both isBackground and the SDK
        // untouched.
        if(initDone) {
            isBackground = true;
            ILiveRoomManager.getInstance().onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input dialog; otherwise it asks before leaving the room.
        if (inputMsgDialog != null && inputMsgDialog.isShowing()) {
            inputMsgDialog.dismiss();
        } else {
            showQuitRoomByAlert();
        }
    }

    /**
     * Has no thread mode, so EventBus runs it on the posting thread. It pauses the SDK and tears
     * the session down but keeps the screen open.
     */
    @Subscribe
    public void onKickOutEvent(KickOutEvent event) {
        ILiveRoomManager.getInstance().onPause();
        finishLive(false);
    }

    private void closeLiveCMD(){
        // The flag is cleared before the calls, so a second finishLive sends nothing; without a
        // join nothing is sent.
        if (liveHelper != null && isRoomJoined) {
            isRoomJoined = false;
            liveHelper.sendGroupCmd(2,MyApp.getInstance().getUserInfo().getNickname());
            liveHelper.quitRoom();
            liveHelper.exitRoomReport();
        }
    }


    /**
     * 直播页退出事件处理
     *
     * @param isQuitRoom 是否是退出直播
     */
    public void finishLive(boolean isQuitRoom) {
        // Pending requests carrying this screen's tag are cancelled so their callbacks do not
        // reach a closing view; the exit report sent after it under the same tag goes out.
        cancelByTag(getRequestTag());

        // finishLive can run more than once, for example from a heartbeat error and then the quit
        // alert. The quit commands go only once per joined room.
        closeLiveCMD();

        // The timer and video views are cleaned up inside a try, so an exception here is logged
        // and the finish() below still runs.
        try {
            if (mHeartBeatTimer != null) {
                mHeartBeatTimer.cancel();
                mHeartBeatTimer = null;
            }
            avRootView.clearUserView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false is used by the heartbeat-error and kick-out paths, which leave the screen open
        // after teardown.
        if (isQuitRoom) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper, the SDK room manager, the EventBus registration and any remaining
        // timer. An exception in one step is logged and skips the steps after it.
        try {
            if (liveHelper != null) {
                liveHelper.onDestroy();
            }
            ILiveRoomManager.getInstance().onDestory();
            EventBus.getDefault().unregister(this);
            if (mHeartBeatTimer != null) {
                mHeartBeatTimer.cancel();
                mHeartBeatTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 心跳任务
     */
    private class HeartBeatTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer's background thread every 5 s until the timer is cancelled.
            liveHelper.heartBeater();
        }
    }

}
