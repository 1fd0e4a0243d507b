// A stand-in for the WeChat OpenSDK, which cannot be had here (served as an AAR only,
// and the WeChat app is not here).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
