// Stand-in for the LiteAV player configuration (com.tencent.rtmp.TXLivePlayConfig): the app uses the defaults, so it carries nothing.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
