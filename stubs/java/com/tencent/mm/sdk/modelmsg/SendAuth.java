// Stand-in for the old WeChat SDK's auth request (com.tencent.mm.sdk.modelmsg.SendAuth).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    /**
     * Unlike the WeChat SDK, this Req does not extend BaseReq.
     */
    public static class Req {
        public String scope;
        public String state;
    }

    /**
     * WeChat's sign-in answer: code (ERR_OK only) and the request's state.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
