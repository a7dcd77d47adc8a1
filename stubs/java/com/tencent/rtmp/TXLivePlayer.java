// Stand-in for the LiteAV player (com.tencent.rtmp.TXLivePlayer). Sources: http/https URLs are checked through OkHttp,
// plain paths are local files, rtmp:// live streams are checked by connecting to their host. Video files play in
// android.media.MediaPlayer (shown in the TXCloudVideoView's SurfaceView); a live stream is not decoded, sends no
// progress and ends only on stopPlay. Events come later on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final int RTMP_DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 8000;
    private static OkHttpClient httpClient;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private int renderMode;
    private ITXLivePlayListener listener;

    private MediaPlayer mediaPlayer;
    private Call probeCall;
    private int session; // 每次 startPlay/stopPlay 递增，旧回调丢弃
    private boolean started, paused, ended, prepared;
    private int pendingSeek = -1;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                Bundle param = event("playing");
                param.putInt("EVT_PLAY_PROGRESS", mediaPlayer.getCurrentPosition() / 1000);
                param.putInt("EVT_PLAY_DURATION", Math.max(mediaPlayer.getDuration(), 0) / 1000);
                send(session, TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * The context is ignored here, while the LiteAV player uses it to set up its own playback
     * engine.
     */
    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        SurfaceView old = surfaceOf(playerView);
        if (old != null) {
            old.getHolder().removeCallback(surfaceCallback);
        }
        playerView = view;
        SurfaceView surfaceView = surfaceOf(view);
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(surfaceCallback);
        }
    }

    /**
     * The config is stored but never read, so settings such as cache time and connect retries have
     * no effect here, unlike in LiteAV.
     */
    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    /**
     * Kept; the surface shows the video at its own aspect.
     */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /**
     * null detaches: events not yet delivered are dropped.
     */
    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * 2007 while opening, 2004 on start, 2005 about every second, 2006 at the end; -2301 when the
     * source cannot be reached.
     */
    public void startPlay(final String url, int type) {
        stopPlay(true);
        final int s = session;
        started = true;
        send(s, TXLiveConstants.PLAY_EVT_PLAY_LOADING, event("loading"));
        if (url == null) {
            fail(s, "no play url");
        } else if (type == PLAY_TYPE_LIVE_RTMP) {
            probeLive(s, url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            probeHttp(s, url);
        } else if (new File(url).isFile()) {
            open(s, url);
        } else {
            fail(s, "file not found: " + url);
        }
    }

    /**
     * The clearLastFrame flag is ignored here, whereas LiteAV clears the last picture from the
     * view when it is true.
     */
    public void stopPlay(boolean clearLastFrame) {
        session++;
        started = false;
        paused = false;
        ended = false;
        prepared = false;
        pendingSeek = -1;
        handler.removeCallbacks(progressTask);
        if (probeCall != null) {
            probeCall.cancel();
            probeCall = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (started && !ended && !paused) {
            paused = true;
            handler.removeCallbacks(progressTask);
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void resume() {
        if (started && !ended && paused) {
            paused = false;
            if (prepared) {
                mediaPlayer.start();
                handler.post(progressTask);
            }
        }
    }

    /**
     * Position in seconds; before the file is open it is applied once it is.
     */
    public void seek(int seconds) {
        if (prepared) {
            mediaPlayer.seekTo(seconds * 1000);
        } else if (started) {
            pendingSeek = seconds;
        }
    }

    public boolean isPlaying() {
        return started && !paused && !ended;
    }

    private void probeHttp(final int s, final String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(s, "bad url: " + url);
            return;
        }
        probeCall = client().newCall(request);
        probeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(s, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (s != session) {
                            return;
                        }
                        if (ok) {
                            open(s, url);
                        } else {
                            fail(s, "HTTP " + code);
                        }
                    }
                });
            }
        });
    }

    private void probeLive(final int s, final String url) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    URI uri = new URI(url);
                    int port = uri.getPort() > 0 ? uri.getPort() : RTMP_DEFAULT_PORT;
                    socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            send(s, TXLiveConstants.PLAY_EVT_PLAY_BEGIN, event("live stream connected"));
                        }
                    });
                } catch (Exception e) {
                    postFail(s, String.valueOf(e.getMessage()));
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "TXLivePlayer");
        thread.setDaemon(true);
        thread.start();
    }

    private void open(final int s, String source) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (s != session) {
                    return;
                }
                prepared = true;
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek * 1000);
                    pendingSeek = -1;
                }
                if (!paused) {
                    mp.start();
                    handler.post(progressTask);
                }
                send(s, TXLiveConstants.PLAY_EVT_PLAY_BEGIN, event("play begin"));
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (s != session) {
                    return;
                }
                ended = true;
                handler.removeCallbacks(progressTask);
                send(s, TXLiveConstants.PLAY_EVT_PLAY_END, event("play end"));
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (s == session) {
                    fail(s, "media error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
        } catch (Exception e) {
            fail(s, String.valueOf(e.getMessage()));
            return;
        }
        SurfaceView surfaceView = surfaceOf(playerView);
        if (surfaceView != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        mediaPlayer.prepareAsync();
    }

    private void postFail(final int s, final String description) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s == session) {
                    fail(s, description);
                }
            }
        });
    }

    /**
     * The source cannot be reached or played: -2301, playback stops.
     */
    private void fail(int s, String description) {
        started = false;
        prepared = false;
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        send(s, TXLiveConstants.PLAY_ERR_NET_DISCONNECT, event(description));
    }

    private void send(final int s, final int code, final Bundle param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s == session && listener != null) {
                    listener.onPlayEvent(code, param);
                }
            }
        });
    }

    private static Bundle event(String description) {
        Bundle param = new Bundle();
        param.putString("EVT_DESCRIPTION", description);
        return param;
    }

    private static SurfaceView surfaceOf(TXCloudVideoView view) {
        if (view != null && view.getChildCount() > 0 && view.getChildAt(0) instanceof SurfaceView) {
            return (SurfaceView) view.getChildAt(0);
        }
        return null;
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
