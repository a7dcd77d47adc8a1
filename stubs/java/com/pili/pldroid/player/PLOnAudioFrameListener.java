// Stand-in for PLDroidPlayer's PLOnAudioFrameListener (com.pili.pldroid.player.PLOnAudioFrameListener): called repeatedly while playing (pts = position in ms).
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long pts);
}
