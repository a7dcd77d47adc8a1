// Stand-in for the IM core error codes (com.tencent.imcore.ERROR_CODE): the app compares a login error with
// ERR_SDK_NOT_INITIALIZED's ordinal (1: ERR_SUCC keeps it off 0).
package com.tencent.imcore;

public enum ERROR_CODE {
    ERR_SUCC, ERR_SDK_NOT_INITIALIZED
}
