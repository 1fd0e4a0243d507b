// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

import android.os.Environment;

public class PolyvDevMountInfo {
    private static final PolyvDevMountInfo instance = new PolyvDevMountInfo();

    public static PolyvDevMountInfo getInstance() {
        return instance;
    }

    /** The external storage root. */
    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
