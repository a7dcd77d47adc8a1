/*
 * Connects one live public-class screen to the single IM chat room whose group id is given at
 * construction, and turns that room's traffic into calls on the view interface. The constructor
 * registers with EventBus, so messages, network changes and kick-outs arrive through the
 * @Subscribe methods. Received messages are routed by type, filtered to this room, and custom
 * commands end in handleCustomMsg. Outgoing text goes through sendGroupMsg. Every view call is
 * null-checked because onDestroy clears the view, so callbacks arriving after it leave the view
 * alone.
 */
package com.renvolio.vt.skzg.presenters;

import android.text.TextUtils;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.qcloud.IMHelper;
import com.renvolio.vt.skzg.common.qcloud.MessageEvent;
import com.renvolio.vt.skzg.event.KickOutEvent;
import com.renvolio.vt.skzg.event.NetworkChangedEvent;
import com.renvolio.vt.skzg.presenters.viewinterface.PublicClassLiveViewP;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVText;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublicClassLiveHelper extends ChatHelper {

    private PublicClassLiveViewP publicClassLiveViewP;
    /**
     * Group id of the one room this helper serves; incoming messages are compared with it by
     * calling equals on it, so it must be non-null before any message arrives.
     */
    private String chatRoomId;

    public PublicClassLiveHelper(PublicClassLiveViewP publicClassLiveViewP, String groupId){
        this.publicClassLiveViewP=publicClassLiveViewP;
        this.chatRoomId=groupId;
        // Events can reach this instance as soon as it is built, and EventBus keeps a reference to
        // it until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * 加入聊天室
     */

    public void joinChatRoom(){
        IMHelper.getInstance().joinRoom(chatRoomId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if(publicClassLiveViewP!=null){
                    publicClassLiveViewP.onJoinRoomError(code,desc);
                }
            }

            @Override
            public void onSuccess() {
                // The live room manager is bound to the group before the view is told, so the
                // binding already exists when the view reacts to success.
                ILiveRoomManager.getInstance().bindIMGroupId(chatRoomId);
                if(publicClassLiveViewP!=null){
                    publicClassLiveViewP.onJoinRoomSuccess();
                }
            }
        });
    }


    /**
     * 退出聊天室
     */

    public void quitChatRoom(){
        // Errors from leaving are ignored; the manager's group binding is removed only when the
        // quit succeeds.
        IMHelper.getInstance().quitRoom(chatRoomId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                ILiveRoomManager.getInstance().unBindIMGroupId();
            }
        });
    }



    public void judgeIMLoginStatus(){
        // When IM is already logged in no login is attempted and the view gets onLoginSuccess with
        // null data, so callers handle one success path either way.
        if(!MyApp.getInstance().isIMLogin()){
            MyApp.getInstance().loginIM(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    if(publicClassLiveViewP!=null){
                        publicClassLiveViewP.onLoginSuccess(data);
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    if(publicClassLiveViewP!=null){
                        publicClassLiveViewP.onLoginError(module,errCode,errMsg);
                    }
                }
            });

        }else{
            if(publicClassLiveViewP!=null){
                publicClassLiveViewP.onLoginSuccess(null);
            }
        }
    }



    /**
     * 消息接收类
     *
     * @param event 消息实体类
     */
    @Subscribe
    public void onMsgEvent(MessageEvent.SxbMsgInfo event) {
        Util.log("您有新的消息:" + event);
        // Message types other than these three fall through and are dropped.
        switch (event.msgType) {
            case MessageEvent.MSG_TYPE_TEXT:
                processTextMsg(event);
                break;
            case MessageEvent.MSG_TYPE_CMD:
                processCmdMsg(event);
                break;
            case MessageEvent.MSG_TYPE_OTHER:
                processOtherMsg(event);
                break;
        }
    }

    private void processTextMsg(MessageEvent.SxbMsgInfo event){
        if(event.data!=null&&event.data instanceof ILVText){
            ILVText text = (ILVText) event.data;
            Util.log("chatRoomId:"+chatRoomId);
            Util.log("text.getDestId():"+text.getDestId());

            // Only group texts addressed to this room are shown; other text types, or texts for
            // another group, are ignored. The name is the profile's nickname when it is non-empty,
            // else the sender id.
            if(text.getType()== ILVText.ILVTextType.eGroupMsg&&chatRoomId.equals(text.getDestId())){
                String name = event.senderId;
                if (!(event.profile == null || TextUtils.isEmpty(event.profile.getNickName()))) {
                    name = event.profile.getNickName();
                }
                if(publicClassLiveViewP!=null){
                    publicClassLiveViewP.showNewTxtMsg(name,text.getText());
                }
            }
        }
    }


    /**
     * 处理的是自定义消息
     *
     * @param event 消息实体
     */
    private void processCmdMsg(MessageEvent.SxbMsgInfo event) {
        if(event.data!=null&&event.data instanceof ILVCustomCmd){
            ILVCustomCmd cmd = (ILVCustomCmd) event.data;
            // Unlike text, commands that are not group messages are not filtered; only group
            // commands for another room are dropped. E.g. with chatRoomId "A", a group command to
            // "B" is logged and ignored, while a non-group command goes on to handleCustomMsg.
            if (cmd.getType() == ILVText.ILVTextType.eGroupMsg && !chatRoomId.equals(cmd.getDestId())) {
                Util.log("processCmdMsg->ingore message from: " +cmd.getDestId()+"/"+chatRoomId);
                return;
            }
            String name = event.senderId;
            if (!(event.profile == null || TextUtils.isEmpty(event.profile.getNickName()))) {
                name = event.profile.getNickName();
            }
            handleCustomMsg(cmd.getCmd(), cmd.getParam(), event.senderId, name);
        }else{
            Util.log("processCmdMsg->wrong object:" + event.data);
        }
    }


    /**
     * 处理IM已经绕过的消息、通知等
     *
     * @param event 消息实体
     */
    private void processOtherMsg(MessageEvent.SxbMsgInfo event) {
        if(event.data!=null&&event.data instanceof TIMMessage){
            TIMMessage msg = (TIMMessage) event.data;
            // The room check applies only when the message has a conversation with a peer; a
            // message without one is handled as if it belonged to this room.
            if (msg.getConversation() != null && msg.getConversation().getPeer() != null) {
                if (!chatRoomId.equals(msg.getConversation().getPeer())) {
                    return;
                }
            }
            int nSize = msg.getElementCount();
            TIMElem elem = null;
            // Each non-null element is inspected, but a group-system element with the delete-group
            // subtype is only logged; the view is not told.
            for( int i = 0; i < nSize; i++ ) {
                if( msg.getElement(i) != null ) {
                    elem = msg.getElement(i);
                    switch( elem.getType() ) {
                        case GroupSystem:
                            if ( TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE ==
                                    ((TIMGroupSystemElem) elem).getSubtype()){
                                Util.log("主播离开事件！");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Only a command object carries cmd and param; a plain TIMMessage ends here.
            if (event.data instanceof ILVCustomCmd) {
                ILVCustomCmd cmd = (ILVCustomCmd) event.data;
                String name = event.senderId;
                if (!(event.profile == null || TextUtils.isEmpty(event.profile.getNickName()))) {
                    name = event.profile.getNickName();
                }
                handleCustomMsg(cmd.getCmd(), cmd.getParam(), event.senderId, name);
            }
        }
    }


    /**
     * 处理过滤后的自定义消息
     *
     * @param cmd cmd
     * @param param param
     * @param id uid
     * @param nickname nickname
     */
    private void handleCustomMsg(int cmd, String param, String id, String nickname) {
        Util.log("handleCustomMsg->action: " + cmd);
        switch ( cmd ) {
            case 2050:
                //更新摄像机
                if (param.equals(MyApp.getInstance().getUserInfo().getId())) {
                }
                // Closes the room view shown for the user id carried in param; param must be
                // non-null because equals is called on it above.
                ILiveRoomManager.getInstance().getRoomView().closeUserView(param, 1, true);

                break;
            case 3000:
                if(publicClassLiveViewP!=null){
                    // The param text appears as a chat line under the system-message label from
                    // resources.
                    publicClassLiveViewP.showNewTxtMsg(MyApp.getInstance().getString(R.string.txt_system_msg),param);
                }
                Util.log("系统消息："+param);
                break;
            case 3001:
                Util.log("没有时间："+param);
                break;
            case 3002:
                if(publicClassLiveViewP!=null){
                    // Only the view is notified; no room action is taken here.
                    publicClassLiveViewP.onClassOverEvent();
                }
                Util.log("课程结束："+param);
                break;
        }
    }


    @Override
    public void sendGroupMsg(String msg) {
        if(ValidatorUtil.isValidString(msg)){
            try {
                // The limit is 160 bytes of UTF-8, not 160 characters: 160 ASCII letters pass, but
                // 54 Chinese characters at 3 bytes each make 162 bytes and are rejected with a
                // toast, while 53 (159 bytes) are sent.
                if (msg.getBytes("utf8").length > 160) {
                    ToastUtil.show("发送内容过长！");
                    return;
                }
            } catch (UnsupportedEncodingException e ) {
                e.printStackTrace();
                return;
            }
            TIMMessage timMessage = new TIMMessage();
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(msg);
            // The message is sent only when addElement returns 0; otherwise nothing is sent and
            // nothing is reported.
            if(timMessage.addElement(textElem)==0){
                ILiveRoomManager.getInstance().sendGroupMessage(timMessage, new ILiveCallBack<TIMMessage>() {
                    @Override
                    public void onSuccess(TIMMessage data) {
                        // Element 0 is the text element added above, hence the cast; the line
                        // reaches the chat only after the send is confirmed.
                        TIMTextElem elem = (TIMTextElem) data.getElement(0);
                        if(data.isSelf()){
                            if(publicClassLiveViewP!=null){
                                publicClassLiveViewP.showNewTxtMsg("我",elem.getText());
                            }
                            return;
                        }
                        TIMUserProfile userProfile = data.getSenderProfile();
                        String name;
                        // A non-null profile's nickname is used even if it is empty; only a
                        // missing profile falls back to the sender id.
                        if (userProfile != null) {
                            name = userProfile.getNickName();
                        } else {
                            name = data.getSender();
                        }
                        Util.log("name:"+name);
                        Util.log("content:"+elem.getText());
                        if(publicClassLiveViewP!=null){
                            publicClassLiveViewP.showNewTxtMsg(name,elem.getText());
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // Failure is only logged; the text is never shown and the user gets no
                        // feedback.
                        Util.log("文本回调发送失败");
                    }
                });
            }
        }
    }


    /**
     * 接收网络变化消息
     *
     * @param event 网络变化事件
     */
    @Subscribe
    public void onNetworkChangedEvent(NetworkChangedEvent event){
        if(event!=null&&publicClassLiveViewP!=null){
            publicClassLiveViewP.onNetworkChanged(event.isWifiConnected(),event.isDataConnected());
        }
    }

    public void heartBeater() {
    }


    @Subscribe
    public void onKickOutEvent(KickOutEvent event) {
        if(publicClassLiveViewP!=null){
            publicClassLiveViewP.onKickOutEvent();
        }
    }

    public void onDestroy() {
        // Unregistering first stops new events. The view is cleared last, so callbacks from
        // quitChatRoom or earlier requests skip it through their null checks.
        EventBus.getDefault().unregister(this);
        quitChatRoom();
        publicClassLiveViewP=null;
    }
}
