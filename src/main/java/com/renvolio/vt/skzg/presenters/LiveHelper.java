/*
 * Drives one participant's session in a live room: it joins, switches or leaves the room through
 * the live SDK, reports entry, heartbeat and exit to a web service, sends and receives group and
 * one-to-one text and command messages, and toggles camera and mic. The activity creates it with a
 * host id and a numeric room id. The constructor registers it on EventBus, and onDestroy must be
 * called to unregister it and drop the activity and view references. Joining starts from the
 * permission flow: checkPermissions requests the device permissions, and the callback methods call
 * joinRoom once they pass; joinRoom in turn defers to onIMLoginEvent while IM login is pending.
 * Incoming messages arrive as EventBus events and are filtered by chatRoomId before any reach
 * LiveViewP.
 */
package com.renvolio.vt.skzg.presenters;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.LiveActivity;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.qcloud.MessageEvent;
import com.renvolio.vt.skzg.event.IMLoginEvent;
import com.renvolio.vt.skzg.event.NetworkChangedEvent;
import com.renvolio.vt.skzg.presenters.permission.PermissionHelper;
import com.renvolio.vt.skzg.presenters.permission.callback.OnPermissionCallback;
import com.renvolio.vt.skzg.presenters.viewinterface.LiveViewP;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
import com.tencent.livesdk.ILVText;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Overrides ChatHelper's sendGroupMsg and acts as its own permission callback, so PermissionHelper
 * reports results straight into the join flow below.
 */
