/*
 * A singleton that plays a list of AudioPlayInfo items in order through one PLMediaPlayer at a
 * time and reports events to registered AudioPlayListener objects. Callers first pass a list to
 * setPlayDataSource, then call play(index) or play(). prepare() releases any existing player,
 * builds a new one with the listener fields below, requests audio focus and starts asynchronous
 * preparation. onPrepared starts playback. When an item completes, it is recorded as done and
 * playNext advances, or stops after the last item. playIndex, currentAudioPlayInfo and
 * mMediaPlayer are the shared state that every navigation method rewrites together.
 */
package com.renvolio.vt.skzg.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.bean.AudioPlayInfo;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.util.XmlUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器管理类
 */
public class AudioPlayManager {
    /**
     * Assigned only by setPlayDataSource, which rejects lists that ValidatorUtil.isValidList does
     * not accept; the playback methods check it again before use.
     */
    private List<AudioPlayInfo> playList; // 播放列表
    /**
     * Index into playList of currentAudioPlayInfo; stop and reset set it to 0, playNext never
     * moves it past size - 1 and playPre never below 0.
     */
    private int playIndex; // 播放索引
    /**
     * Becomes null after stop; the frame and buffering callbacks write duration, position and
     * buffering percent into this object while it plays.
     */
    private AudioPlayInfo currentAudioPlayInfo; // 正在播放的音频资源
    /**
     * Notified in insertion order; add does not check for duplicates, so a listener added twice
     * receives each event twice and removeListener drops only one copy.
     */
    private List<AudioPlayListener> audioPlayListenerList;
    /**
     * True until onPrepared starts playback and again after stop; play() uses it to choose between
     * building a new player and resuming the existing one.
     */
    private boolean mIsStopped = true;
    /**
     * Store named "audio_play" in which completed items are recorded under their key id.
     */
    private XmlUtil xmlUtil = null;
    private AVOptions mAVOptions;

    private PLMediaPlayer mMediaPlayer;
    /**
     * Mirrors the speed last applied to the player; resetSpeed returns it to 1.0 on every track
     * change, stop and reset.
     */
    private float speed = 1.0f;
    /**
     * Throttle flag for progress notifications: false while a delayed notification is pending.
     */
    private boolean canSend = true;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first calls getInstance, and progress notifications run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * 获取播放列表
     */
    public List<AudioPlayInfo> getPlayList() {
        return playList;
    }

    /**
     * 正在播放的音频资源
     */
    public AudioPlayInfo getCurrentPlay() {
        return currentAudioPlayInfo;
    }

    /**
     * 获取正在播放的索引
     */
    public int getPlayIndex() {
        return playIndex;
    }

    /**
     * 无参构造器
     */
    private AudioPlayManager() {
        xmlUtil = new XmlUtil("audio_play");
        // These options are built once and shared by every player that prepare creates.
        mAVOptions = new AVOptions();
        mAVOptions.setInteger("timeout", 10 * 1000);
        audioPlayListenerList = new ArrayList<>();
    }

    /**
     * 单例
     */
    private static AudioPlayManager INSTANCE;

    /**
     * Double-checked locking under the class lock, so the constructor runs at most once even if
     * two threads race here.
     */
    public static AudioPlayManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AudioPlayManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioPlayManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 添加音频播放监听器
     *
     * @param audioPlayListener 添加播放监听
     */
    public AudioPlayManager addListener(AudioPlayListener audioPlayListener) {
        audioPlayListenerList.add(audioPlayListener);
        Util.log("添加监听：" + audioPlayListenerList.size());
        // Returns INSTANCE rather than this; the constructor is private and only getInstance calls
        // it, so both are the same object and calls can be chained.
        return INSTANCE;
    }

    /**
     * 移除音频播放监听器
     *
     * @param audioPlayListener 移除监听器
     */
    public void removeListener(AudioPlayListener audioPlayListener) {
        audioPlayListenerList.remove(audioPlayListener);
        Util.log("清除监听：" + audioPlayListenerList.size());
    }

    /**
     * 移除所有的事件监听器
     */
    public void clearListener() {
        audioPlayListenerList.clear();
    }

    /**
     * 设置并播放
     */
    public AudioPlayManager play(int playIndex) {
        // The index is checked only against the upper bound: with 3 items, 3 throws and 2 is
        // accepted.
        if (!ValidatorUtil.isValidList(playList)) {
            throw new IllegalArgumentException("plz set playList at first!");
        }
        if (!ValidatorUtil.isValidList(playList) || playIndex >= playList.size()) {
            throw new IllegalArgumentException("playIndex is out of range playList");
        }
        resetSpeed();
        this.playIndex = playIndex;
        this.currentAudioPlayInfo = playList.get(playIndex);
        // Playback starts later, when onPrepared fires on the new player and sends onAudioPlay.
        prepare();
        return INSTANCE;
    }

