/*
 * Chat screen for one conversation. initData reads the peer identify and the conversation type
 * from the Intent, builds the adapter over messageList and starts a ChatPresenter, which calls
 * back through the ChatView methods. New messages are appended, history batches are inserted at
 * the front, and a message already shown is skipped by identity of the wrapped TIMMessage. Typed
 * text is sent as a single text element and the box is cleared; on pause the text is saved as a
 * draft, and on destroy the presenter marks messages read and stops.
 */
package com.renvolio.vt.skzg.common.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.im.adp.ChatAdapter;
import com.renvolio.vt.skzg.common.im.bean.MessageFactory;
import com.renvolio.vt.skzg.common.im.msg.CustomMessage;
import com.renvolio.vt.skzg.common.im.msg.Message;
import com.renvolio.vt.skzg.common.im.viewP.ChatPresenter;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.ui.ChatView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天界面：消息列表和发送框，经ChatPresenter收发
 */
public class ChatActivity extends BaseActivity implements ChatView, View.OnClickListener {

    private ListView lViChat;
    private EditText edtTxtInput;
    private Button btnSend;
    private ChatAdapter chatAdapter;
    /**
     * Passed to ChatAdapter in initData; every change here is followed by notifyDataSetChanged.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatPresenter presenter;
    private String identify;

    /**
     * 打开与identify的会话
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initViews() {
        lViChat = (ListView) findViewById(R.id.lViChat);
        edtTxtInput = (EditText) findViewById(R.id.edtTxtInput);
        btnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override
    protected void setListeners() {
        btnSend.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // Without both extras there is no conversation to open, so the screen closes before the
        // adapter and presenter are built. presenter then stays null, which onPause and onDestroy
        // check for.
        if (identify == null || type == null) {
            finish();
            return;
        }
        // The peer ID shows first as a fallback; loadTitle replaces it once the profile arrives.
        setTitleText(identify);
        loadTitle();

        chatAdapter = new ChatAdapter(this, messageList);
        lViChat.setAdapter(chatAdapter);

        presenter = new ChatPresenter(this, identify, type);
        presenter.start();
    }

    /**
     * 标题显示对方昵称
     */
    private void loadTitle() {
        // Errors are ignored, and the ID stays as the title.
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(identify), new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                // Only the first profile is used, since exactly one ID was requested; an empty
                // nickname leaves the ID title in place.
                if (ValidatorUtil.isValidList(profiles) && ValidatorUtil.isValidString(profiles.get(0).getNickName())) {
                    setTitleText(profiles.get(0).getNickName());
                }
            }
        });
    }

    @Override
    protected void loadData(boolean isRefresh) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                sendText();
                break;
        }
    }

    private void sendText() {
        String text = edtTxtInput.getText().toString();
        // Input that fails ValidatorUtil.isValidString is not sent and the box is left as it is.
        if (!ValidatorUtil.isValidString(text)) {
            return;
        }
        // The box is cleared right after the message is handed off, before any send result
        // arrives. On failure onSendMessageFail removes the message from the list, but the typed
        // text is not put back.
        presenter.sendMessage(buildTextMessage(text));
        edtTxtInput.setText("");
    }

    private TIMMessage buildTextMessage(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        return message;
    }

    /**
     * 新消息；null只刷新
     */
    @Override
    public void showMessage(TIMMessage message) {
        // A null message skips the add but still refreshes the list and scrolls to the last row.
        if (message != null && !contains(message)) {
            Message msg = MessageFactory.getMessage(message);
            // 自定义消息不显示
            if (msg != null && !(msg instanceof CustomMessage)) {
                messageList.add(msg);
            }
        }
        chatAdapter.notifyDataSetChanged();
        lViChat.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * 历史消息，最新的在前：逐条插到最前面，列表按时间从旧到新
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        // The batch comes newest first, so inserting each item at index 0 leaves the oldest at the
        // top. E.g. the batch [m3, m2, m1] becomes [m3], then [m2, m3], then [m1, m2, m3], ahead
        // of the existing rows.
        for (TIMMessage item : messages) {
            if (contains(item)) {
                continue;
            }
            Message msg = MessageFactory.getMessage(item);
            if (msg != null && !(msg instanceof CustomMessage)) {
                messageList.add(0, msg);
            }
        }
        chatAdapter.notifyDataSetChanged();
        lViChat.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * 发送失败：移除该消息并提示
     */
    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        Iterator<Message> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            // Matches by reference to the TIMMessage object that was sent, and removes only the
            // first match.
            if (iterator.next().getMessage() == message) {
                iterator.remove();
                break;
            }
        }
        chatAdapter.notifyDataSetChanged();
        ToastUtil.show("发送失败：" + desc);
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Only text elements are restored, and they are appended after any text already in the
        // box.
        for (TIMElem elem : draft.getElems()) {
            if (elem instanceof TIMTextElem) {
                edtTxtInput.append(((TIMTextElem) elem).getText());
            }
        }
    }

    /**
     * Uses identity, not equals, so a different TIMMessage object for the same message is not seen
     * as a duplicate.
     */
    private boolean contains(TIMMessage message) {
        for (Message item : messageList) {
            if (item.getMessage() == message) {
                return true;
            }
        }
        return false;
    }

    /**
     * 离开时保存输入框内容为草稿，空则清除草稿
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            String text = edtTxtInput.getText().toString();
            presenter.saveDraft(ValidatorUtil.isValidString(text) ? buildTextMessage(text) : null);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Messages are marked read before the presenter is stopped, and both happen before
            // super.onDestroy.
            presenter.readMessages();
            presenter.stop();
        }
        super.onDestroy();
    }
}
