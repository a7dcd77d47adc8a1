// Stand-in for the IM SDK 2.x user profile (com.tencent.TIMUserProfile): carries the identifier only (no profile
// data is kept here), so the nickname is "".
package com.tencent;

public class TIMUserProfile {

    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return "";
    }
}
