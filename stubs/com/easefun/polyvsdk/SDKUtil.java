// A stand-in for the Polyv video SDK, which cannot be had here; it works against the replacement
// server (video info <serverUrl><vid>.json, files <serverUrl><vid>_<bitRate>.mp4).
package com.easefun.polyvsdk;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class SDKUtil {
    /** Fetches the video's info from the server, blocking: an array of one object, or null on failure. */
    public static JSONArray loadVideoInfo(String vid) {
        String url = PolyvSDKClient.getInstance().getServerUrl() + vid + ".json";
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return new JSONArray().put(new JSONObject(scanner.useDelimiter("\\A").next()));
        } catch (Exception e) {
            Log.e("SDKUtil", url, e);
            return null;
        }
    }
}
