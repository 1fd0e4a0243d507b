/*
 * Shows one tab of a paged screen as web content. Index 0 gets a news list, a picture strip sized
 * to the screen, and four tiles that each start a login of their own type; any other index gets
 * only the news list. newInstance stores the index and both URLs in the arguments bundle, and
 * onCreateView reads them back before building any views. Script on the pages calls back into Java
 * through the object named newslistner, whose openNews opens a NewsDetail screen. A tile click
 * sets the shared GetDataByVolley.loginType, tries autoLogin from saved credentials, and opens
 * NewLoginPage when none are usable.
 */
package com.welrivel.www;

import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;
import java.util.Set;

public final class FirstFragment extends Fragment {
	private WebView webView;

	private WebView picWebView;

	private int contentIndex;
	private String newsUrl;
	
	private String picUrl;
	
	/**
	 * Set in newInstance, then replaced by the host activity in onCreateView; autoLogin, login and
	 * the click listeners all use it, and onCreateView casts it to Activity.
	 */
	private Context parentContext;

	private SharedPreferences UserRecord;
	private SharedPreferences.Editor UserRecordEditor;

	private RelativeLayout default_xy;
	private RelativeLayout default_cy;
	private RelativeLayout default_jxjy;
	private RelativeLayout default_zf;

	public static FirstFragment newInstance(int index, String newsUrl,String picUrl,
			Context context) {

		FirstFragment f = new FirstFragment();
		f.parentContext = context;
		f.contentIndex = index;
		Random r = new Random();
		// The URL is expected to carry a query already, so only "&r=" and a fresh random double
		// are appended. Each URL gets its own value, so every new fragment asks for an address it
		// has not asked for before.
		f.newsUrl = newsUrl+"&r="+String.valueOf(r.nextDouble());
		f.picUrl=picUrl+"&r="+String.valueOf(r.nextDouble());
		// A fragment made again (screen turned, process restored) comes from the default
		// constructor: its fields are read back from these arguments in onCreateView.
		Bundle args = new Bundle();
		args.putInt("index", f.contentIndex);
		args.putString("newsUrl", f.newsUrl);
		args.putString("picUrl", f.picUrl);
		f.setArguments(args);
		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields come from the arguments, not from newInstance, so a fragment the system rebuilds
		// gets the same index and URLs, including the same random suffix.
		parentContext = getActivity();
		contentIndex = getArguments().getInt("index");
		newsUrl = getArguments().getString("newsUrl");
		picUrl = getArguments().getString("picUrl");
		View view;
		if (contentIndex != 0) {
			view = inflater.inflate(R.layout.webview, container, false);

			webView = (WebView) ((LinearLayout) view)
					.findViewById(R.id.webView);
			webView.loadUrl(newsUrl);
			// Script on the page reaches openNews through the name newslistner, and every web view
			// here uses that same name.
			webView.addJavascriptInterface(new JavascriptInterface(
					getActivity()), "newslistner");
			webView.setWebViewClient(new MyWebViewClient());
		} else {
			view = inflater.inflate(R.layout.frag_main, container, false);

			webView = (WebView) ((LinearLayout) view)
					.findViewById(R.id.webView);
			webView.loadUrl(newsUrl);
			webView.addJavascriptInterface(new JavascriptInterface(
					getActivity()), "newslistner");
			webView.setWebViewClient(new MyWebViewClient());
			
			
			picWebView = (WebView) ((LinearLayout) view)
					.findViewById(R.id.picWebView);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) parentContext).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
			
			int ScreenWidth = dm.widthPixels;
			// This cast only works if picWebView sits directly in a LinearLayout in frag_main.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) picWebView.getLayoutParams(); 
			linearParams.width = ScreenWidth;
			// The strip keeps a fixed ratio to the screen width: on a 1080-pixel-wide screen the
			// height is 1080 * 345 / 793 = 469 after integer division.
			linearParams.height =  linearParams.width * 345 / 793;
			
			picWebView.setLayoutParams(linearParams);
			
			picWebView.loadUrl(picUrl);
			picWebView.addJavascriptInterface(new JavascriptInterface(getActivity()), "newslistner");
			picWebView.setWebViewClient(new MyWebViewClient());
			
			((MainPage)getActivity()).preventParentTouchEvent(picWebView);
			
