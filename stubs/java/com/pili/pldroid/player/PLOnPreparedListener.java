// Stand-in for PLDroidPlayer's PLOnPreparedListener (com.pili.pldroid.player.PLOnPreparedListener): called when prepareAsync has finished (time taken in ms).
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
