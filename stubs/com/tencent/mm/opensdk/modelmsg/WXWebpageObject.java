// A stand-in for the WeChat OpenSDK, which cannot be had here (served as an AAR only,
// and the WeChat app is not here).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
