// Stand-in for PLDroidPlayer's PLOnInfoListener (com.pili.pldroid.player.PLOnInfoListener): passes on the platform player's info events.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
