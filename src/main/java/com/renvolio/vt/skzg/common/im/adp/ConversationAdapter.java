/*
 * Binds each Conversation to an item_conversation row, showing the name, the last message summary
 * and an unread badge driven by getUnreadNum.
 */
package com.renvolio.vt.skzg.common.im.adp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.BaseAdp;
import com.renvolio.vt.skzg.adp.ViewHolder;
import com.renvolio.vt.skzg.common.im.bean.Conversation;

import java.util.List;

/**
 * 会话列表：名称、最后一条消息、未读数
 */
public class ConversationAdapter extends BaseAdp {

    public ConversationAdapter(Context context, List<Conversation> conversationList) {
        super(context, conversationList, R.layout.item_conversation);
    }

    @Override
    public void onGetView(int position, ViewHolder viewHolder) {
        Conversation conversation = (Conversation) dataList.get(position);
        viewHolder.setText(R.id.txtName, conversation.getName())
                .setText(R.id.txtLastMsg, conversation.getLastMessageSummary());
        TextView txtUnreadNum = viewHolder.getView(R.id.txtUnreadNum);
        long unreadNum = conversation.getUnreadNum();
        // 行会复用，没有未读时要隐藏
        if (unreadNum > 0) {
            txtUnreadNum.setVisibility(View.VISIBLE);
            // The badge caps large counts: 100 shows as "99+", while 99 shows as "99".
            txtUnreadNum.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
        } else {
            // GONE rather than INVISIBLE, so the hidden badge takes no space in the row.
            txtUnreadNum.setVisibility(View.GONE);
        }
    }
}
