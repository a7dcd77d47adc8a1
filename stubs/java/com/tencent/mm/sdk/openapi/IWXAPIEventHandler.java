// Stand-in for the old WeChat SDK's answer handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), implemented by
// the app's WXEntryActivity; see IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
