/*
 * Shows a news page in a WebView, loaded from the "url" extra, and lets that page's script start a
 * WeChat share. The script calls WebPageShare on the object exposed as "newslistner", which starts
 * a background thread running GetThumbBmp. That thread downloads the image at imgUrl, packs every
 * share field into a WxShareModel and posts it as a Message to handler. handler runs on the thread
 * that built the activity: it scales the image into a thumbnail when one was decoded, builds a
 * SendMessageToWX.Req and sends it through api, which onCreate must have created first.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 教育资讯详细新闻界面类 
 */
public class NewsDetail extends Activity {  
	/**
	 * 传递过来的url地址参数
	 */
	private String url;
	private WebView webView;
	private Button backBtn;
	
	//=======微信分享参数===========
	/** 微信分享的API */
	private IWXAPI api;	 
	/**缩略图大小*/
    private static final int THUMB_SIZE = 64;
    /**是否加载完成*/
    private final int IS_FINISH=1;
    
	/**
	 * Sets up the screen: no title bar, the layout, the share API, the page address from the
	 * extras, and then the WebView with script enabled, the JS bridge and the client.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public void onCreate(Bundle savedInstanceState) {  
		 //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // requestWindowFeature was called above because window features must be requested before
        // setContentView.
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_newsdetail); 
        AppManager.getAppManager().addActivity(this);
        //页面跳转初始化微信分享的API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        
		//获取页面跳转传递过来的搭建值
        Bundle bundleFromMainActivity=getIntent().getExtras();
		 // With no extras, url stays null and that null is what loadUrl below receives.
		 if(bundleFromMainActivity!=null)
		 {
			 //取出传递过来的url
			 url=bundleFromMainActivity.getString("url");
		 }
		 
		 //获取控件
		 webView=(WebView)findViewById(R.id.newsDetailWebView);
		 backBtn=(Button)findViewById(R.id.backBtn);
		 //加入js
		 webView.getSettings().setJavaScriptEnabled(true);
		 //设置useragent
		 webView.getSettings().setUserAgentString("WXAppSupport/1");
		 //加载网页
		 webView.loadUrl(url);
				 //通过addJavascriptInterface实现android与js之间的通讯
		         //第一个参数是要添加的类的实例，第二个参数是实例别名
		        webView.addJavascriptInterface(new JavascriptInterface(this), "newslistner");
				 //设置内部类
				 webView.setWebViewClient(new MyWebViewClient());
	     
						
	     //返回按钮事件逻辑
	     backBtn.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					//销毁当前Activity
					finish();
				}
	     });
	}  
	
	/* *****************************************************************
     * 微信分享
     * *****************************************************************/
    //定义js接口
    public class JavascriptInterface{
    	/**
    	 * Kept from the constructor; WebPageShare does not read it.
    	 */
    	private android.content.Context context;   
    	public JavascriptInterface(android.content.Context context)
    	{
    		 this.context=context;  
    	} 
    	//此方法参数不能少，必须和JS函数的参数一致
    	//网页地址，网页标题，网页描述，图片地址，分享类型（0：对话/1：朋友圈）
        @android.webkit.JavascriptInterface
        public void WebPageShare(String webUrl,String webTitle,String webSummary,String imgUrl,String scene){  
        	// scene must be a decimal integer, such as "0" or "1"; anything else makes parseInt
        	// throw NumberFormatException here, before any thread starts. The image download runs
        	// on its own thread, and the share itself is sent later from handler.
        	new Thread(new GetThumbBmp(webUrl,webTitle,webSummary,imgUrl,Integer.parseInt(scene))).start(); 
        } 
    } 
    
	//获取缩略图
    public  class GetThumbBmp  implements Runnable
    {
    	/**
    	 * Copies of the script's arguments, held until run reads them on the worker thread.
    	 */
    	private String webUrl;
    	private String webTitle;
    	private String webSummary;
    	private String imgUrl;
    	private int scene;
   	   
    	public GetThumbBmp(String webUrl,String webTitle,String webSummary,String imgUrl,int scene)
    	{
    		  this.webUrl=webUrl;
    		  this.webTitle=webTitle;
    		  this.webSummary=webSummary;
    		  this.imgUrl=imgUrl;
    		  this.scene=scene;
    	}
    	