    /**
     * 设置播放列表
     */
    public AudioPlayManager setPlayDataSource(List<AudioPlayInfo> playList) {
        if (!ValidatorUtil.isValidList(playList)) {
            throw new IllegalArgumentException("playList must be a valid list!");
        }
        this.playList = playList;
        return INSTANCE;
    }

    /**
     * 设置播放速度
     */
    public AudioPlayManager setSpeed(float speed) {
        // Without a player the call does nothing, so getSpeed keeps returning the previous value.
        if (mMediaPlayer != null) {
            this.speed = speed;
            mMediaPlayer.setPlaySpeed(speed);
        }
        return INSTANCE;
    }

    /**
     * 获取播放速度
     */
    public float getSpeed() {
        return this.speed;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * 跳到指定播放时间
     */
    public AudioPlayManager seek(long position) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(position);
        return INSTANCE;
    }

    /**
     * 播放音乐
     */
    public void play() {
        if (!ValidatorUtil.isValidList(playList)) {
            throw new IllegalArgumentException("plz set playList at first!");
        }
        // After stop, playIndex is 0, so this picks the first item.
        if (currentAudioPlayInfo == null) {
            currentAudioPlayInfo = playList.get(playIndex);
        }

        // A stopped manager builds and prepares a new player; otherwise the existing paused player
        // is resumed.
        if (mIsStopped) {
            prepare();
        } else {
            mMediaPlayer.start();
        }

        // Listeners hear onAudioPlay at once; on the prepare path onPrepared sends it a second
        // time when playback actually starts.
        for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
            audioPlayListener.onAudioPlay();
        }
    }

    /**
     * 暂停音乐
     */
    public void pause() {
        // Listeners are notified even when there is no player; mIsStopped stays false, so a later
        // play() resumes with start.
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
        for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
            audioPlayListener.onAudioPause();
        }
    }

    /**
     * 播放停止
     */
    public void stop() {
        // The position is zeroed before the reference is dropped, so if the same item object is
        // played again it starts from the beginning.
        resetSpeed();
        playIndex = 0;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (currentAudioPlayInfo != null)
            currentAudioPlayInfo.setPlayPosition(0L);
        mIsStopped = true;
        mMediaPlayer = null;
        currentAudioPlayInfo = null;
        for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
            audioPlayListener.onAudioStop();
        }
    }

    /**
     * 播放重置
     */
    public void reset() {
        // Rewinds to the first item and prepares it; listeners learn of the change only after
        // preparation has begun.
        resetSpeed();
        playIndex = 0;
        currentAudioPlayInfo = playList.get(playIndex);
        prepare();

        for(AudioPlayListener audioPlayListener : audioPlayListenerList){
            audioPlayListener.onAudioPlayInfoChanged(currentAudioPlayInfo);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        resetSpeed();
        // stop sends onAudioStop before clearListener empties the list, so registered listeners
        // still receive that final event.
        stop();
        clearListener();
        AudioManager audioManager = (AudioManager) MyApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Passes null, matching the null listener given to requestAudioFocus in prepare.
        audioManager.abandonAudioFocus(null);
    }

    /**
     * 播放下一首音乐
     */
    public void playNext() {
        if (ValidatorUtil.isValidList(playList)) {
            resetSpeed();
            // At the last index the list stops instead of wrapping: with 3 items and playIndex 2,
            // stop is called. Here listeners are told of the new item before prepare; playPre
            // tells them after.
            if (playIndex < (playList.size() - 1)) {
                playIndex += 1;
                currentAudioPlayInfo = playList.get(playIndex);
                for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
                    audioPlayListener.onAudioPlayInfoChanged(currentAudioPlayInfo);
                }
                prepare();
            } else {
                stop();
            }
        }
    }

    /**
     * 重设置速度
     */
    public void resetSpeed() {
        this.speed = 1.0f;
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaySpeed(speed);
        }
    }

    /**
     * 播放上一首音乐
     */
    public void playPre() {
        if (ValidatorUtil.isValidList(playList)) {
            resetSpeed();
            // At index 0 the index stays 0, so the first item is prepared again and plays from its
            // start.
            if (playIndex > 0) {
                playIndex--;
            } else {
                playIndex = 0;
            }
            currentAudioPlayInfo = playList.get(playIndex);
            prepare();
            for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
                audioPlayListener.onAudioPlayInfoChanged(currentAudioPlayInfo);
            }
        }
    }

    /**
     * 播放音乐加载
     */
    private void prepare() {
        // Does nothing when there is no valid list.
        if (ValidatorUtil.isValidList(playList)) {
            // 切换音频: 已有的播放器先停止并释放, 下面新建一个再设数据源
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (mMediaPlayer == null) {
                // The application context is used for the player, the wake mode and the audio
                // service. PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off. Focus
                // is requested with no focus listener each time a player is built.
                mMediaPlayer = new PLMediaPlayer(MyApp.getInstance().getApplicationContext(), mAVOptions);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                mMediaPlayer.setOnAudioFrameListener(mOnAudioFrameListener);
                mMediaPlayer.setWakeMode(MyApp.getInstance().getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                AudioManager audioManager = (AudioManager) MyApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // An IOException is only printed; no listener is told about it.
            try {
                // Each item gets a new player, so its data source is set on an idle instance.
                mMediaPlayer.setDataSource(currentAudioPlayInfo.getFileUrl());
                // Returns at once; mOnPreparedListener starts playback when preparation finishes.
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private PLOnAudioFrameListener mOnAudioFrameListener = new PLOnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long pts) {
            // This runs on every decoded audio frame. Duration and position are stored on the
            // current item on each call, so getPlayPosition stays current even between throttled
            // notifications.
            // stop/release on the main thread may clear both fields meanwhile, so each is read once.
            AudioPlayInfo audioPlayInfo = currentAudioPlayInfo;
            PLMediaPlayer player = mMediaPlayer;
            if (audioPlayInfo != null && player != null) {
                audioPlayInfo.setDuration(player.getDuration());
                audioPlayInfo.setPlayPosition(player.getCurrentPosition());
            }
            // 节流：每 300 毫秒最多通知一次播放进度
            if (canSend && ValidatorUtil.isValidList(audioPlayListenerList) && mMediaPlayer != null) {
                // Frames arriving while the flag is false skip notification, so listeners get at
                // most one progress update per 300 ms. The runnable reads duration and position
                // when it runs, not from this frame.
                canSend = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // stop may have released the player during the 300 ms delay; then nothing
                        // is sent, but canSend is still restored so later frames can notify.
                        if (mMediaPlayer != null) {
                            for (AudioPlayListener playListener : audioPlayListenerList) {
                                playListener.onAudioPlaying(mMediaPlayer.getDuration(), mMediaPlayer.getCurrentPosition());
                            }
                        }
                        canSend = true;
                    }
                }, 300);
            }
        }
    };

    /**
     * 准备完成监听
     */
    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Util.log("On Prepared !");
            // Starts as soon as preparation ends; from here mIsStopped is false, so play() resumes
            // rather than re-preparing.
            mMediaPlayer.start();
            mIsStopped = false;
            for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
                audioPlayListener.onAudioPlay();
            }
        }
    };

    /**
     * 播放信息监听
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
            }
        }
    };

    /**
     * 缓存监听
     */
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            // The percent is stored on the item and forwarded together with getDuration, which is
            // 0 when no player exists.
            if (currentAudioPlayInfo != null)
                currentAudioPlayInfo.setBufferingPercent(percent);
            for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
                audioPlayListener.onAudioBufferingUpdate(getDuration(), percent);
            }
        }
    };

    /**
     * 播放完成事件监听
     */
    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            if (currentAudioPlayInfo != null) {
                // Marks the finished item in the "audio_play" store and on the item itself, before
                // playNext moves on or stops at the end of the list.
                xmlUtil.put(currentAudioPlayInfo.getKeyId(), true);
                currentAudioPlayInfo.setPlayDone(true);
            }
            Util.log("Play Completed !");
            playNext();
        }
    };

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // Listeners receive the raw error code before it is logged.
            for (AudioPlayListener audioPlayListener : audioPlayListenerList) {
                audioPlayListener.onAudioError(errorCode);
            }
            Util.log("Error happened, errorCode = " + errorCode);
            // Only code -3 makes this return false; every other code, including unknown ones,
            // returns true.
            switch (errorCode) {
                case -4:
                    Util.log("failed to seek !");
                    break;
                case -3:
                    Util.log("IO Error !");
                    return false;
                case -2:
                    Util.log("failed to open player !");
                    break;
                default:
                    Util.log("unknown error !");
                    break;
            }
            return true;
        }
    };

    /**
     * 获取音频长度
     */
    public long getDuration() {
        // Returns 0 when no player exists, for example after stop or before the first prepare.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * 播放监听事件
     */
    public interface AudioPlayListener {

        /**
         * 停止事件
         */
        void onAudioStop();

        /**
         * 暂停
         */
        void onAudioPause();

        /**
         * 播放
         */
        void onAudioPlay();

        /**
         * 播放进度回调
         *
         * @param duration 音频总时长
         * @param position 当前播放位置
         */
        void onAudioPlaying(long duration, long position);

        /**
         * 缓存更新
         *
         * @param duration 音频总时长
         * @param percent  已缓存百分比
         */
        void onAudioBufferingUpdate(long duration, int percent);

        /**
         * 播放信息更新
         *
         * @param audioPlayInfo 更新的播放信息
         */
        void onAudioPlayInfoChanged(AudioPlayInfo audioPlayInfo);

        /**
         * 播放错误
         */
        void onAudioError(int errorCode);

    }

}
