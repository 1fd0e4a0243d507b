/*
 * Hosts a web page that drives identity-card photo capture, payment and online login through the
 * script object newslistner. When the page asks for a photo, the card number, index and user type
 * are kept in fields and the camera starts with request code 110 and a fixed output file.
 * onActivityResult later reads that file, uploads it with the saved fields and deletes it. A
 * payment goes to Pingpp, and its result comes back through onActivityResult to the page's
 * PaymentResult function. OnLineLogin saves the card number in the "Recorder" preferences under
 * this screen's login type before logging in.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class IDCardPic extends Activity {
	private String url;
	private WebView webView;
	
	private String thisidcard;
	private String thisindex;
	private String thisusertype;
	
	private Button backBtn;
	
	private SharedPreferences UserRecord;
	private SharedPreferences.Editor UserRecordEditor;
	private int loginType;
		
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is added, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview);
		AppManager.getAppManager().addActivity(this);
		
		Bundle extras = getIntent().getExtras();
		// Without extras, url stays null and loginType stays 0; loginType is also 0 when only that
		// extra is absent.
		if (extras != null) {
			url = extras.getString("url");
			loginType = extras.getInt("loginType");
		}
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.addJavascriptInterface(new JavascriptInterface(this), "newslistner");
		webView.setWebViewClient(new MyWebViewClient());	
		// Pages are always fetched from the network and never served from the web view cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public class JavascriptInterface
	{  
	    private Context context;  
	  
	    public JavascriptInterface(Context context) {  
	        this.context = context;  
	    }
	    
	    /**
	     * Script calls this on a background thread, not the main one. The three values are kept in
	     * fields because the upload happens later, in onActivityResult, after the camera returns.
	     */
	    @android.webkit.JavascriptInterface
	    public void IDCardPic(String idcard, String index, String usertype) {
		      
	    	thisidcard=idcard;
	    	thisindex=index;
	    	thisusertype=usertype;

	        String sdcardState=Environment.getExternalStorageState();
	        // Without mounted external storage no photo is taken and only a message is shown. The
	        // target directory is created on demand before the camera writes into it.
	        if(Environment.MEDIA_MOUNTED.equals(sdcardState))
	        {
	            if(!FunctionCallBack.mars_file.exists())
	            {
	               FunctionCallBack.mars_file.mkdirs();
	            }
	            Intent intent_MainActivity = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            // With EXTRA_OUTPUT, the camera writes the full picture into this file instead of
	            // returning it in the result intent.
	            intent_MainActivity.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(FunctionCallBack.file_IDCardPicUrl1));
	            IDCardPic.this.startActivityForResult(intent_MainActivity, 110);
	        }
	        else
	        {
	            Toast.makeText(this.context, "请先安装好sd卡",Toast.LENGTH_LONG).show();;
	        }
	    }
	    
		@android.webkit.JavascriptInterface
		public void Payment(String charge) {
			// The charge text from the page goes straight to Pingpp; the outcome arrives with
			// request code Pingpp.REQUEST_CODE_PAYMENT.
			Pingpp.createPayment(IDCardPic.this, charge);
		}
	    
		@android.webkit.JavascriptInterface
		public void OnLineLogin(String IDCard, String PassWord) {
			// The set is saved under String.valueOf(loginType), the same key
			// FirstFragment.autoLogin reads. commit writes it synchronously, before Login starts.
			UserRecord = getSharedPreferences("Recorder",
					Context.MODE_PRIVATE);
			UserRecordEditor = UserRecord.edit();
			
			Set<String> userinfo = new HashSet<String>();
			userinfo.add("id:"+IDCard);
			userinfo.add("");
			UserRecordEditor.putStringSet(String.valueOf(loginType), userinfo);
			UserRecordEditor.commit();

			FunctionCallBack.Login(IDCard, PassWord, UserRecord,
					UserRecordEditor, this.context);
		}
	} 
	/**
	 * Calls the page's RefreshImage function with the three values placed inside single quotes.
	 */
	public void ShowImg(String IDCard, String imgUrl, String imgIndex) {  
		webView.loadUrl("javascript:RefreshImage('" + IDCard + "','" + imgUrl + "','" + imgIndex +"')");
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient
	{
		@Override  
		  public boolean shouldOverrideUrlLoading(WebView view, String url)  
		  {  
		   return super.shouldOverrideUrlLoading(view, url);  
		  }  
		    
		  @Override  
		  public void onPageFinished(WebView view, String url)  
		  {  
			  view.getSettings().setJavaScriptEnabled(true);
			  super.onPageFinished(view, url);  
		  }  
		    
		  @Override  
		  public void onPageStarted(WebView view, String url, Bitmap favicon)  
		  {  
			  view.getSettings().setJavaScriptEnabled(true);  
			  super.onPageStarted(view, url, favicon);  
		  }  
		    
		  @Override  
		  public void onReceivedError(WebView view, int errorCode,  
		    String description, String failingUrl)  
		  {  
		   super.onReceivedError(view, errorCode, description, failingUrl);  
		  }
	}
	
	/**
	 * Both branches are checked on every result: the camera branch only on RESULT_OK, and the
	 * payment branch by its own request code.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                	
                	// A missing photo file ends this screen. If an exception is thrown, the error
                	// is printed and the delete below is skipped, so the file stays.
                	if (FunctionCallBack.file_IDCardPicUrl1.exists()) {
                	
	                	String fileByte;
						try {
							fileByte = FunctionCallBack
									.readFileSdcardFile(FunctionCallBack.file_IDCardPicUrl1
											.getPath(), 480, 640);
							FunctionCallBack.setLoding(this);
							
		                	GetDataByVolley dbk = new GetDataByVolley(this,FunctionCallBack.Loading);
		                	
		                	// The card number, index and user type come from the page's most
		                	// recent IDCardPic call.
		                	dbk.setParam("OnLine_UpLoadImg", new String[][]{
		                			{"CallBack", String.valueOf(10200)},
		                			{"UserType", thisusertype},
		                			{"IDCard", thisidcard},
		                			{"Index", thisindex},
		                			{"Photo", fileByte}});
		                	dbk.GetData();
		                	FunctionCallBack.file_IDCardPicUrl1.delete();					
						} catch (Exception e) {
							e.printStackTrace();
						}
                	}
                	else{
                		this.finish();
                	}
                    	
                    break;
                default:
                    break;
            }
        }
        
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // String.valueOf turns a missing extra into the text "null", which reaches the
                // page as that string.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                // Each text goes in as a quoted script string, whatever quotes or line breaks it holds.
                webView.loadUrl("javascript:PaymentResult(" + JSONObject.quote(String.valueOf(result)) + "," + JSONObject.quote(String.valueOf(errorMsg))
                        + "," + JSONObject.quote(String.valueOf(extraMsg)) + ")");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
