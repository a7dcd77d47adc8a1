// Stand-in for PLDroidPlayer's AVOptions (com.pili.pldroid.player.AVOptions): named integer options for PLMediaPlayer.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    // 仅保存；平台播放器没有对应选项
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
