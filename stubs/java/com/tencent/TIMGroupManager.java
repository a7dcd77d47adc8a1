// Stand-in for the IM SDK 2.x group manager (com.tencent.TIMGroupManager): joining and quitting a group need a login
// and then succeed (no group data is kept here), except joining a group a test has closed.
package com.tencent;

import java.util.HashSet;
import java.util.Set;

public class TIMGroupManager {

    /**
     * Test hook of this stand-in: ids of groups that refuse a join with 10010 (no such group), as a closed room does.
     */
    public static final Set<String> closedGroups = new HashSet<>();

    private static TIMGroupManager instance;

    private TIMGroupManager() {
    }

    public static synchronized TIMGroupManager getInstance() {
        if (instance == null) {
            instance = new TIMGroupManager();
        }
        return instance;
    }

    public void applyJoinGroup(String groupId, final TIMCallBack callBack) {
        if (closedGroups.contains(groupId)) {
            TIMManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(10010, "group not found");
                }
            });
            return;
        }
        answer(callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        // groupId is ignored: any id succeeds when logged in, whereas the SDK fails for a missing
        // group.
        answer(callBack);
    }

    private void answer(final TIMCallBack callBack) {
        final boolean loggedIn = TIMManager.getInstance().getLoginUser().length() > 0;
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }
}
