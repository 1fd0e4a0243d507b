// A stand-in for the Polyv video SDK's player listener, which cannot be had here.
package com.easefun.polyvsdk.ijk;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PolyvOnPreparedListener implements IMediaPlayer.OnPreparedListener {
    private final String path;
    private final String vid;

    public PolyvOnPreparedListener(String path, String vid) {
        this.path = path;
        this.vid = vid;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.i("PolyvOnPrepared", "prepared " + vid + " " + path);
    }
}
