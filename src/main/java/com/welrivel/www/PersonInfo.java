/*
 * Shows the student's personal information page in a WebView below a header bar that has back and
 * refresh buttons. onCreate measures the screen, inflates center_page and builds the ParseToUseObj
 * scaler. Then setScrollView places the WebView under the title bar and starts a "getStudentInfo"
 * request through GetDataByVolley while a progress dialog is shown. The WebView client closes that
 * dialog when a page finishes or fails. setWebViewLoad lets outside code load a new url, and
 * refresh reloads the current page.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

//描  述：个人信息界面
public class PersonInfo extends Activity {

	//类实例化
	private FunctionHeader wsFH;
	private Intent wIntent;	
	public ParseToUseObj wPTU;
	private RelativeLayout wsMain;
	private Button refresh;
	public LinearLayout contentLayout;
	// 屏幕宽
	public int ScreenWidth;
	// 标题栏高度
	private final int TitleBarHeight = 75;
	//==================正常使用参数==================
	public final int TextSize = 24;
	private  int ScreenHeight;
	//uc的实例
	private UserCompetence wUct;
	//与服务器交互的方法集合
	private GetDataByVolley dbk;
	
	//web容器
	private WebView webview;
	
	//正在加载
	private ProgressDialog Loading;
	
			//onCreate
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				//先隐藏标题
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
				super.onCreate(savedInstanceState);
				DisplayMetrics dm = new  DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				ScreenHeight=dm.heightPixels;
				ScreenWidth=dm.widthPixels;
				wsMain = (RelativeLayout) getLayoutInflater().inflate(
						R.layout.center_page, null);
				setContentView(wsMain);
				// Must be created before setScrollView, which sizes its container with
				// wPTU.scaleXValue.
				wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight,this);// 参数转换
				
				//设置scrollview
				setScrollView();
				wIntent = getIntent();
				if (wIntent != null) {
					// The header's intent leads to SelectPage with type "CenterToFunctionSelect"
					// and carries wUct as an extra.
					wsFH=new FunctionHeader(this,"个人信息",new Intent(
							this, SelectPage.class)
					.setType("CenterToFunctionSelect")
					.putExtra("UserCompetence",wUct)
					);
					//设置标题栏左按钮及右按钮
					wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
							getString(R.string.title_button_back));
					// The refresh button uses the same 87×55 size as the back button;
					// getRightButton then hands back that same button for the click handler.
					wsFH.setRightButton(true,R.drawable.btn_refresh, 87, 55);
					//获取按钮的实例
					refresh=wsFH.getRightButton();					
					// Added after the WebView container, so the header is drawn above it in the
					// RelativeLayout.
					wsMain.addView(wsFH);
				}	
				//刷新按钮事件
			   refresh.setOnClickListener(RefreshUse);
			   //加入Activity管理
			   AppManager.getAppManager().addActivity(this);
			}
				
	//=======正在加载=========
	private void setLoding(String loadMsg)
	{
		// Each call creates a new non-cancelable spinner and replaces Loading, and dbk is rebuilt
		// around that new dialog. Only the latest dialog is the one the WebView client can close.
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage(loadMsg);
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();	
		dbk = new GetDataByVolley(this,Loading);
	}
               
			//设置实现滚动的web页面
			@SuppressLint("SetJavaScriptEnabled")
			private void setScrollView()
			{
			   // The container fills the screen width, and its height is the screen height minus
			   // the scaled title bar. For example, with a height of 1280 and scaleXValue 1.5, the
			   // bar is (int)112.5 = 112, so the container is 1168 tall with a 112 top margin.
			   LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(
					R.layout.webview, null);
			   RelativeLayout.LayoutParams tpL=new RelativeLayout.LayoutParams(ScreenWidth,(ScreenHeight-(int)(wPTU.scaleXValue*TitleBarHeight)));
			   tpL.topMargin=(int)(wPTU.scaleXValue*TitleBarHeight);
			   tpL.leftMargin=0;
			   rl.setLayoutParams(tpL);
			   wsMain.addView(rl);
			    //加载web页
			    webview=(WebView)rl.findViewById(R.id.webView);
			   //加入js
			    webview.getSettings().setJavaScriptEnabled(true);			    	
			    //查询学生详细信息
			    seeSubFunc();
				
				//内部类实现页面是否加载成功和点击页面滚动
			  webview.setWebViewClient(new WebViewClient(){ 
				   //点击链接时在当前WebView中加载
			      public boolean shouldOverrideUrlLoading(WebView view, String url){
			    	  // Loads clicked links in this same WebView; returning true stops the default
			    	  // handling.
			    	  view.loadUrl(url); 
			          return true;
			      }
			      //页面加载完成
			      @Override
			      public void onPageFinished(WebView view, String url) {
			          // Checked because the dialog may never have been created or may already be
			          // closed.
			          if (Loading != null && Loading.isShowing()) {
			        	  Loading.hide();
			        	  Loading.dismiss();
			    	  }	
			    	  super.onPageFinished(view, url);
			      }	
				
			      //页面加载失败
			     @Override
			     public void onReceivedError(WebView view, int errorCode,
			    			String description, String failingUrl) {
			    	  // The dialog is closed on failure too, so a failed page never leaves the
			    	  // non-cancelable spinner blocking the screen.
			    	  if (Loading != null && Loading.isShowing()) {
			    		  Loading.hide();
			    		   Loading.dismiss();
			           }	
			    	     super.onReceivedError(view, errorCode, description, failingUrl);
					    Toast.makeText(PersonInfo.this, "加载失败，请稍候再试", Toast.LENGTH_SHORT)
							.show();
				    }
				});
				
				
				//获取内容布局
				contentLayout=(LinearLayout)webview.findViewById(R.id.contentLayout);
			}
			
			//查询学生详细信息
			private void seeSubFunc()
			{
				  // Shows the dialog first, because dbk is created inside setLoding. It then sends
				  // "getStudentInfo" with one CallBack parameter pair.
				  setLoding("数据获取中.....");
				//设置参数
					dbk.setParam("getStudentInfo",
					new String[][] { { "CallBack", String.valueOf(10025)} });
			//获取数据
			dbk.GetData();
			}
			
			//（1）刷新
			 private View.OnClickListener RefreshUse=new View.OnClickListener()
			 {
				// Reloads the current url without showing the loading dialog.
				@Override
				public void onClick(View v) {
					webview.reload();
				}
				 
			 };
		//=======对外开放重新加载url的方法
         public  void setWebViewLoad(String url)
         {
        	 //显示正在加载
        	setLoding("网页加载中.....");
 			//重新加载
        	webview.loadUrl(url+"&r="+Math.random());
         }

}
