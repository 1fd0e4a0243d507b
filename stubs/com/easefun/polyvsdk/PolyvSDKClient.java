// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

import java.io.File;

/** Holds the stand-in's settings, given by App: the server address and the download dir. */
public class PolyvSDKClient {
    private static final PolyvSDKClient instance = new PolyvSDKClient();
    private String serverUrl;
    private File downloadDir;

    public static PolyvSDKClient getInstance() {
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    String getServerUrl() {
        return serverUrl;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }
}