public class LiveHelper extends ChatHelper implements OnPermissionCallback{
    /**
     * Used as the room owner in room options, as the target of every C2C command, and as the
     * sender id that ends the session when a leave command comes from it.
     */
    private String hostId;
    /**
     * Numeric room id for the SDK and the web reports; its decimal string form is cached in
     * chatRoomId for message filtering.
     */
    private int roomId;
    private LiveViewP liveViewP;
    private LiveActivity liveActivity;
    /**
     * Local device state that starts false, matching autoMic(false) and autoCamera(false); it
     * changes only through the toggles and successful role changes and is never read back from the
     * SDK.
     */
    private boolean bMicOn;
    private boolean bCameraOn;
    /**
     * Decimal string of roomId, e.g. roomId 1024 gives "1024"; incoming group texts and group
     * commands are kept only when their destination id equals it.
     */
    private String chatRoomId = "";
    private PermissionHelper permissionHelper;
    /**
     * Matched by index with permissionMessages. onPermissionGranted treats the last entry as the
     * sign that the whole set went through, so the order matters.
     */
    final String[] permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.WAKE_LOCK,Manifest.permission.MODIFY_AUDIO_SETTINGS};
    /**
     * Message resource for permissions[i] at the same index i; a permission with no entry here is
     * left out of the declined-permission text.
     */
    final int[] permissionMessages = new int[] {R.string.open_camera_permit, R.string.open_mic_permit,R.string.open_wake_lock_permit,R.string.open_modify_audio_settings_permit};

    /**
     * Registers on EventBus at once, so message, login and network events start arriving before
     * any room is joined; onDestroy is the matching unregister.
     */
    public LiveHelper(LiveActivity liveActivity, LiveViewP liveViewP, String hostId, int roomId) {
        this.liveViewP = liveViewP;
        this.liveActivity = liveActivity;
        this.hostId  = hostId;
        this.roomId = roomId;
        chatRoomId = String.valueOf(roomId);
        EventBus.getDefault().register(this);
        permissionHelper= PermissionHelper.getInstance(liveActivity,this);
    }

    /**
     * Completes the deferred branch of joinRoom: once IM login is reported, the join runs again
     * from the top, including the network check.
     */
    @Subscribe
    public void onIMLoginEvent(IMLoginEvent event) {
        joinRoom();
    }
    /**
     * Only checks that onDestroy has not yet cleared liveActivity; it does not inspect the
     * activity's lifecycle state.
     */
    private boolean judgeActivityAlive() {
        return liveActivity != null;
    }

    /**
     * Has three outcomes. With no connection, the view gets a disconnect with code 0 and a null
     * message. Without IM login, auto login starts and the method returns, relying on
     * onIMLoginEvent to call back in. Otherwise the SDK room is joined.
     */
    public void joinRoom() {
        if (judgeActivityAlive()) {

            if (!Util.isValidateConnect()) {
                ToastUtil.show(liveActivity.getString(R.string.error_check_net_connect));
                if (liveViewP != null) {
                    liveViewP.onRoomDisconnect(0, null);
                }
            } else if (!MyApp.getInstance().isIMLogin()) {
                liveActivity.showProgressBar();
                MyApp.getInstance().autoLoginIM();
            } else {
                Util.log("===============开始进入房间===============");
                // Camera and mic stay off on join. The videoMode, controlRole, authBits and
                // videoRecvMode values go to the SDK unchanged. switchRoom builds the same option,
                // so the two must be edited together.
                ILVLiveRoomOption option = new ILVLiveRoomOption(hostId)
                        .autoCamera(false)
                        .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                            @Override
                            public void onRoomDisconnect(int errCode, String errMsg) {
                                if (liveViewP != null) {
                                    liveViewP.onRoomDisconnect(errCode, errMsg);
                                }
                                Util.log("与房间失去连接：" + errMsg);
                            }
                        })
                        .exceptionListener(new ILiveRoomOption.onExceptionListener() {
                            @Override
                            public void onException(int errCode, int subCode, String errMsg) {
                                Util.log("onException:" + errCode + "|" + errMsg + "|" + subCode);
                            }
                        })
                        .videoMode(2)
                        .controlRole("Guest")
                        .authBits(170L)
                        .videoRecvMode(1)
                        .autoMic(false);// 此处设置是否自动打开Mic
                //加入ILiveSDK房间
                checkEnterReturn(ILVLiveManager.getInstance().joinRoom(roomId, option, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (liveViewP != null) {
                            liveViewP.onJoinRoomSuccess(data);
                        }
                        Util.log("房间进入成功：" + data);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (liveViewP != null) {
                            liveViewP.onJoinRoomError(module, errCode, errMsg);
                        }
                        Util.log("房间进入失败:" + module + "|" + errCode + "|" + errMsg);
                    }
                }));
            }
        }
    }


    /**
     * Uses the same option and callbacks as joinRoom but calls the SDK's switchRoom, and skips the
     * network and IM login checks.
     */
    public void switchRoom() {
        ILVLiveRoomOption option = new ILVLiveRoomOption(hostId)
                .autoCamera(false)
                .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                    @Override
                    public void onRoomDisconnect(int errCode, String errMsg) {
                        if (liveViewP != null) {
                            liveViewP.onRoomDisconnect(errCode, errMsg);
                        }
                        Util.log("与房间失去连接：" + errMsg);
                    }
                })
                .exceptionListener(new ILiveRoomOption.onExceptionListener() {
                    @Override
                    public void onException(int errCode, int subCode, String errMsg) {
                        Util.log("onException:" + errCode + "|" + errMsg + "|" + subCode);
                    }
                })
                .videoMode(2)
                .controlRole("Guest")
                .authBits(170L)
                .videoRecvMode(1)
                .autoMic(false);// 此处设置是否自动打开Mic
        //切换ILiveSDK房间
        checkEnterReturn(ILVLiveManager.getInstance().switchRoom(roomId, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (liveViewP != null) {
                    liveViewP.onJoinRoomSuccess(data);
                }
                Util.log("房间进入成功：" + data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (liveViewP != null) {
                    liveViewP.onJoinRoomError(module, errCode, errMsg);
                }
                Util.log("房间进入失败:" + module + "|" + errCode + "|" + errMsg);
            }
        }));
    }

    /**
     * Handles only the immediate return code: 0 is ignored, any other code is logged, and 8010
     * alone closes the live activity through finishLive(true).
     */
    private void checkEnterReturn(int resultCode) {
        Util.log("================开始处理进入房间回调结果===============" + resultCode);
        if (resultCode != 0) {
            Util.log("房间进入失败错误码:" + resultCode);
            if (8010 == resultCode) {
                if (liveActivity != null) {
                    liveActivity.finishLive(true);
                }
            }
        }
    }
    /**
     * 退出房间
     */
    public void quitRoom() {
        // Leaves through ILiveRoomManager rather than ILVLiveManager; the view learns the outcome
        // only through onQuitRoomSuccess or onQuitRoomError.
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Util.log("退出房间成功："+data);
                if (liveViewP != null) {
                    liveViewP.onQuitRoomSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Util.log("退出房间失败:"+module+"|"+errCode+"|"+errMsg);
                if (liveViewP != null) {
                    liveViewP.onQuitRoomError(module, errCode, errMsg);
                }
            }
        });
    }

    /**
     * The outcome is only logged; the view is not told whether the link succeeded.
     */
    public void linkRoom(String linkCode) {
        ILVLiveManager.getInstance().linkRoom(roomId, hostId, linkCode, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Util.log("linkRoom success!!");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Util.log("linkRoom failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * 发送群消息命令
     *
     * @param cmd   控制类型
     * @param param 控制参数
     */
    public int sendGroupCmd(int cmd, String param) {
        // No destination id is set here, unlike in sendC2CCmd.
        ILVCustomCmd customCmd = new ILVCustomCmd();
        customCmd.setCmd(cmd);
        customCmd.setParam(param);
        customCmd.setType(ILVText.ILVTextType.eGroupMsg);
        return sendCmd(customCmd);
    }

    /**
     * 发送C2C消息命令
     *
     * @param cmd   控制类型
     * @param param 控制参数
     */
    public int sendC2CCmd(int cmd, String param) {
        ILVCustomCmd customCmd = new ILVCustomCmd();
        // Every C2C command goes to the host; no parameter allows another recipient.
        customCmd.setDestId(hostId);
        customCmd.setCmd(cmd);
        customCmd.setParam(param);
        customCmd.setType(ILVText.ILVTextType.eC2CMsg);
        return sendCmd(customCmd);
    }

    /**
     * Returns the SDK's immediate result code to the caller; the later success or failure is only
     * logged, and cmd is captured so the log shows what was sent.
     */
    private int sendCmd(final ILVCustomCmd cmd) {
        return ILVLiveManager.getInstance().sendCustomCmd(cmd, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Util.log("sendCmd->success:" + cmd.getCmd() + "|" + cmd.getParam());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Util.log("sendCmd->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        // Flips between camera ids 0 and 1; any current id other than 0 switches to 0.
        if (ILiveRoomManager.getInstance().getCurCameraId() == 0) {
            ILiveRoomManager.getInstance().switchCamera(1);
        } else {
            ILiveRoomManager.getInstance().switchCamera(0);
        }
    }

    /**
     * 切换成小班视频模式
     */
    public void upMemberVideo() {
        // Being outside the room is only logged; the role change request is still sent.
        if (!ILiveRoomManager.getInstance().isEnterRoom()) {
            Util.log("upMemberVideo->with not in room");
        }
        // On success, the user's stored live role becomes 2, both device flags become true, and
        // the view is told through onUpVideo. A failure is only logged and leaves the flags as
        // they were.
        ILVLiveManager.getInstance().upToVideoMember("LiveGuest", true, true, new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                Util.log("upToVideoMember->success");
                MyApp.getInstance().getUserInfo().setRoleLive(2);
                bMicOn = true;
                bCameraOn = true;
                if (liveViewP != null) {
                    liveViewP.onUpVideo();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Util.log("upToVideoMember->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * 切换为普通成员模式
     */
    public void downMemberVideo() {
        if (!ILiveRoomManager.getInstance().isEnterRoom()) {
            Util.log("downMemberVideo->with not in room");
        }
        // On success, the stored live role resets to 0 and both device flags to false before
        // onDownVideo. A failure is only logged.
        ILVLiveManager.getInstance().downToNorMember("Guest", new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                MyApp.getInstance().getUserInfo().setRoleLive(0);
                bMicOn = false;
                bCameraOn = false;
                Util.log("downMemberVideo->onSuccess");
                if (liveViewP != null) {
                    liveViewP.onDownVideo();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Util.log("downMemberVideo->failed:" + module + "|" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * 发送房间心跳
     */
    public void heartBeater() {
        // Sends role 0 and the room id. Network errors and success are ignored, so only service
        // errors can reach the view.
        if (judgeActivityAlive()) {
            Map<String, String> mapRequest = new HashMap<>();
            mapRequest.put("role", "0");
            mapRequest.put("room_id", String.valueOf(roomId));
            HttpRequest.request("http://www.app.example/acl/qcloud/live/room/heartbeat", mapRequest, liveActivity.getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {

                }

                @Override
                public void onWebServiceError(String url, int code, String errMsg) {
                    String msg = "";
                    // Codes 1, 2 and 3 get a fixed text each, e.g. code 2 gives the missing-room
                    // text; any other code leaves msg empty, and the isValidString check below
                    // then keeps it from the view.
                    switch (code) {
                        case 1:
                            msg = "权限错误";
                            break;
                        case 2:
                            msg = "房间不存在";
                            break;
                        case 3:
                            msg = "课程已结束";
                            break;
                    }
                    if (ValidatorUtil.isValidString(msg)) {
                        if (liveViewP != null) {
                            liveViewP.onHeartBeatError(code, msg);
                        }
                    }
                }

                @Override
                public void onSuccess(String url, String data) {

                }
            });
        }
    }


    /**
     * 上报用户进入房间，失败时重试
     */
    public void enterRoomReport() {
        // Posts the entry report; the activity's heartbeat starts only after the server accepts
        // it.
        if (judgeActivityAlive()) {
            Map<String, String> mapRequest = new HashMap<>();
            mapRequest.put("role", "0");
            mapRequest.put("room_id", String.valueOf(roomId));
            HttpRequest.request("http://www.app.example/acl/qcloud/live/room/entry", mapRequest, liveActivity.getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    // Each failure re-sends at once, with no count or delay. The loop ends on
                    // success, or when onDestroy clears liveActivity and judgeActivityAlive turns
                    // false.
                    enterRoomReport();
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    enterRoomReport();
                }

                @Override
                public void onSuccess(String url, String data) {
                    // The heartbeat is started here, so it never runs before a successful entry
                    // report.
                    if (liveActivity != null) {
                        liveActivity.initHeartBeater();
                    }
                }
            });
        }
    }

    /**
     * 上报用户退出房间
     */
    public void exitRoomReport(){
        // Every outcome is ignored. Nothing is sent once onDestroy has cleared liveActivity, so
        // this must run before onDestroy.
        if(judgeActivityAlive()){
            Map<String,String> mapRequest=new HashMap<>();
            mapRequest.put("role","0");
            mapRequest.put("room_id",String.valueOf(roomId));
            HttpRequest.request("http://www.app.example/acl/qcloud/live/room/exit", mapRequest, liveActivity.getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onSuccess(String url, String data) {

                }

                @Override
                public void onNetError(String url, int code) {

                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                }
            });
        }
    }

    /**
     * Shared exit path for the host-leave command; it passes true to finishLive, as
     * checkEnterReturn does.
     */
    public void startExitRoom() {
        if (liveActivity != null) {
            liveActivity.finishLive(true);
        }
    }

    /**
     * 角色设置
     *
     * @param role 角色名
     */
    public void changeRole(String role) {
        // Unlike the other room actions, both outcomes go to the user as toasts rather than to the
        // view.
        ILiveRoomManager.getInstance().changeRole(role, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ToastUtil.show("切换成功:" + data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.show("切换失败:" + module + "|" + "errCode" + errCode + "|" + errMsg);
            }
        });
    }

    /**
     * 发送C2C聊天消息
     *
     * @param user 对方id
     * @param text 需要发送的文本
     */
    public void sendMsgToUser(final String user, final String text) {
        // Blank text is dropped without notice.
        if (!ValidatorUtil.isValidString(text)) {
            return;
        }
        TIMMessage msg = new TIMMessage();
        //添加消息内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            // A nonzero result from addElement ends the send without notice.
            return;
        }

        // The success callback only logs; the sent text is not added to the chat view, and errors
        // are ignored.
        ILiveRoomManager.getInstance().sendC2CMessage(user, msg, new ILiveCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                Util.log("==================给" + user + "发送消息回调===================");
                // Reads element 0 as text, matching the single text element added above.
                TIMTextElem elem = (TIMTextElem) data.getElement(0);
                //获取消息的发送方
                if (data.isSelf()) {
                    Util.log("============本人发送的消息=============");
                } else {
                    TIMUserProfile profile = data.getSenderProfile();
                    String name = profile != null ? profile.getNickName() : data.getSender();
                    Util.log("name:" + name);
                    Util.log("content:" + elem.getText());
                }
            }

            @Override
            public void onError(String module, final int errCode, String errMsg) {
            }
        });
    }

    /**
     * 发送直播间文本消息
     *
     * @param msg 需要发送的文本
     */
    @Override
    public void sendGroupMsg(final String msg) {
        // Blank text is dropped before any length check.
        if (!ValidatorUtil.isValidString(msg)) {
            return;
        }
        try {
            // 按UTF-8字节数限制长度
            if (msg.getBytes("utf8").length > 160) {
                // The 160 limit counts UTF-8 bytes, not characters: 53 Chinese characters at 3
                // bytes each make 159 bytes and pass, while 54 make 162 and are rejected.
                ToastUtil.show("发送内容过长！");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Every Java platform must support UTF-8, so this branch is not expected; if reached,
            // it drops the message.
            return;
        }
        //构建一条消息
        final TIMMessage timMsg = new TIMMessage();
        //添加消息内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);
        //将elem添加到消息
        if (timMsg.addElement(elem) != 0) {
            return;
        }
        //发送消息
        ILiveRoomManager.getInstance().sendGroupMessage(timMsg, new ILiveCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage data) {
                //解析消息内容
                TIMTextElem elem = (TIMTextElem) data.getElement(0);
                //获取消息的发送方
                String userName;
                // The user's own message is shown with the label "我" only once the SDK confirms
                // the send. Other senders show the profile nickname, or the sender id when no
                // profile exists.
                if (data.isSelf()) {
                    if (liveViewP != null) {
                        liveViewP.showNewTxtMsg("我", elem.getText());
                    }
                } else {
                    TIMUserProfile profile = data.getSenderProfile();
                    userName = profile != null ? profile.getNickName() : data.getSender();
                    Util.log("name:" + userName);
                    Util.log("content:" + elem.getText());
                    if (liveViewP != null) {
                        liveViewP.showNewTxtMsg(userName, elem.getText());
                    }
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // The failure is only logged; the user's text is not shown.
                Util.log("文本回调发送失败");
            }
        });
    }

    /**
     * 开启/关闭摄像头
     */
    public void toggleCamera() {
        // Flips the local flag first, then applies it to whichever camera is current.
        bCameraOn = !bCameraOn;
        ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(), bCameraOn);
    }

    /**
     * 开启/关闭Mic
     */
    public void toggleMic() {
        // Flips the local flag, then applies it to the mic.
        bMicOn = !bMicOn;
        ILiveRoomManager.getInstance().enableMic(bMicOn);
    }

    /**
     * 获取当前跑麦状态
     *
     * @return mic on or off
     */
    public boolean isMicOn() {
        // Reports the local flag, not a value queried from the SDK.
        return bMicOn;
    }

    @Subscribe
    public void onMsgEvent(MessageEvent.SxbMsgInfo msg) {
        Util.log("您有新的消息:" + msg);
        // Any message type other than text, command or other is ignored.
        switch (msg.msgType) {
            case MessageEvent.MSG_TYPE_TEXT: {
                processTextMsg(msg);
                break;
            }
            case MessageEvent.MSG_TYPE_CMD: {
                processCmdMsg(msg);
                break;
            }
            case MessageEvent.MSG_TYPE_OTHER: {
                processOtherMsg(msg);
                break;
            }
        }
    }

    private void processTextMsg(MessageEvent.SxbMsgInfo msg) {
        // Only ILVText payloads are handled.
        if (msg.data == null || !(msg.data instanceof ILVText)) {
            return;
        }

        final ILVText text = (ILVText) msg.data;
        Util.log("chatRoomId:" + chatRoomId);
        Util.log("text.getDestId():" + text.getDestId());
        Util.log("info.senderId:" + msg.senderId);
        Util.log("text.getType():" + text.getType());
        Util.log("ILVText.ILVTextType.eGroupMsg:" + ILVText.ILVTextType.eGroupMsg);
        // Only group texts addressed to this room are shown; C2C texts and texts for other rooms
        // are dropped. E.g. with roomId 1024, a group text with destination "1024" is shown and
        // one with "2048" is not.
        if (text.getType() == ILVText.ILVTextType.eGroupMsg
                && chatRoomId.equals(text.getDestId())//群消息
                ) {
            String name = msg.senderId;
            // Uses a non-empty profile nickname when there is one, otherwise the sender id.
            if (msg.profile != null && !TextUtils.isEmpty(msg.profile.getNickName())) {
                name = msg.profile.getNickName();
            }
            if (liveViewP != null) {
                liveViewP.showNewTxtMsg(name, text.getText());
            }
        }
    }

    private void processCmdMsg(MessageEvent.SxbMsgInfo msg) {
        if (msg.data == null || !(msg.data instanceof ILVCustomCmd)) {
            Util.log("processCmdMsg->wrong object:" + msg.data);
            return;
        }

        // Non-group commands, such as C2C ones, pass whatever their destination; group commands
        // pass only when addressed to chatRoomId.
        final ILVCustomCmd cmd = (ILVCustomCmd) msg.data;
        //cmd.getDestId()为发消息时候设置的destId ： C2C消息为对方ID  群消息为群ID
        //msg.senderId 为发消息方的ID
        if ((cmd.getType() != ILVText.ILVTextType.eGroupMsg)
                || chatRoomId.equals(cmd.getDestId())
                ) {
            String name = msg.senderId;
            if (msg.profile != null && !TextUtils.isEmpty(msg.profile.getNickName())) {
                name = msg.profile.getNickName();
            }
            handleCustomMsg(cmd.getCmd(), cmd.getParam(), msg.senderId, name);
        } else {
            Util.log("processCmdMsg->ingore message from: " + cmd.getDestId() + "/" + chatRoomId);
        }

    }
    private void processOtherMsg(MessageEvent.SxbMsgInfo msg) {
        if (msg.data == null || !(msg.data instanceof TIMMessage)) {
            return;
        }
        final TIMMessage data = (TIMMessage) msg.data;
        // A message with no conversation or no peer is processed, as is one whose peer is this
        // room.
        if (data.getConversation() == null
                || data.getConversation().getPeer() == null
                || (chatRoomId.equals(data.getConversation().getPeer()))
                ) {
            for (int i = 0; i < data.getElementCount(); i++) {
                if (data.getElement(i) == null) {
                    continue;
                }
                TIMElem elem = data.getElement(i);

                // A group-deletion system element is only logged here; no exit is triggered.
                if (elem.getType() == TIMElemType.GroupSystem && TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == ((TIMGroupSystemElem) elem).getSubtype()) {
                    Util.log("主播离开事件！");
                }
            }
            // Only a command object carries cmd and param; a plain TIMMessage ends here.
            if (msg.data instanceof ILVCustomCmd) {
                ILVCustomCmd cmd = (ILVCustomCmd) msg.data;
                String name = msg.senderId;
                if (msg.profile != null && !TextUtils.isEmpty(msg.profile.getNickName())) {
                    name = msg.profile.getNickName();
                }
                handleCustomMsg(cmd.getCmd(), cmd.getParam(), msg.senderId, name);
            }
        }
    }

    /**
     * Compares cmd with literal values; any command not listed is ignored after the log line.
     */
    private void handleCustomMsg(int cmd, final String param, String id, final String name) {
        Util.log("handleCustomMsg->action: " + cmd);
        switch (cmd) {
            case 2049: {
                //收到上互动视频的邀请
                if (liveViewP != null) {
                    liveViewP.showUpMemberInviteDialog();
                }
                break;
            }
            // Leaves the video member role, then closes the small view for the user id carried in
            // param.
            case 2050: {
                //停止互动
                Util.log("param:" + param);
                Util.log("id:" + MyApp.getInstance().getUserInfo().getId());
                downMemberVideo();
                //关闭小窗模式
                ILiveRoomManager.getInstance().getRoomView().closeUserView(param,1,true);
                break;
            }
            case 1: { //1
                if (liveViewP != null) {
                    liveViewP.onMemberJoin(id, param);
                }
                break;
            }
            case 2: { //2
                // A leave command from the host id ends this session; from anyone else it only
                // shows a toast with that id.
                if (hostId.equals(id)) {
                    Util.log("主播退出！");
                    ToastUtil.show(MyApp.getInstance().getString(R.string.error_teacher_quit));
                    startExitRoom();
                } else {
                    ToastUtil.show(id + " 退出直播间！");
                }
                break;
            }
            // Shown in the chat under the system-message label.
            case 3000: { //系统消息
                if (liveViewP != null) {
                    liveViewP.showNewTxtMsg(MyApp.getInstance().getString(R.string.txt_system_msg), param);
                }
                Util.log("系统消息：" + param);
                break;
            }
            case 3001: {
                Util.log("没有时间：" + param);
                break;
            }
            case 3002: {
                Util.log("课程结束：" + param);
                break;
            }

        }
    }

    @Subscribe
    public void onNetworkChangedEvent(NetworkChangedEvent event) {
        // Null events are ignored; the view gets both connection flags.
        if (event != null && liveViewP != null) {
            liveViewP.onNetworkChanged(event.isWifiConnected(), event.isDataConnected());
        }
    }

    public void checkPermissions(){
        // Requests all four permissions together; results come back through the callback methods
        // below.
        permissionHelper.setForceAccepting(true).request(permissions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from the settings screen opened by toAppSetting runs the whole permission
            // request again.
            case 3003: { //从应用设置页返回
                checkPermissions();
            }
            break;

            default:
                break;
        }
    }

    /**
     * The activity must forward this for the permission callbacks to fire.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionArray) {
        // Joins only when the granted batch ends with the last listed permission; any other batch
        // triggers a new request for the full set, e.g. a batch ending with RECORD_AUDIO requests
        // again.
        if(permissionArray[permissionArray.length-1].equals(permissions[permissions.length-1])){
            if (liveActivity != null) {
                liveActivity.showProgressBar();
                joinRoom();
            }
        }else{
            checkPermissions();
        }
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionArray) {
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        // Shows progress and joins, as onNoPermissionNeeded does; joinRoom's own network and login
        // checks still apply.
        if (liveActivity != null) {
            liveActivity.showProgressBar();
            joinRoom();
        }
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        // No explanation is shown here; the request is simply repeated.
        permissionHelper.requestAfterExplanation(permissionName);
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        StringBuilder errorMsg =new StringBuilder();
        boolean showing=false;
        // Builds text that starts at the declined permission and includes every later one, each
        // followed by a newline. E.g. declining RECORD_AUDIO (index 1) lists the mic, wake lock
        // and audio settings messages but not the camera one. A name not in the list gives an
        // empty string.
        for(int i = 0; i < permissions.length; i++){
            if(permissions[i].equals(permissionName) || showing) {
                if(i<permissionMessages.length) {
                    errorMsg.append(MyApp.getInstance().getString(permissionMessages[i]));
                    showing = true;
                }
            }
            if(!"".equals(errorMsg.toString())){
                errorMsg.append("\n");
            }
        }
        if (liveViewP != null) {
            liveViewP.showOpenPermission(errorMsg.toString());
        }
    }

    @Override
    public void onNoPermissionNeeded() {
        if (liveActivity != null) {
            liveActivity.showProgressBar();
            joinRoom();
        }
    }

    public void toAppSetting() {
        if (liveActivity != null) {
            // Request code 3003 is the one onActivityResult checks, so returning from settings
            // re-runs the permission request.
            liveActivity.startActivityForResult(Util.getAppSettingIntent(), 3003);
        }
    }

    /**
     * Clearing both references makes pending SDK and HTTP callbacks skip their view and activity
     * work through the null checks, and ends enterRoomReport's retries.
     */
    public void onDestroy() {
        this.liveViewP = null;
        this.liveActivity = null;
        EventBus.getDefault().unregister(this);
    }
}
