// Stand-in for the old WeChat SDK's shared message (com.tencent.mm.sdk.modelmsg.WXMediaMessage): title, description,
// thumbnail bytes and the shared object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Only a WXMusicObject fits here, unlike the SDK, whose field takes any IMediaObject.
     */
    public WXMusicObject mediaObject;

    public WXMediaMessage(WXMusicObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
