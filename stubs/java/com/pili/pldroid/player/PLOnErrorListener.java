// Stand-in for PLDroidPlayer's PLOnErrorListener (com.pili.pldroid.player.PLOnErrorListener): called on a failure (-2 open failed, -3 IO error, -4 seek failed, -1 other).
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
