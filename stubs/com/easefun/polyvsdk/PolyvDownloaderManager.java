// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

public class PolyvDownloaderManager {
    /** A downloader for the file of (vid, bitRate); nothing starts until its start(). */
    public static PolyvDownloader getPolyvDownloader(String vid, int bitRate) {
        return new PolyvDownloader(vid, bitRate);
    }

    /** The stand-in downloads whole files, so the speed type changes nothing. */
    public static PolyvDownloader getPolyvDownloader(String vid, int bitRate, Video.HlsSpeedType speedType) {
        return getPolyvDownloader(vid, bitRate);
    }
}
