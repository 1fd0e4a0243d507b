// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** A video's info from the server. */
public class Video {
    public enum HlsSpeedType {
        SPEED_1X;

        /** "1x" gives SPEED_1X. */
        public static HlsSpeedType getHlsSpeedType(String speed) {
            return valueOf("SPEED_" + speed.toUpperCase(Locale.ROOT));
        }
    }

    public interface OnVideoLoaded {
        void onloaded(Video v);
    }

    private final JSONObject info;

    private Video(JSONObject info) {
        this.info = info;
    }

    /** Size in bytes of the file at bit rate 1..3. */
    public long getFileSize(int bitRate) {
        return info.optLong("filesize" + bitRate);
    }

    /** Fetches the info on a worker thread and hands it to callback on the main thread;
     *  no call on failure. */
    public static void loadVideo(String vid, OnVideoLoaded callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONArray info = SDKUtil.loadVideoInfo(vid);
            if (info != null) main.post(() -> callback.onloaded(new Video(info.optJSONObject(0))));
        }).start();
    }
}
