/*
 * Lists the user's training entries for the simulated exam. onCreate sizes a scroll area below the
 * header and reads the "isExam" extra. It then adds a header with back and refresh buttons and
 * sends a "getUserTrans" request through GetDataByVolley. Each refresh click repeats seeSubFunc,
 * which shows a new loading dialog and creates a new GetDataByVolley before sending the same
 * request. contentLayout is the scroll area's inner container and is public.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SimulateUserTrainInfo extends Activity {
	public ParseToUseObj wPTU;			// 跨平台工具类
	/**
	 * Scaled by wPTU.scaleXValue to size and offset the scroll area.
	 */
	private final int TitleBarHeight = 75;			// 标题栏高度
	public final int TextSize = 24;					// 默认字体大小
	private Intent wIntent;							// 页面跳转设定
	private UserCompetence wUct;					// 功能权限信息
	private int ScreenHeight;

	private RelativeLayout wsMain;
	private FunctionHeader wsFH;					// 页眉控件
	public ProgressDialog Loading;
	public GetDataByVolley dbk;						// 返回信息处理
	public LinearLayout contentLayout;
	public int ScreenWidth;
	private Button refresh;
	/**
	 * Starts as "0" but is replaced by the "isExam" extra, which is null when the extra is absent;
	 * sent as a request parameter.
	 */
	private String isExam="0";	//是否是考试
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;
		
		//加载页
		wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.center_page, null);
		setContentView(wsMain);
		
		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);
		// Needs wPTU for scaling, so it runs after wPTU is created.
		setScrollView();
		wIntent = getIntent();
		if (wIntent != null) {
			isExam=wIntent.getStringExtra("isExam");
			//标题
			wsFH = new FunctionHeader(this, "模拟考试", new Intent(this,
					SelectPage.class).setType("CenterToFunctionSelect").putExtra(
							"UserCompetence", wUct));
			wsFH.setLeftButton(true, R.drawable.title_button,
					87, 55,
					getString(R.string.title_button_back));
			wsFH.setRightButton(true, R.drawable.btn_refresh,87, 55);
			refresh=wsFH.getRightButton();
			wsMain.addView(wsFH);
			seeSubFunc();
		}
		refresh.setOnClickListener(RefreshUse);

		AppManager.getAppManager().addActivity(this);
	}
	/**
	 * 设定loading条
	 */
	public void setLoding(){
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置外观造型
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);// 设置不可被取消
		Loading.show();
		
		// A new instance per load, tied to the dialog just shown.
		dbk = new GetDataByVolley(this,Loading);
	}
	
	/**
	 * 设定滚动单元
	 */
	private void setScrollView(){
		RelativeLayout scrollList = (RelativeLayout) getLayoutInflater().inflate(R.layout.scroll_list, null);
		// Fills the screen below one scaled title bar: with height 1280 and scale 1.5 the top
		// margin is 112 and the height is 1168.
		RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight - (int) (TitleBarHeight * wPTU.scaleXValue));
		tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
		tpL.leftMargin = 0;
		scrollList.setLayoutParams(tpL);
		wsMain.addView(scrollList);
		contentLayout = (LinearLayout) scrollList.findViewById(R.id.contentLayout);
	}
	/**
	 * 子功能实现
	 */
	private void seeSubFunc() {
		setLoding();
		// The request name and CallBack value are handed to GetDataByVolley together with isExam.
		dbk.setParam("getUserTrans", new String[][]{
				{"CallBack",String.valueOf(100091)},
				{"isExam",isExam}
			});
		dbk.GetData();
	}
	/**
	 * 绑定子功能入口
	 */
    private View.OnClickListener RefreshUse = new View.OnClickListener() {
        public void onClick(View v) {
        	seeSubFunc();	
        }
    };
}
