// A stand-in for the Polyv video SDK's player view, which cannot be had here: it shows no picture,
// only a clock that advances while started, up to the video's duration from its info.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.SDKUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Scanner;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl, IMediaPlayer {
    public interface OnVideoStatusListener {
        void onStatus(int status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private OnVideoStatusListener statusListener;
    private boolean prepared, released;
    /** In ms: the video's length, and the position when playback last started or stopped. */
    private int duration, position;
    /** uptimeMillis() when playback started; -1 while not playing. */
    private long startedAt = -1;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController controller) {
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    /** Plays the video online. */
    public void setVideoId(String vid) {
        open(vid, null);
    }

    /** Plays the downloaded file of (vid, bitRate) if its download is complete, otherwise online. */
    public void setVid(String vid, int bitRate) {
        open(vid, new File(PolyvSDKClient.getInstance().getDownloadDir(), vid + "_" + bitRate + ".json"));
    }

    /**
     * Reads the video's info (stored with the download, or from the server) on a worker thread, then
     * prepares on the main thread and starts an online video. If there is no info, reports status -1.
     */
    private void open(String vid, File localInfo) {
        new Thread(() -> {
            boolean local = localInfo != null && localInfo.exists();
            try {
                JSONObject info;
                if (local) {
                    try (Scanner scanner = new Scanner(localInfo, "UTF-8")) {
                        info = new JSONObject(scanner.useDelimiter("\\A").next());
                    }
                } else {
                    info = SDKUtil.loadVideoInfo(vid).getJSONObject(0);
                }
                int ms = info.getInt("seconds") * 1000;
                handler.post(() -> prepare(ms, !local));
            } catch (Exception e) {
                Log.e("IjkVideoView", "cannot open video " + vid, e);
                handler.post(() -> {
                    if (!released) statusListener.onStatus(-1);
                });
            }
        }).start();
    }

    private void prepare(int ms, boolean online) {
        if (released) return;
        duration = ms;
        prepared = true;
        preparedListener.onPrepared(this);
        if (online) start();
    }

    private void complete() {
        position = duration;
        startedAt = -1;
        completionListener.onCompletion(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoStatusListener(OnVideoStatusListener listener) {
        statusListener = listener;
    }

    /** A scaling hint; the stand-in draws no picture, so there is nothing to scale. */
    public void setVideoLayout(int layout) {
    }

    /** Null until prepared. */
    public IMediaPlayer getMediaPlayer() {
        // This returns the view itself, since the stub has no separate player, whereas ijkplayer's
        // view hands out its underlying media player.
        return prepared ? this : null;
    }

    @Override
    public void start() {
        // A start or seek made before prepare is dropped here; Android's VideoView, whose control
        // contract this follows, remembers it and applies it once prepared.
        if (prepared && !released && startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(completion, duration - position);
        }
    }

    @Override
    public void pause() {
        if (startedAt >= 0) {
            position = getCurrentPosition();
            startedAt = -1;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void seekTo(long msec) {
        boolean playing = isPlaying();
        pause();
        position = (int) Math.max(0, Math.min(msec, duration));
        if (playing) start();
    }

    @Override
    public void seekTo(int msec) {
        seekTo((long) msec);
    }

    @Override
    public void release() {
        pause();
        released = true;
    }

    @Override
    public int getCurrentPosition() {
        if (startedAt < 0) return position;
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return startedAt >= 0;
    }

    @Override
    public int getBufferPercentage() {
        // This is fixed at 100 because nothing streams, where a real player reports how much of
        // the stream has buffered.
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