			// The tiles map to login types 0 to 3 in this order. The same number picks the saved
			// credentials and is passed on to NewLoginPage.
			default_xy = (RelativeLayout) ((LinearLayout) view)
					.findViewById(R.id.default_xy);
			default_xy.setOnClickListener(new LoginPageClickListener(0));
			default_cy = (RelativeLayout) ((LinearLayout) view)
					.findViewById(R.id.default_cy);
			default_cy.setOnClickListener(new LoginPageClickListener(1));
			default_jxjy = (RelativeLayout) ((LinearLayout) view)
					.findViewById(R.id.default_jxjy);
			default_jxjy.setOnClickListener(new LoginPageClickListener(2));
			default_zf = (RelativeLayout) ((LinearLayout) view)
					.findViewById(R.id.default_zf);
			default_zf.setOnClickListener(new LoginPageClickListener(3));
		}
		return view;

	}

	/**
	 * Returns true only when a login request was sent. It reads the set saved under the login type
	 * in the "Recorder" preferences and expects exactly two entries with three-character prefixes.
	 * It returns false for a missing set, for any other size, and for an id or password that is
	 * empty or the text "null".
	 */
	public boolean autoLogin(int loginType) {
		UserRecord = parentContext.getSharedPreferences("Recorder",
				Context.MODE_PRIVATE);
		Set<String> userinfo = UserRecord.getStringSet(
				String.valueOf(loginType), null);
		// The request address comes from the static GetDataByVolley.loginType, not from the
		// parameter; the click listener sets that static first, so the two agree.
		GetDataByVolley.Url1 = GetDataByVolley.Urls[GetDataByVolley.loginType][1];
		if (userinfo != null) {
			String[] data = userinfo.toArray(new String[userinfo.size()]);
			if (data.length == 2) {
				String id = "";
				String pd = "";
				// A set has no fixed order, so each slot is tested by its prefix: with {"pd:abc",
				// "id:42"}, slot 0 gives pd = "abc" and slot 1 gives id = "42". An entry of three
				// characters or fewer leaves its field empty, and the check below then rejects it.
				if (data[0].length() > 3) {
					if (data[0].startsWith("id"))
						id = data[0].substring(3);
					else
						pd = data[0].substring(3);
				}
				if (data[1].length() > 3) {
					if (data[1].startsWith("pd"))
						pd = data[1].substring(3);
					else
						id = data[1].substring(3);
				}
				if (id.equals("null") || pd.equals("null") || id.equals("")
						|| pd.equals(""))
					return false;
				login(id, pd);
			} else
				return false;
		} else
			return false;
		return true;
	}

	/**
	 * Hands the login request to GetDataByVolley along with a loading dialog, the SelectPage
	 * intent typed "MainToFunctionSelect", the preference fields and the credentials. Nothing here
	 * waits for the reply.
	 */
	private void login(String UserId, String Password) {
		Intent intent = new Intent(parentContext, SelectPage.class);
		intent.setType("MainToFunctionSelect");
		FunctionCallBack.setLoding(parentContext);
		GetDataByVolley dbk = new GetDataByVolley(parentContext,
				FunctionCallBack.Loading);
		dbk.setIntentToNextClass(intent);
		dbk.setSharedPreferences(UserRecord, UserRecordEditor);
		dbk.setAccountandPassword(UserId, Password);
		dbk.setParam("login", new String[][] {
				{ "CallBack", String.valueOf(10001) },
				{ "username", UserId }, { "password", Password },
				{ "PhoneModel", Build.MODEL },
				{ "ver", FunctionCallBack.getVersion(parentContext) },
				{ "PhoneOsVer", Build.VERSION.RELEASE } });
		dbk.GetData();
	}

	/**
	 * Script can call only the methods that carry the JavascriptInterface annotation.
	 */
	public class JavascriptInterface
	{  
	    private Context context;  
	    public JavascriptInterface(Context context) {  
	        this.context = context;  
	    }  
	    @android.webkit.JavascriptInterface
	    public void openNews(String newsurl)
	    {  
	    	Intent intent = new Intent(context, NewsDetail.class);
	    	String dumpUrl = newsurl;
	    	// A relative link is joined to GetDataByVolley.totalUrl cut before its last "/": a
	    	// totalUrl ending "/app/list" and a newsurl of "/n" give the base up to "/app"
	    	// followed by "/n".
	    	if (newsurl.indexOf("http://") != 0&&newsurl.indexOf("https://") != 0)
			{
	    		dumpUrl = GetDataByVolley.totalUrl.substring(0, GetDataByVolley.totalUrl.lastIndexOf("/"))+newsurl;
			}
	    	intent.putExtra("url", dumpUrl);
			context.startActivity(intent);
	    }
	} 

	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is switched on when each page starts and again when it finishes, so
			// script on every page loaded into these views can run and call newslistner.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class LoginPageClickListener implements View.OnClickListener {
		private int loginType;

		public LoginPageClickListener(int loginType) {
			this.loginType = loginType;
		}

		@Override
		public void onClick(View v) {
			// This must be set before autoLogin runs, because autoLogin reads this static to
			// choose the request address.
			GetDataByVolley.loginType = loginType;
			boolean loginOk = autoLogin(loginType);
			if (!loginOk) {
				Intent intent = new Intent(getActivity(), NewLoginPage.class);
				intent.putExtra("loginType", loginType);
				// The parent is identified only by its toString text.
				intent.putExtra("parentName", parentContext.toString());
				getActivity().startActivity(intent);
			}
		}
	}
}
