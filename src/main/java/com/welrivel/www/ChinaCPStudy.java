/*
 * Full-screen activity that places a header bar over the top band and fills the rest with a
 * JavaScript-enabled WebView loading the url extra. Sizes come from ParseToUseObj: the design bar
 * height of 75 is scaled by scaleXValue, and that height is both the web view's top margin and the
 * amount subtracted from its height.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.ParseToUseObj;

import SubControl.FunctionHeader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * 外部平台课程学习：在网页中打开 Intent 的 "url"。
 * 返回时带 refresh=true，学习计划列表据此重新加载（学时可能已变化）。
 */
public class ChinaCPStudy extends Activity {
	private final int TitleBarHeight = 75;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is created, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ParseToUseObj wPTU = new ParseToUseObj(dm.widthPixels, dm.heightPixels, this);

		RelativeLayout wsMain = new RelativeLayout(this);
		setContentView(wsMain);

		WebView webview = new WebView(this);
		// On a 1080x1920 screen scaleXValue is 2.0, so the bar is 150 px and the web view is
		// 1080x1770, starting at y=150.
		RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(dm.widthPixels,
				dm.heightPixels - (int) (wPTU.scaleXValue * TitleBarHeight));
		tpL.topMargin = (int) (wPTU.scaleXValue * TitleBarHeight);
		webview.setLayoutParams(tpL);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of being handed to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		wsMain.addView(webview);

		FunctionHeader wsFH = new FunctionHeader(this, "课程学习", new Intent(this, SelectPage.class));
		wsFH.setLeftButton(true, R.drawable.title_button, 87, 55, getString(R.string.title_button_back));
		wsFH.setIsRefresh(true);
		wsMain.addView(wsFH);

		// 按返回键退出时同样带回 refresh=true
		setResult(RESULT_OK, new Intent().putExtra("refresh", true));
		webview.loadUrl(getIntent().getStringExtra("url"));

		AppManager.getAppManager().addActivity(this);
	}
}
