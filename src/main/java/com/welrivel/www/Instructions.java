/*
 * Shows the help screen: a title header with a back button to SelectPage and, below it, a web view
 * sized to fill the rest of the screen. On creation it shows a non-cancelable spinner and sends a
 * "getHelp" request. setWebViewLoad shows the spinner again and loads the URL it is given with a
 * random suffix, and the web view's client closes the spinner when the page finishes or fails.
 * Sizes come from the screen metrics, scaled through ParseToUseObj.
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
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Instructions extends Activity {

	private final int TitleBarHeight = 75;
	public final int TextSize = 32;

	public int ScreenWidth;
	private int ScreenHeight;

	public ParseToUseObj wPTU;

	private RelativeLayout wsMain;
	private FunctionHeader wsFH;
	private WebView webview;
	public LinearLayout contentLayout;

	public GetDataByVolley dbk;

	private UserCompetence wUct;
	
	private Intent wIntent;
	private ProgressDialog Loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		wsMain = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.center_page, null);
		setContentView(wsMain);
		// wPTU must exist before setScrollView runs, since that method reads its scaleXValue to
		// size the title bar.
		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);

		setScrollView();

		wIntent = this.getIntent();
		if (wIntent != null) {
					
			// The back button leads to SelectPage with the type "CenterToFunctionSelect" and
			// carries wUct as the "UserCompetence" extra.
			wsFH = new FunctionHeader(this, "使用帮助", new Intent(
					Instructions.this, SelectPage.class)
					.setType("CenterToFunctionSelect").putExtra("UserCompetence",
							wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					getString(R.string.title_button_back));
			wsMain.addView(wsFH);
		}
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Each call creates a new dialog and a new GetDataByVolley, replacing Loading and dbk. The
	 * user can't cancel the dialog, so only code such as the web view client below closes it.
	 */
	public void setLoding() {
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		dbk = new GetDataByVolley(this, Loading);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setScrollView() {
		LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(
				R.layout.webview, null);
		// The title bar's height is scaled: with scaleXValue 1.5, 75 * 1.5 = 112.5 becomes 112, so
		// the web view starts 112 pixels down and is ScreenHeight - 112 tall.
		RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(
				ScreenWidth, ScreenHeight
						- (int) (wPTU.scaleXValue * TitleBarHeight));
		tpL.topMargin = (int) (wPTU.scaleXValue * TitleBarHeight);
		tpL.leftMargin = 0;
		rl.setLayoutParams(tpL);
		wsMain.addView(rl);

		webview = (WebView) rl.findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		seeSubFunc();
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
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
				Toast.makeText(Instructions.this, "加载失败，请稍候再试", Toast.LENGTH_SHORT)
						.show();
			}
		});
		contentLayout = (LinearLayout) webview
				.findViewById(R.id.contentLayout);
	}

	public void seeSubFunc() {
		setLoding();
		dbk.setParam("getHelp", new String[][] {
				{ "CallBack", String.valueOf(10024) } });
		dbk.GetData();
	}

	public void setWebViewLoad(String url) {
		setLoding();
		// The URL must already carry a query for "&r=" to join it; Math.random gives each load a
		// new address.
		webview.loadUrl(url+"&r="+Math.random());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Focus goes back to the web view after every touch, whether it was handled or not, and
		// the result of normal dispatch is returned unchanged.
		boolean status = super.dispatchTouchEvent(ev);
		webview.requestFocus();
		return status;
	}
}
