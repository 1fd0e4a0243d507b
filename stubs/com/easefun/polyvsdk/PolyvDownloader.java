// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file of (vid, bitRate) on a worker thread into <downloadDir>/<vid>_<bitRate>.mp4,
 * then stores the video's info beside it as <vid>_<bitRate>.json, which marks the file complete.
 */
public class PolyvDownloader {
    private final String vid;
    private final int bitRate;
    private PolyvDownloadProgressListener listener;
    /** The thread of the running transfer; null when not running. */
    private Thread worker;

    PolyvDownloader(String vid, int bitRate) {
        this.vid = vid;
        this.bitRate = bitRate;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
        this.listener = listener;
    }

    /** Downloads the file from its start, unless already running. */
    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(this::download);
            worker.start();
        }
    }

    /** Stops the transfer; no callback comes once this has returned. */
    public synchronized void stop() {
        worker = null;
    }

    private void download() {
        String name = vid + "_" + bitRate;
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        try {
            JSONArray infos = SDKUtil.loadVideoInfo(vid);
            if (infos == null) throw new IOException("no info for video " + vid);
            JSONObject info = infos.getJSONObject(0);
            long total = info.getLong("filesize" + bitRate), current = 0;
            dir.mkdirs();
            URL url = new URL(PolyvSDKClient.getInstance().getServerUrl() + name + ".mp4");
            try (InputStream in = url.openStream();
                 OutputStream out = new FileOutputStream(new File(dir, name + ".mp4"))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    synchronized (this) {
                        if (worker != Thread.currentThread()) return;
                        listener.onDownload(current, total);
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(new File(dir, name + ".json"))) {
                out.write(info.toString().getBytes("UTF-8"));
            }
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                    listener.onDownloadSuccess();
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(e.toString()));
                }
            }
        }
    }

    /** Deletes the downloaded files of vid, every bit rate. */
    public static void deleteVideo(String vid) {
        File[] files = PolyvSDKClient.getInstance().getDownloadDir().listFiles();
        if (files != null) for (File f : files) if (f.getName().startsWith(vid + "_")) f.delete();
    }

    /** Deletes every file in the download dir. */
    public static void cleanDownloadDir() {
        File[] files = PolyvSDKClient.getInstance().getDownloadDir().listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
