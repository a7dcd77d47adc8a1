// Stand-in for PLDroidPlayer's PLOnCompletionListener (com.pili.pldroid.player.PLOnCompletionListener): called when playback reaches the end.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
