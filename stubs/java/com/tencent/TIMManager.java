// Stand-in for the IM SDK 2.x manager (com.tencent.TIMManager), in memory: login succeeds once init has run;
// each login user's conversations are kept from what this process sends; nothing arrives from others, so message
// listeners are kept but never called. Callbacks come later on the main thread.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imcore.ERROR_CODE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    static final int ERR_NOT_LOGGED_IN = 6014;

    private static TIMManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String loginUser = "";
    private long seq;
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>(); // 按登录用户
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();

    private TIMManager() {
    }

    public static synchronized TIMManager getInstance() {
        if (instance == null) {
            instance = new TIMManager();
        }
        return instance;
    }

    public void init(Context context) {
        initialized = true;
    }

    /**
     * Before init: onError with ERROR_CODE.ERR_SDK_NOT_INITIALIZED's ordinal. Otherwise the user is
     * logged in at once and onSuccess follows.
     */
    public void login(String identifier, String userSig, final TIMCallBack callBack) {
        if (!initialized) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(ERROR_CODE.ERR_SDK_NOT_INITIALIZED.ordinal(), "sdk not initialized");
                }
            });
            return;
        }
        // userSig is never checked here; in the SDK the server verifies it and a bad one fails
        // login.
        loginUser = identifier == null ? "" : identifier;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    /**
     * Logged out at once; callBack (may be null) follows.
     */
    public void logout(final TIMCallBack callBack) {
        loginUser = "";
        if (callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }

    /**
     * The identifier logged in, "" when none.
     */
    public String getLoginUser() {
        return loginUser;
    }

    /**
     * Kept for the SDK's incoming messages; none arrive here.
     */
    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = store();
        String key = type + "/" + peer;
        TIMConversation conversation = map.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            map.put(key, conversation);
        }
        return conversation;
    }

    /**
     * The login user's conversations that have messages, latest first.
     */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        if (loginUser.length() == 0) {
            return list;
        }
        for (TIMConversation conversation : store().values()) {
            if (!conversation.messages.isEmpty()) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return a.lastSeq < b.lastSeq ? 1 : (a.lastSeq == b.lastSeq ? 0 : -1);
            }
        });
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return store().remove(type + "/" + peer) != null;
    }

    private Map<String, TIMConversation> store() {
        Map<String, TIMConversation> map = conversations.get(loginUser);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(loginUser, map);
        }
        return map;
    }

    long nextSeq() {
        return ++seq;
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
