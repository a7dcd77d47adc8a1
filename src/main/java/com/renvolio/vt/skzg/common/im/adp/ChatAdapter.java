/*
 * Binds each Message to an item_chat_message row: the summary goes into txtMsg, and isSelf picks
 * the alignment and colours. Own messages are right-aligned on the primary colour with white text;
 * others are left-aligned on white with dark text.
 */
package com.renvolio.vt.skzg.common.im.adp;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.BaseAdp;
import com.renvolio.vt.skzg.adp.ViewHolder;
import com.renvolio.vt.skzg.common.im.msg.Message;

import java.util.List;

/**
 * 聊天消息列表：自己的消息靠右，对方的靠左
 */
public class ChatAdapter extends BaseAdp {

    public ChatAdapter(Context context, List<Message> messageList) {
        super(context, messageList, R.layout.item_chat_message);
    }

    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        // Items are cast to Message, matching the List<Message> the constructor takes.
        Message message = (Message) dataList.get(position);
        LinearLayout lltMsg = viewHolder.getView(R.id.lltMsg);
        viewHolder.setText(R.id.txtMsg, message.getSummary());
        // Both branches set gravity, background and text colour, so a reused row never keeps the
        // other side's look.
        if (message.isSelf()) {
            lltMsg.setGravity(Gravity.END);
            viewHolder.getView(R.id.txtMsg).setBackgroundResource(R.color.colorPrimary);
            viewHolder.setTextColor(R.id.txtMsg, R.color.white);
        } else {
            lltMsg.setGravity(Gravity.START);
            viewHolder.getView(R.id.txtMsg).setBackgroundResource(R.color.white);
            viewHolder.setTextColor(R.id.txtMsg, R.color.txtColorDark);
        }
    }
}
