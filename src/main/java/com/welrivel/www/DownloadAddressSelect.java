/*
 * Shows a list screen titled "结业证" whose content is fetched rather than built here. onCreate sets
 * up the title bar and an empty scroll list. Then seeSubFunc opens a spinner and sends a
 * "getUserTrans" request carrying the isExam value from the launching intent. The refresh button
 * and a child result with "refresh" true both go through the same spin-then-fetch path.
 * contentLayout, wPTU, ScreenWidth and TextSize are public, so code outside the class can reach
 * the list container and scaling values.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class DownloadAddressSelect extends Activity {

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
	/**
	 * Defaults to "0", but onCreate overwrites it with the intent's "isExam" extra, which
	 * getStringExtra returns as null when the launcher did not set one.
	 */
	private String isExam = "0";

	// 创建事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取当前设备尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		super.onCreate(savedInstanceState);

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
			isExam = wIntent.getStringExtra("isExam");
			wsFH = new FunctionHeader(this, "结业证", new Intent(this,
					SelectPage.class).setType("CenterToFunctionSelect")
					.putExtra("UserCompetence", wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					getString(R.string.title_button_back));
			// The right header button becomes the refresh control; its listener is attached after
			// this block.
			wsFH.setRightButton(true, R.drawable.btn_refresh, 87, 55);
			// 右上角刷新按钮
			refresh = wsFH.getRightButton();
			wsMain.addView(wsFH);
			seeSubFunc();
		}

		// 设置刷新按钮的刷新效果
		refresh.setOnClickListener(RefreshUse);
		AppManager.getAppManager().addActivity(this);
	}

	// 设置对话框
	private void setLoding() {
		// Replaces Loading and dbk on every call, so each fetch uses its own dialog and helper.
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);

		Loading.show();
		dbk = new GetDataByVolley(this, Loading);
	}

	/**
	 * Top margin and height both come from TitleBarHeight times wPTU.scaleXValue; with a factor of
	 * 2 that is 150 pixels, leaving ScreenHeight-150 for the list.
	 */
	private void setScrollView() {
		RelativeLayout scrollList = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.scroll_list, null);
		// 根据内容显示控件
		LayoutParams tpL = new LayoutParams(ScreenWidth,
				ScreenHeight - (int) (TitleBarHeight * wPTU.scaleXValue));
		tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
		tpL.leftMargin = 0;
		scrollList.setLayoutParams(tpL);
		wsMain.addView(scrollList);
		contentLayout = (LinearLayout) scrollList
				.findViewById(R.id.contentLayout);
	}

	// 显示子功能
	private void seeSubFunc() {
		// 设置对话框
		setLoding();
		// Sends isExam unchanged alongside the fixed callback code 10009.
		dbk.setParam("getUserTrans", new String[][] {
				{ "CallBack", String.valueOf(10009) },{ "isExam", isExam }});
		dbk.GetData();
	}

	// 从子页面回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode 0 with "refresh" true reloads, and it goes through the same path as
		// tapping the refresh button. A child that finished without a result returns no data.
		boolean result = data != null && data.getBooleanExtra("refresh", false);

		switch (requestCode) {
		case 0:
			if (result)
				// 调用刷新按钮的点击回调
				refresh.callOnClick();
			break;
		}
	}

	// 刷新按钮处理
	private View.OnClickListener RefreshUse = new View.OnClickListener() {
		// Reloading starts only in onAnimationEnd, so the request begins after the icon's spin
		// finishes and goes through seeSubFunc with a fresh spinner.
		@Override
		public void onClick(View v) {
			Log.d("WaterSituation_RefreshUse", "Listener work");
			// 刷新圖標的轉向
			Animation buttonAnimation = AnimationUtils.loadAnimation(DownloadAddressSelect.this,
					R.anim.top_button_animation);
			buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					seeSubFunc();
				}
			});
			refresh.startAnimation(buttonAnimation);
		}
	};
}
