/*
 * Shows the user's one-to-one (C2C) chat conversations in a list with pull gestures turned off,
 * backed by conversationList, which the adapter displays directly. A ConversationPresenter is
 * created in onContentReady and drives the fragment through the ConversationView methods. initView
 * and reInitView rebuild the list, updateMessage moves a conversation with a new message into
 * sorted place, and removeConversation drops one. refresh sorts the list by Conversation's natural
 * order and redraws it, and it runs on every resume. A long press offers delete, which asks the
 * presenter first, and onDestroy stops the presenter.
 */
package com.renvolio.vt.skzg.fragment;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.common.im.adp.ConversationAdapter;
import com.renvolio.vt.skzg.common.im.bean.Conversation;
import com.renvolio.vt.skzg.common.im.bean.MessageFactory;
import com.renvolio.vt.skzg.common.im.bean.NormalConversation;
import com.renvolio.vt.skzg.common.im.msg.CustomMessage;
import com.renvolio.vt.skzg.common.im.viewP.ConversationPresenter;
import com.renvolio.vt.skzg.common.im.viewP.ConversationView;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageFragment extends BaseFragment implements ConversationView {

    private PullToRefreshListView lViMessage;
    private ConversationAdapter adapter;
    private ConversationPresenter presenter;
    /**
     * The adapter is given this same instance in onContentReady, and the field is never
     * reassigned, so every change here shows after notifyDataSetChanged.
     */
    private List<Conversation> conversationList = new LinkedList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {
        lViMessage = Util.findViewById(getViewChildContent(), R.id.lViMessage);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onContentReady() {
        setToolbarVisible(false);
        // With pull gestures disabled, the list changes only through the presenter callbacks and
        // refresh.
        lViMessage.setMode(PullToRefreshBase.Mode.DISABLED);
        lViMessage.setEmptyView(getResources().getDrawable(R.mipmap.ic_empty_car), "您还未收到任何消息哦~");
        adapter = new ConversationAdapter(getActivity(), conversationList);
        lViMessage.setAdapter(adapter);
        lViMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // the pull-to-refresh list counts its header as the first position
                conversationList.get(position - 1).navToDetail(getActivity());
            }
        });
        // The adapter exists before the presenter is made, because updateMessage(null) and
        // removeConversation notify it without a null check.
        presenter = new ConversationPresenter(this);
        presenter.getConversation();
        // The menu is registered on the inner ListView, whose positions count the header, hence
        // the minus one in onContextItemSelected.
        registerForContextMenu(lViMessage.getRefreshableView());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void reload(boolean isRefresh) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sorts and redraws on each return, so order changes made while the fragment was hidden
        // show up.
        refresh();
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {

        this.conversationList.clear();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                    NormalConversation conversation = new NormalConversation(item);
                    if(ValidatorUtil.isValidString(conversation.getName())){
                        this.conversationList.add(conversation);
                    }
                    break;
            }
        }
    }

    @Override
    public void reInitView(List<TIMConversation> conversationList, List<TIMUserProfile> userProfiles) {
        this.conversationList.clear();
        for (TIMConversation item : conversationList) {
            // the same filter as initView: C2C only
            if (item.getType() != TIMConversationType.C2C) {
                continue;
            }
            boolean isExist = false;
            for (TIMUserProfile profile : userProfiles) {
                if (profile.getIdentifier().equals(item.getPeer())) {
                    NormalConversation conversation = new NormalConversation(item, profile);
                    isExist = true;
                    if(ValidatorUtil.isValidString(conversation.getName())){
                        this.conversationList.add(conversation);
                    }
                    // Stops at the first matching profile, so a duplicate identifier in
                    // userProfiles is ignored.
                    break;
                }
            }
            if(!isExist) {
                NormalConversation conversation = new NormalConversation(item);
                if(ValidatorUtil.isValidString(conversation.getName())){
                    this.conversationList.add(new NormalConversation(item));
                }
            }
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateMessage(final TIMMessage message) {
        // A null message only redraws the list as it stands.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            if(MessageFactory.getMessage(message) instanceof CustomMessage){
                return;
            }
            NormalConversation conversation = new NormalConversation(message.getConversation());
            // Kept to the list's filter: C2C conversations with a valid name only.
            if (conversation.getType() != TIMConversationType.C2C || !ValidatorUtil.isValidString(conversation.getName())) {
                return;
            }
            // If an equal conversation is already listed, it is reused so its state carries over.
            // It is also removed, so it appears only once after the add below. For example, with
            // [A, B] and a message for B, B is removed, given the new last message, appended, then
            // sorted into place.
            Iterator<Conversation> iterator = conversationList.iterator();
            while (iterator.hasNext()){
                Conversation c = iterator.next();
                if(conversation.equals(c)){
                    conversation = (NormalConversation)c;
                    iterator.remove();
                    break;
                }
            }
            conversation.setLastMessage(MessageFactory.getMessage(message));
            conversationList.add(conversation);
            // Sorting here and again in refresh leaves the list ordered before the adapter
            // redraws.
            Collections.sort(conversationList);
            refresh();
        }
    }

    @Override
    public void removeConversation(String identify) {
        // Removes the first conversation whose identify equals the argument and skips entries with
        // a null identify. If nothing matches, the list and view are left unchanged.
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()){
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)){
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // Sorts before notifying, so every caller gets the same ordering. The adapter is null
        // until onContentReady runs.
        if(conversationList != null)
        Collections.sort(conversationList);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 1 is the only entry and is matched in onContextItemSelected.
        menu.add(0, 1, 0, getString(R.string.conversation_del));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (menuInfo == null) {
            return super.onContextItemSelected(item);
        }
        // ListView position 1 is conversationList index 0, because the header takes position 0.
        int position = menuInfo.position - 1;
        NormalConversation conversation = (NormalConversation) conversationList.get(position);
        switch (item.getItemId()) {
            case 1:
                if(conversation != null){
                    // The local entry is removed only when the presenter reports that the delete
                    // succeeded; on false the list stays as it is.
                    if (!presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                        break;
                    }
                    conversationList.remove(conversation);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        return super.onContextItemSelected(item);
    }



    /**
     * Sums getUnreadNum over the listed conversations, giving 0 for an empty list.
     */
    private long getTotalUnreadNum(){
        long total = 0;
        for(Conversation conversation : conversationList){
            total += conversation.getUnreadNum();
        }
        return total;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is not consumed here.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter made in onContentReady, which observes the global message event.
        if (presenter != null) {
            presenter.stop();
        }
    }
}
