// A stand-in for the WeChat OpenSDK, which cannot be had here (served as an AAR only,
// and the WeChat app is not here).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 = chat, 1 = moments. */
        public int scene;
    }
}
