// Stand-in for PLDroidPlayer's PLMediaPlayer (com.pili.pldroid.player.PLMediaPlayer), audio use: playback is handed to
// android.media.MediaPlayer; onAudioFrameAvailable is called on a timer while playing, carrying the position as pts.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class PLMediaPlayer {

    private static final int FRAME_INTERVAL_MS = 100;
    private static final int ERROR_CODE_UNKNOWN = -1;
    private static final int ERROR_CODE_OPEN_FAILED = -2;
    private static final int ERROR_CODE_IO_ERROR = -3;
    private static final byte[] NO_DATA = new byte[0];

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;
    private PLOnAudioFrameListener onAudioFrameListener;

    private boolean prepared;
    private long prepareStartTime;
    private float speed = 1.0f;

    // 播放中定时回调音频帧
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && player.isPlaying() && onAudioFrameListener != null) {
                // Passes an empty buffer and zero size, sample rate, channels and data width, so
                // only pts (the playback position in ms) carries anything, whereas PLDroidPlayer
                // delivers the decoded PCM audio data here.
                onAudioFrameListener.onAudioFrameAvailable(NO_DATA, 0, 0, 0, 0, player.getCurrentPosition());
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    /**
     * Both context and options are ignored here, so AVOptions settings never take effect, unlike
     * PLDroidPlayer, which applies them to its playback engine.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStartTime));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(frameTask);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(frameTask);
                int code;
                if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                        || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    code = ERROR_CODE_IO_ERROR;
                } else if (!prepared) {
                    code = ERROR_CODE_OPEN_FAILED;
                } else {
                    code = ERROR_CODE_UNKNOWN;
                }
                prepared = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(code);
                }
                // 出错后不再回调 onCompletion
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
        onAudioFrameListener = listener;
    }

    /**
     * A new source for this instance (also after completion): the platform player is reset first.
     */
    public void setDataSource(String path) throws IOException {
        handler.removeCallbacks(frameTask);
        prepared = false;
        player.reset();
        player.setDataSource(path);
    }

    /**
     * Ends in onPrepared, or in onError.
     */
    public void prepareAsync() {
        prepareStartTime = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        if (!prepared) {
            return;
        }
        player.start();
        if (speed != 1.0f) {
            applySpeed();
        }
        handler.removeCallbacks(frameTask);
        handler.post(frameTask);
    }

    public void pause() {
        handler.removeCallbacks(frameTask);
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(frameTask);
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void release() {
        handler.removeCallbacks(frameTask);
        prepared = false;
        player.release();
    }

    /**
     * Position in ms.
     */
    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * Duration in ms (0 until prepared).
     */
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Position in ms (0 until prepared).
     */
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Kept, and applied while playing (platform speed control needs API 23).
     */
    public void setPlaySpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (prepared && player.isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }
}
