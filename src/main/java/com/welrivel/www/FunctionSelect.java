/*
 * Builds the home screen: a title bar with the app version and an exit button, above six icon
 * buttons placed by fixed pixel offsets multiplied by scale factors that ParseToUseObj derives
 * from the screen size. onCreate measures the display, inflates the root RelativeLayout, and then
 * calls Create to add the views. setButtonOpen then attaches one shared click listener that
 * compares the clicked view with the six icon fields to pick the next activity. Exit asks for
 * confirmation, shows a spinner, and builds a GetDataByVolley that carries the LoginPage intent
 * and the preferences before it sends a "logout" request. Startup also empties the Polyv download
 * directory when DBservice reports no video file.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.DBservice;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import SubControl.TitleBar;
import SubControl.newTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.PolyvDownloader;

public class FunctionSelect extends Activity{
	private TitleBar TitleBar;
	
	private TitleBar CenterOfActive;
	private TitleBar CenterOfDetail;
	private TitleBar CenterOfStudy;
	private TitleBar CenterOfExam;
	private TitleBar CenterOfSafety;
	private TitleBar CenterOfDocument;
	
	private Button   LogOut;
	private newTextView version;
	
	private SharedPreferences UserRecord;
	private SharedPreferences.Editor UserRecordEditor;
	private ProgressDialog SelectLoading;
	
	private RelativeLayout fsMain;

	/**
	 * Stays null until the exit confirmation calls setLoding, and is cleared again in onStop once
	 * the activity is finishing.
	 */
	private GetDataByVolley dbk=null;
	private ParseToUseObj ptuo=null;
	/**
	 * Shared by both listeners: each click overwrites it, and setLoding reads whatever the exit
	 * path last stored.
	 */
	private Intent intent;
	private int ScreenHeight;
	private int ScreenWidth;
	
	/**
	 * Layout sizes in design pixels, turned into screen pixels by the ptuo scale factors; for
	 * example, titleBarHeight 75 at scaleYValue 2 gives a 150 px bar.
	 */
	private final int titleBarHeight=75;
	private final int iConWidth=110;
	private final int iConHeight=132;
	private final int fsTextSize=24;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("FunctionSelect","im come here!!");
		// Must come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight=dm.heightPixels;
		ScreenWidth=dm.widthPixels;
		fsMain=(RelativeLayout)this.getLayoutInflater().inflate(R.layout.firstpage,null);
		this.setContentView(fsMain);
		// Must be built before Create runs, since every size and position there reads its scale
		// fields.
		ptuo=new ParseToUseObj(ScreenWidth,ScreenHeight,FunctionSelect.this);
		UserRecord=getSharedPreferences("Recorder", MODE_PRIVATE);
		Create();
		// Must follow Create, because the six icon fields stay null until Create constructs them.
		setButtonOpen();
		DBservice service = new DBservice(this);
		service.init();
		// Clears the Polyv download directory whenever the service reports no stored video file.
		if(!service.existVideoFile()){
			PolyvDownloader.cleanDownloadDir();
		}
		AppManager.getAppManager().addActivity(this);  
	}

	private void setButtonOpen(){
	    // Sets the same drawables that Create passed to the constructors, then gives all six icons
	    // the single LinkNextPage listener.
	    CenterOfDocument.setBackgroundResource(R.drawable.btn_center_docment);
	    CenterOfDocument.setOnClickListener(LinkNextPage);
	    CenterOfStudy.setBackgroundResource(R.drawable.btn_center_study);
	    CenterOfStudy.setOnClickListener(LinkNextPage);
	    CenterOfSafety.setBackgroundResource(R.drawable.btn_center_safety);
	    CenterOfSafety.setOnClickListener(LinkNextPage);
	    CenterOfExam.setBackgroundResource(R.drawable.btn_center_exam);
	    CenterOfExam.setOnClickListener(LinkNextPage);
	    CenterOfActive.setBackgroundResource(R.drawable.btn_center_active);
	    CenterOfActive.setOnClickListener(LinkNextPage);
	    CenterOfDetail.setBackgroundResource(R.drawable.btn_center_detail);
	    CenterOfDetail.setOnClickListener(LinkNextPage);
	}
	
	private void Create(){
		//TopBar
		 TitleBar=new TitleBar(this,0,0,(int)(titleBarHeight*ptuo.scaleYValue),ScreenWidth,R.drawable.title_bar);
		 fsMain.addView(TitleBar);
		 version=new newTextView(this);
		 // The integer division runs before the multiplication, so for a ScreenWidth of 1080 the
		 // third argument is 1080/4*3 = 810.
		 version.init(ScreenWidth/4,(int)(37*ptuo.scaleYValue), ScreenWidth/4*3, (int)(20*ptuo.scaleYValue), 
				 Color.WHITE, Gravity.CENTER, "v"+this.getVersion(),
				 fsTextSize, ptuo.scaleMin);
		 fsMain.addView(version);
		 LogOut=new Button(this);
		 LogOut.setBackgroundResource(R.drawable.title_button);
		 RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)LogOut.getLayoutParams();
		 // Width and height both scale by scaleYValue, so the button keeps its 87:57 shape on any
		 // screen, while the left margin follows scaleXValue.
		 RelativeLayout.LayoutParams mtb=new RelativeLayout.LayoutParams(
				 (int) (87*ptuo.scaleYValue),(int) (57*ptuo.scaleYValue));
		 LogOut.setLayoutParams(mtb);
		 mtb.leftMargin=(int)(5*ptuo.scaleXValue);
		 mtb.topMargin=(int)(10*ptuo.scaleYValue);
		 LogOut.setText("退出");
		 // The size is in pixels, so it is scaled by hand: at scaleYValue 1.5, 24 becomes 36 px.
		 LogOut.setTextSize(TypedValue.COMPLEX_UNIT_PX,fsTextSize*ptuo.scaleYValue);
		 LogOut.setTextColor(Color.WHITE);
		 fsMain.addView(LogOut);
		 
		 LogOut.setOnClickListener(SettingUse);
		 
		//MainPage center
		 CenterOfActive = new TitleBar(this, (int)(70*ptuo.scaleXValue), (int)(130*ptuo.scaleYValue), 
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_active);
		 fsMain.addView(CenterOfActive);
		 CenterOfStudy = new TitleBar(this, (int)(300*ptuo.scaleXValue), (int)(142*ptuo.scaleYValue), 
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_study);
		 fsMain.addView(CenterOfStudy);
		 CenterOfDocument = new TitleBar(this, (int)(410*ptuo.scaleXValue), (int)(342*ptuo.scaleYValue),
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_docment);
		 fsMain.addView(CenterOfDocument);
		 CenterOfSafety = new TitleBar(this, (int)(100*ptuo.scaleXValue), (int)(500*ptuo.scaleYValue),
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_safety);
		 fsMain.addView(CenterOfSafety);
		 CenterOfExam = new TitleBar(this, (int)(320*ptuo.scaleXValue), (int)(540*ptuo.scaleYValue), 
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_exam);
		 fsMain.addView(CenterOfExam);
		 CenterOfDetail = new TitleBar(this, (int)(20*ptuo.scaleXValue), (int)(320*ptuo.scaleYValue), 
		 (int)(iConHeight*ptuo.scaleYValue), (int)(iConWidth*ptuo.scaleYValue), R.drawable.btn_center_detail);
		 fsMain.addView(CenterOfDetail);
	}
	
	
	private View.OnClickListener LinkNextPage=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// The checks are separate ifs, but each icon is a distinct object, so one click starts
			// at most one activity, and a click on any other view starts nothing.
			if(view == CenterOfActive){
				intent = new Intent(FunctionSelect.this, EduActive.class);
				FunctionSelect.this.startActivity(intent);
			}
			if(view == CenterOfStudy){
				intent = new Intent(FunctionSelect.this, StudyEduPlan.class);
				FunctionSelect.this.startActivity(intent);
			}
			if(view == CenterOfDocument){
				intent = new Intent(FunctionSelect.this, StudyInfo.class);
				FunctionSelect.this.startActivity(intent);
			}
			if(view == CenterOfSafety){
				intent = new Intent(FunctionSelect.this, CenterOfFunction.class);
				// Safety and exam share CenterOfFunction, and only the PageName and Function
				// extras (4 here, 5 for exam) tell the two apart.
				intent.putExtra("PageName", "安全中心");
				intent.putExtra("Function", 4);
		        FunctionSelect.this.startActivity(intent);
			}
			if(view == CenterOfExam){
				intent = new Intent(FunctionSelect.this, CenterOfFunction.class);
				intent.putExtra("PageName", "考试中心");
				intent.putExtra("Function", 5);
		        FunctionSelect.this.startActivity(intent);
			}
			
			if(view == CenterOfDetail){
				intent = new Intent(FunctionSelect.this, Instructions.class);
				FunctionSelect.this.startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener SettingUse=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(FunctionSelect.this);
			MyAlertDialog.setTitle("退出");
			MyAlertDialog.setMessage("您确定要退出?");
			// Only the confirm button does any work; the cancel button gets a null listener, so it
			// just closes the dialog.
			DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		        	// The target intent is built first because setLoding hands it to
		        	// GetDataByVolley through setIntentToNextClass.
		        	intent=new Intent(FunctionSelect.this,LoginPage.class);
	        		intent.setType("LogOut");
	        		// The progress dialog must exist before setLoding, which passes SelectLoading
	        		// into the GetDataByVolley constructor.
	        		setProgressDialog("退出中....请稍等");
	        		setLoding();
	        		// logout request, answered through callback 10002
	        		dbk.setParam("logout", 
	        						new String[][]{{"CallBack",String.valueOf(10002)},
	        										{"LoginID",""},
	        										{"Token",""}});
	        		// Runs only after setParam has filled in the request name and parameters for
	        		// this dbk instance.
	        		dbk.GetData();
		        }};
			MyAlertDialog.setPositiveButton("确定", OkClick);
			MyAlertDialog.setNegativeButton("取消",null);
			// With cancelable and outside-touch dismissal both off, the dialog closes only through
			// its two buttons.
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}
	};
	
	private void setProgressDialog(String print){
		// A new dialog is created on every call; it is not cancelable, so the back key can't
		// dismiss the spinner.
		SelectLoading=new ProgressDialog(this);
		SelectLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SelectLoading.setMessage(print);
		SelectLoading.setIndeterminate(false);
		SelectLoading.setCancelable(false);
		SelectLoading.show();
	}
	
	private void setLoding(){
		dbk=new GetDataByVolley(FunctionSelect.this, SelectLoading);
		dbk.setIntentToNextClass(intent);
		dbk.setSharedPreferences(UserRecord, UserRecordEditor);
	}

	@Override
	protected void onStop() {
		// Drops the request object only when the activity is really closing, not when it is merely
		// hidden behind another screen.
		if(isFinishing()){
			dbk=null;
		}
		super.onStop();
	}
	
	/**
	 * Returns the manifest versionName, or the R.string.ver resource if the package lookup throws.
	 */
	public String getVersion() {    
		try {
			      PackageManager manager = this.getPackageManager();
			      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			      String version = info.versionName;
			      return version;       
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return this.getString(R.string.ver);
		    }
	 }      
		
}
