// A stand-in for the WeChat OpenSDK, which cannot be had here (served as an AAR only,
// and the WeChat app is not here).
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /**
     * No size is checked here, while WeChat's OpenSDK refuses thumbnails over 32 KB.
     */
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
