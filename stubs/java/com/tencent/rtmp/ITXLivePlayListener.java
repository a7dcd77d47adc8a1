// Stand-in for the LiteAV player listener (com.tencent.rtmp.ITXLivePlayListener): events and bundle keys in TXLiveConstants / TXLivePlayer.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
