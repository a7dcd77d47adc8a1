// Stand-in for the IM SDK 2.x friendship manager (com.tencent.TIMFriendshipManager): profiles carry the identifier only.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {

    private static TIMFriendshipManager instance;

    private TIMFriendshipManager() {
    }

    public static synchronized TIMFriendshipManager getInstance() {
        if (instance == null) {
            instance = new TIMFriendshipManager();
        }
        return instance;
    }

    /**
     * Needs a login.
     */
    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> callBack) {
        final boolean loggedIn = TIMManager.getInstance().getLoginUser().length() > 0;
        final List<TIMUserProfile> profiles = new ArrayList<>();
        for (String identifier : identifiers) {
            // Each profile holds only the identifier, not the nickname or other fields the IM SDK
            // returns.
            profiles.add(new TIMUserProfile(identifier));
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onSuccess(profiles);
                } else {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }
}
