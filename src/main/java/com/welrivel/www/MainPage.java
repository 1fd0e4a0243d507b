/*
 * Hosts the app's five-tab home screen and starts its first server requests. onCreate closes
 * earlier managed activities and stores the app version and base address in shared static fields.
 * It then sends three GetDataByVolley requests, all to that address. SetPager builds the ViewPager
 * and tab indicator and keeps the chosen tab in selectIndex. dispatchTouchEvent uses selectIndex,
 * the screen width saved in onCreate and the WebView passed to preventParentTouchEvent to send
 * touches in one band of the first tab straight to that WebView. onDestroy closes every managed
 * activity and ends the process.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.UpdateAppManager;

import SubControl.MineWebView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.viewpagerindicator.TabPageIndicator;

public class MainPage extends FragmentActivity{
    
	/**
	 * Tab titles. Their count sets the page count, and NEWSURL, picsUrl and NEWSID each hold five
	 * entries, so every position getItem receives is in range.
	 */
	public static final String[] CONTENT = new String[] { "首页", "行业", "活动", "帮手", "养车" };
	public static final String[] NEWSURL = new String[]{ "http://portal.example/APP-jiaoyuyun/newlist.html", "http://portal.example/APP-jiaoyuyun/newlist.html","http://portal.example/APP-jiaoyuyun/newlist.html",
			"http://portal.example/APP-jiaoyuyun/newlist.html","http://portal.example/APP-jiaoyuyun/newlist.html"};
	/**
	 * Starts with five null slots, one per tab.
	 */
	public static final String[] picsUrl = new String[5];
	private int ScreenWidth;
	public static final int[] NEWSID = new int[]{0,1,2,3,4};//栏目id
	public UpdateAppManager updateManager;
	private MineWebView mDispatchWebView;//获取分发触摸事件的webview
	private int selectIndex;
	
	/**
	 * Order matters here. Earlier managed activities are closed before this one registers itself
	 * at the end, so it is not closed with them. The window feature is requested before
	 * setContentView, as Android requires. AppVer and totalUrl are set before the three requests,
	 * which read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
	  //关闭其他activity 
	  AppManager.getAppManager().finishAllActivity();  
	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);//去除界面顶部的标题栏
	  super.onCreate(savedInstanceState);	
	  // 设置界面视图
	  setContentView(R.layout.activity_main);
	  	  
	  //获取应用信息
	  FunctionCallBack.AppVer = FunctionCallBack.getVersion(this);
	  //获取Url地址
	  GetDataByVolley.totalUrl = getString(R.string.url);
	  //请求获取其他各接口信息
	  getUrls();
	  
	  //在线检查最新版本号
	  getVerOnline();
	  
	  // Uses the same base address as the two requests before it; the CallBack number goes along
	  // as a request parameter.
	  GetDataByVolley dbk = new GetDataByVolley(this, null);
	  dbk.setParam("getMenu",
				new String[][] { { "CallBack", String.valueOf(10100)} });
	  dbk.GetData(GetDataByVolley.totalUrl);
	  
	  // The pixel width kept here sets the height of the touch band in dispatchTouchEvent.
	  DisplayMetrics dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  ScreenWidth = dm.widthPixels; // 屏幕宽度（像素）
	  
	  //将activity加入管理中
	  AppManager.getAppManager().addActivity(this);
	}
	
	private void getVerOnline(){
		GetDataByVolley dbk = new GetDataByVolley(this, null);
		dbk.setParam("getVerEx",
				new String[][] { { "ver", FunctionCallBack.AppVer}, { "CallBack", String.valueOf(10035) } });
		dbk.GetData(GetDataByVolley.totalUrl);
	}
	
	private void getUrls(){
		FunctionCallBack.setLoding(this);	
		
		GetDataByVolley dbk = new GetDataByVolley(this, FunctionCallBack.Loading);
		dbk.setParam("getInterfaceAddress",
					new String[][] { { "CallBack", String.valueOf(10023) } });
		dbk.GetData(GetDataByVolley.totalUrl);
	}
	
	public void SetPager(){
		FragmentPagerAdapter adapter = new WelriVelAdapter(getSupportFragmentManager(),this);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
	        @Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				//当前选择的标签主页
				MainPage.this.selectIndex = arg0;
			}
		});
	}
	
	
	class WelriVelAdapter extends FragmentPagerAdapter {
		private Context parentContext;
        public WelriVelAdapter(FragmentManager fm,Context context) {
            super(fm);
            parentContext = context;
        }
        @Override
        public Fragment getItem(int position) {
            // One position picks the column id, list address and picture address for that tab's
            // fragment.
            return FirstFragment.newInstance(NEWSID[position],NEWSURL[position],picsUrl[position],parentContext);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
	
	@Override
	public void onDestroy() {
		//关闭所有activity
		AppManager.getAppManager().finishAllActivity();
		// After the managed activities are finished, System.exit ends the whole process.
		super.onDestroy();
		//结束应用进程
		System.exit(0);
	}
	
	//取得webview进行分发
	public void preventParentTouchEvent(WebView view){
		// The view must be a MineWebView, or this cast throws ClassCastException.
		mDispatchWebView=(MineWebView) view;
	}
	//重载dispatchTouchEvent进行分发事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Only the first tab uses this routing, and only after a WebView has been registered.
		if(selectIndex==0){
			// Worked band: on a 1080-pixel-wide screen, 1080*345/793 is 469 in integer math. A raw
			// Y strictly between 180 and 649 is then fed to the WebView and consumed here.
			double pivotY = ev.getRawY();
			//当前坐标是否在webview的区域内
			if(pivotY<(180+ScreenWidth*345/793)&&pivotY>180&&mDispatchWebView!=null){
				mDispatchWebView.onTouchEvent(ev);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
