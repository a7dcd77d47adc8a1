// Stand-in for the old WeChat SDK's music object (com.tencent.mm.sdk.modelmsg.WXMusicObject): the web page and the
// audio file of a shared track.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject {

    public String musicUrl;
    public String musicDataUrl;
}
