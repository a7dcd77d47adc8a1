// Stand-in for the IM SDK 2.x group manager (com.tencent.TIMGroupManager): joining and quitting a group need a login
// and then succeed (no group data is kept here).
package com.tencent;

public class TIMGroupManager {

    private static TIMGroupManager instance;

    private TIMGroupManager() {
    }

    public static synchronized TIMGroupManager getInstance() {
        if (instance == null) {
            instance = new TIMGroupManager();
        }
        return instance;
    }

    public void applyJoinGroup(String groupId, TIMCallBack callBack) {
        answer(callBack);
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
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
