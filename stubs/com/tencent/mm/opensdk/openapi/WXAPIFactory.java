// A stand-in for the WeChat OpenSDK, which cannot be had here (served as an AAR only,
// and the WeChat app is not here).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** The last request handed to sendReq, for a test to read. */
    public static BaseReq lastReq;

    /** Every request is refused: there is no WeChat app to take it. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        // The context and appId go unused here, unlike in WeChat's OpenSDK.
        return req -> {
            lastReq = req;
            return false;
        };
    }
}
