/*
 * Application subclass created before any activity. onCreate records the static instance and
 * configures the video SDK client, and addToRequestQueue lazily builds the one Volley queue that
 * every later request shares.
 */
package com.welrivel.www;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * 应用入口：保存单例、持有 Volley 请求队列，并设置视频 SDK 的服务器地址与下载目录
 */
public class App extends Application {
	private static App instance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PolyvSDKClient.getInstance().setServerUrl(getString(R.string.polyv_url));
		PolyvSDKClient.getInstance().setDownloadDir(new File(getExternalFilesDir(null), "polyvdownload"));
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * 请求加入队列，队列首次使用时建立
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		if (mRequestQueue == null) {
			// Built on first use; the application context keeps the queue from holding on to an
			// activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(req);
	}
}
