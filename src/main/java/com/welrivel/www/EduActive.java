/*
 * Shows the course activation screen. onCreate builds the "课程激活" title bar, with back and refresh
 * buttons, above an empty scroll list. Then seeSubFunc opens a spinner and sends an "Active"
 * request with callback code 10005 through GetDataByVolley. Tapping refresh spins the header icon
 * and repeats the same request when the animation ends. setLoding, seeSubFunc, dbk, contentLayout,
 * wPTU and ScreenWidth are public, so other code can start a reload or reach the list container;
 * setLoding must precede any use of dbk because it creates it.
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

public class EduActive extends Activity {

	/**
	 * TitleBarHeight is in layout units that setScrollView scales by wPTU.scaleXValue.
	 */
	private final int TitleBarHeight = 75, TextSize = 32;
	private RelativeLayout wsMain;
	private int ScreenHeight;
	public int ScreenWidth;
	private Intent wIntent;
	public ParseToUseObj wPTU;
	private UserCompetence wUct;
	private FunctionHeader wsFH;
	public LinearLayout contentLayout;
	public GetDataByVolley dbk;
	private ProgressDialog Loading;
	private Button refresh;

	// 创建事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which Android requires for window features.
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
			wsFH = new FunctionHeader(this, "课程激活", new Intent(this,
					SelectPage.class).setType("CenterToFunctionSelect")
					.putExtra("UserCompetence", wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					getString(R.string.title_button_back));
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
	public void setLoding() {
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);

		Loading.show();
		dbk = new GetDataByVolley(this, Loading);
	}

	/**
	 * With scaleXValue 1.2 the title area is (int)(75*1.2)=90 pixels, so the list starts 90 pixels
	 * down and is ScreenHeight-90 tall.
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
	public void seeSubFunc() {
		// 设置对话框
		setLoding();
		dbk.setParam("Active", new String[][] { { "CallBack",
			String.valueOf(10005) } });
		dbk.GetData();
	}

	// 刷新按钮处理
	private View.OnClickListener RefreshUse = new View.OnClickListener() {
		// The request is deferred to onAnimationEnd, so each refresh runs after the icon's spin
		// finishes and goes through seeSubFunc with a new spinner and helper.
		@Override
		public void onClick(View v) {
			Log.d("WaterSituation_RefreshUse", "Listener work");
			// 刷新圖標的轉向
			Animation buttonAnimation = AnimationUtils.loadAnimation(EduActive.this,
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