    	/**
    	 * Downloads and decodes the image, then always posts a message. If the URL is malformed or
    	 * the connection fails, the exception is printed and bitmap stays null. decodeStream also
    	 * yields null for data that is not an image. In either case the share still goes out, only
    	 * without a thumbnail.
    	 */
    	public void run() {
    		  Bitmap bitmap=null;
		   try {
			URL url=new URL(imgUrl);
			HttpURLConnection huc=(HttpURLConnection) url.openConnection();
            huc.setDoInput(true);
            huc.connect();
            InputStream is=huc.getInputStream();
            bitmap=BitmapFactory.decodeStream(is);
            is.close();
            huc.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		   
		   //处理点击发送之后的内容
		   WxShareModel wxModel=new WxShareModel();
		   wxModel.setBitmap(bitmap);
		   wxModel.setImgUrl(imgUrl);
		   wxModel.setScene(scene);
		   wxModel.setWebSummary(webSummary);
		   wxModel.setWebTitle(webTitle);
		   wxModel.setWebUrl(webUrl);
		   
		   //通知主线程发送微信分享
           Message message=Message.obtain();
           // handleMessage never checks what, so every message posted to handler is treated as a
           // finished share.
           message.obj=wxModel;
           message.what=IS_FINISH;
           handler.sendMessage(message);  
    	}
    }
    
    /**
     * Built during activity construction, so handleMessage runs on that thread's looper and
     * api.sendReq is called there rather than on the download thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
           // The cast only works for messages whose obj is a WxShareModel, as GetThumbBmp posts.
           WxShareModel wxModel=(WxShareModel)msg.obj;
           
           // 初始化一个WXWebpageObject对象
           WXWebpageObject webpage = new WXWebpageObject();
           webpage.webpageUrl = wxModel.getWebUrl();
               // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
           WXMediaMessage wxmsg = new WXMediaMessage(webpage);
           wxmsg.title = wxModel.getWebTitle();
           wxmsg.description = wxModel.getWebSummary();
           Bitmap bmp=wxModel.getBitmap();
           //缩略图获取失败时不带缩略图分享
           if (bmp != null) {
               // The image is squeezed to 64×64 whatever its aspect ratio, with filtering on. For
               // example, a 640×480 picture becomes a 64×64 square.
               Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
               // A picture already of the thumbnail's size comes back as the same bitmap.
               if (thumbBmp != bmp) {
                   // This frees the full-size download once its scaled copy exists. The thumbnail
                   // itself is never recycled here.
                   bmp.recycle();
               }
               wxmsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
           }

           // The request carries the page object, title, description and optional thumbnail. The
           // scene is passed through as the script gave it.
           SendMessageToWX.Req req = new SendMessageToWX.Req();
           // Gives each request a fresh transaction string, made of "webpage" followed by the
           // current time in milliseconds.
           req.transaction =buildTransaction("webpage");
           req.message = wxmsg;
           //发送场景
           req.scene = wxModel.getScene();
           // 调用api接口发送数据到微信
           api.sendReq(req);
        }
    };
    
    //定义微信分享实体
    public class WxShareModel{
    	/**
    	 * A plain carrier that moves one share's data from the worker thread to handler. It is
    	 * filled completely before it is posted and is only read afterwards.
    	 */
    	private String webUrl;
    	private String webTitle;
    	private String webSummary;
    	private String imgUrl;
    	private Bitmap bitmap=null;
   	    private int scene;
   	 
   	    //setter getter
   		public String getWebUrl() {
   			return webUrl;
   		}
   		public void setWebUrl(String webUrl) {
   			this.webUrl = webUrl;
   		}
   		public String getWebTitle() {
   			return webTitle;
   		}
   		public void setWebTitle(String webTitle) {
   			this.webTitle = webTitle;
   		}
   		public String getWebSummary() {
   			return webSummary;
   		}
   		public void setWebSummary(String webSummary) {
   			this.webSummary = webSummary;
   		}
   		public String getImgUrl() {
   			return imgUrl;
   		}
   		public void setImgUrl(String imgUrl) {
   			this.imgUrl = imgUrl;
   		}
   		public int getScene() {
   			return scene;
   		}
   		public void setScene(int scene) {
   			this.scene = scene;
   		}
   		public Bitmap getBitmap() {
   			return bitmap;
   		}
   		public void setBitmap(Bitmap bitmap) {
   			this.bitmap = bitmap;
   		} 
    }
    
  //内部类
	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returns whatever the default client decides, so links are handled the default way.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		/**
		 * Script was already enabled in onCreate; both callbacks turn it on again at the start and
		 * end of every page load.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
		    //加入js
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}                                          
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		   //加入js
		   view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		
		/**
		 * Errors are only passed to the default handler, and nothing is shown to the user.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	} 
	
	/**
	 * A null type gives just the millisecond count; otherwise the type is prefixed. For example,
	 * "webpage" at 1234 ms gives "webpage1234".
	 */
	private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  + System.currentTimeMillis();  
    }
}
