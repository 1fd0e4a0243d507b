/*
 * Shows exam notices in a WebView beneath a "考试通知" title bar. setScrollView builds the WebView
 * with JavaScript on and at once calls seeSubFunc, which shows a spinner and sends a "getNotice"
 * request with callback code 10026. setWebViewLoad is public, so the page URL can be loaded into
 * the view from outside this class. The WebViewClient closes the current spinner when a page
 * finishes or fails, and shows a toast on failure. Refresh reloads the current page directly,
 * without a spinner or a new request.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

public class ExamInfo extends Activity {

	private final int TitleBarHeight = 75;
	public final int TextSize = 24;
	private RelativeLayout wsMain;
	private int ScreenHeight;
	public int ScreenWidth;
	private Intent wIntent;
	public ParseToUseObj wPTU;
	private UserCompetence wUct;
	private FunctionHeader wsFH;
	public LinearLayout contentLayout;
	private ProgressDialog Loading;
	private Button refresh;
	private GetDataByVolley dbk;
	private WebView webview;

	// 创建事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 获取当前设备尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		// 获取页面
		wsMain = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.center_page, null);
		// 指定页面
		setContentView(wsMain);
		// 初始化数据处理对象
		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);
		// 设置可滚动列表
		setScrollView();
		// 获取Intent
		wIntent = getIntent();
		// 判空处理
		if (wIntent != null) {
			wsFH = new FunctionHeader(this, "考试通知", new Intent(this,
					SelectPage.class).setType("CenterToFunctionSelect")
					.putExtra("UserCompetence", wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					getString(R.string.title_button_back));
			wsFH.setRightButton(true, R.drawable.btn_refresh, 87, 55);
			// 右上角刷新按钮
			refresh = wsFH.getRightButton();
			wsMain.addView(wsFH);
		}
		// 设置刷新按钮的刷新效果
		refresh.setOnClickListener(RefreshUse);
		AppManager.getAppManager().addActivity(this);
	}

	// 设置对话框
	private void setLoding(String loadMsg) {
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage(loadMsg);
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);

		Loading.show();
		dbk = new GetDataByVolley(this, Loading);
	}

	/**
	 * The WebView area starts below the title bar: with scaleXValue 1.5 the margin is
	 * (int)(75*1.5)=112 pixels and the height ScreenHeight-112.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setScrollView() {
		// 设置可滚动列表
		LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(
				R.layout.webview, null);
		// 根据内容显示控件
		LayoutParams tpL = new LayoutParams(ScreenWidth,
				ScreenHeight - (int) (TitleBarHeight * wPTU.scaleXValue));
		tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
		tpL.leftMargin = 0;
		rl.setLayoutParams(tpL);
		wsMain.addView(rl);
		webview = (WebView) rl.findViewById(R.id.webView);
		// 设置页面与JavaScript交互
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// 发送信息
		seeSubFunc();
		webview.setWebViewClient(new WebViewClient() {
			// Loads every link inside this WebView and returns true, so the system does not hand
			// the link to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Checks isShowing, so a spinner already closed, or none at all, is left alone.
				if (Loading != null && Loading.isShowing()) {
					Loading.hide();
					Loading.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (Loading != null && Loading.isShowing()) {
					Loading.hide();
					Loading.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(ExamInfo.this, "加载失败，请稍候再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
		contentLayout = (LinearLayout) webview.findViewById(R.id.contentLayout);
	}

	// 显示子功能
	private void seeSubFunc() {
		// 设置对话框
		setLoding("数据获取中.....");
		dbk.setParam("getNotice", new String[][] { { "CallBack",
				String.valueOf(10026) } });
		dbk.GetData();
	}

	// 刷新按钮处理
	private View.OnClickListener RefreshUse = new View.OnClickListener() {
		// Opens no spinner and sends no new request; the WebView just fetches its current URL
		// again.
		public void onClick(View v) {
			webview.reload();
		}
	};

	/**
	 * Opens the "网页加载中" spinner, which onPageFinished or onReceivedError closes. It then appends a
	 * random r parameter with "&", so "page?id=1" becomes something like "page?id=1&r=0.42..." and
	 * each load has a distinct URL.
	 */
	public void setWebViewLoad(String url) {
		setLoding("网页加载中.....");
		webview.loadUrl(url + "&r=" + Math.random());
	}
}
