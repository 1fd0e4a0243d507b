/*
 * Shows the user's training or final-exam list and handles the identity photos taken before an
 * exam. onCreate sizes a scrolling content area under a header, then calls seeSubFunc, which the
 * header's right button also runs. seeSubFunc opens a fresh spinner and a new GetDataByVolley
 * bound to it, and requests the list with the intent's isExam flag. getExamCode reuses that path
 * to check an exam code. onActivityResult reloads the list when a returning screen asks for it,
 * and uploads camera or live-detection photos using actContentID, actEduPlanID and actExamMode,
 * which nothing in this class assigns.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.livedetect.LiveDetectActivity;

public class UserTrainInfo extends Activity{
	public ParseToUseObj wPTU;
	public GetDataByVolley dbk;
	private RelativeLayout wsMain;
	public LinearLayout contentLayout;
	public ProgressDialog Loading;
	private Intent wIntent;
	private UserCompetence wUct;
	private int ScreenHeight;
	public int ScreenWidth;
	private FunctionHeader wsFH;
	/**
	 * Header height in unscaled units; it is multiplied by wPTU.scaleXValue to place the content
	 * area below the header.
	 */
	private final int TitleBarHeight=75;
	private Button refresh;
	public final int TextSize=24;
	/**
	 * Sent as the isExam parameter of each list request; it starts as "0", but onCreate replaces
	 * it with the intent extra, which is null when that extra is absent.
	 */
	private String isExam="0";
	public String actContentID,actEduPlanID,actExamMode;
	
	/**
	 * Bound to the header's right button; it reloads the list, and onActivityResult also fires it
	 * through callOnClick.
	 */
	private View.OnClickListener RefreshUse = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			seeSubFunc();
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so this comes first and the
		// inflated header takes the place of the system title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	ScreenHeight = dm.heightPixels;
    	ScreenWidth = dm.widthPixels;
    	
    	wsMain=(RelativeLayout)getLayoutInflater().inflate(R.layout.center_page, null);
		setContentView(wsMain);
		// Built once the screen size is known and before setScrollView, which reads its
		// scaleXValue.
		wPTU=new ParseToUseObj(ScreenWidth,ScreenHeight,this);
		setScrollView();
		
		wIntent=getIntent();
		if (wIntent!=null){
			isExam=wIntent.getStringExtra("isExam");
			wsFH=new FunctionHeader(this,"结业考试",new Intent(this, SelectPage.class).setType("CenterToFunctionSelect").putExtra("UserCompetence", wUct));
			wsFH.setLeftButton(true,R.drawable.title_button,87,55,getString(R.string.title_button_back));
			wsFH.setRightButton(true, R.drawable.btn_refresh, 87, 55);
			refresh=wsFH.getRightButton();
			wsMain.addView(wsFH);
			seeSubFunc();
		}	
		refresh.setOnClickListener(RefreshUse);	
		AppManager.getAppManager().addActivity(this);
	}
	
	/**
	 * Each call creates and shows a new spinner that cannot be cancelled, plus a new
	 * GetDataByVolley tied to it, and replaces both fields. Callers must call this before setParam
	 * so that the request uses the fresh loader.
	 */
	public void setLoding(){
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		dbk=new GetDataByVolley(this,Loading);
	}
	
	private void setScrollView(){
		RelativeLayout scrollList=(RelativeLayout)getLayoutInflater().inflate(R.layout.scroll_list, null);
		// With scaleXValue 1.5 the header takes (int)(1.5*75)=112 px, so on a 1920 px tall screen
		// the list gets height 1808 and top margin 112.
		RelativeLayout.LayoutParams tpL=new RelativeLayout.LayoutParams(ScreenWidth,ScreenHeight-(int)(wPTU.scaleXValue*TitleBarHeight));
		tpL.topMargin=(int)(wPTU.scaleXValue*TitleBarHeight);
		tpL.leftMargin=0;
		scrollList.setLayoutParams(tpL);
		wsMain.addView(scrollList);
		contentLayout=(LinearLayout)scrollList.findViewById(R.id.contentLayout);	
	}
	
	
	private void  seeSubFunc(){
		setLoding();
		// CallBack 10009 is sent along with isExam exactly as it was read from the intent.
		dbk.setParam("getUserTrans",new String[][]{{"CallBack",String.valueOf(10009)},{"isExam",isExam}});
		dbk.GetData();		
	}
	
	
	/**
	 * otherInfo[1] must hold the EduPlanID, since it is sent as that parameter; the whole array is
	 * also attached to the loader through setOtherInfo.
	 */
	public void getExamCode(Object[] otherInfo,String examCode){
		setLoding();
		dbk.setOtherInfo(otherInfo);
		dbk.setParam("IsValidCode",new String[][]{{"CallBack",String.valueOf(10019)},{"EduPlanID",otherInfo[1].toString()},{"Code",examCode}});
		dbk.GetData();		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 0:
				// Request 0 reloads only when the returning screen put refresh=true; a missing
				// extra counts as false.
				boolean result = data.getBooleanExtra("refresh", false);
				if (result){
					refresh.callOnClick();
				}
				break;
	        case 1:
	        	// Upload the exam photos taken by the camera, then remove the files
	        	if(resultCode==RESULT_OK){
	        		// Runs if at least one of the three photo files exists; each missing file is
	        		// sent as an empty string in its slot.
	        		if (FunctionCallBack.file_go.exists() || FunctionCallBack.file_exambegin.exists() || FunctionCallBack.file_exammiddle.exists()){
			        	try {  
			        		String beginFileByte="", middleFileByte="", endFileByte="";
			        		if (FunctionCallBack.file_exambegin.exists()){
			        			beginFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exambegin.getPath());  
			        		}if (FunctionCallBack.file_exammiddle.exists()){
			        			middleFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exammiddle.getPath());  
			        		}if (FunctionCallBack.file_go.exists()){
			        			endFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());  
			        		} 
			        		FunctionCallBack.setLoding(this);
			        		// A local loader on FunctionCallBack's shared spinner, separate from
			        		// the dbk field, so the list loader stays as it was.
			        		GetDataByVolley dbk=new GetDataByVolley(this,FunctionCallBack.Loading);
			        		dbk.setParam("uploadExamCamera",new String[][]{
			        				{"CallBack",String.valueOf(10105)},
			        				{"EduPlanID",this.actEduPlanID},
			        				{"ContentID",this.actContentID},
			        				{"PhotoIndex","1"},
			        				{"IsExam","1"},
			        				{"begin",beginFileByte},
			        				{"centre",middleFileByte},
			        				{"end",endFileByte},});
			        		// Content ID, plan ID and exam mode are attached to the loader in that
			        		// order.
			        		dbk.setOtherInfo(new Object[]{this.actContentID,this.actEduPlanID,this.actExamMode});
			        		dbk.GetData();
			        		// The photo contents are already held in strings, so the files can go
			        		// right after GetData is called; if they stayed, a later request-1
			        		// result would find them and upload them again.
			        		if (FunctionCallBack.file_go.exists()){FunctionCallBack.file_go.delete();}
			        		if (FunctionCallBack.file_exambegin.exists()){FunctionCallBack.file_exambegin.delete();}
			        		if (FunctionCallBack.file_exammiddle.exists()){FunctionCallBack.file_exammiddle.delete();}
			        	} catch (Exception e) {  
			        		e.printStackTrace();  
			        	} 
	        		}
	        	}
	            break;
	        case 101:
		        	// Live detection result: upload the photo on success, otherwise offer to retry
		        	if(resultCode==RESULT_OK&&data!=null){
		        		try { 
		        			Bundle thisResult=data.getBundleExtra("result");
							if (thisResult!=null){
								boolean isLivePassed=thisResult.getBoolean("check_pass");
								if (isLivePassed){
									// Only the begin slot carries the live-detection picture,
									// Base64 encoded; centre and end are sent empty.
									String fileByte=Base64.encodeToString(thisResult.getByteArray("pic_result"), Base64.DEFAULT);
									FunctionCallBack.setLoding(this);
									GetDataByVolley dbk=new GetDataByVolley(this,FunctionCallBack.Loading);
									dbk.setParam("uploadExamCamera", new String[][] {
											{ "CallBack", String.valueOf(10105) },
											{ "EduPlanID", this.actEduPlanID },
											{ "ContentID", this.actContentID },
											{ "PhotoIndex", "1" },
											{ "IsExam", "1" },
											{ "begin", fileByte },
											{ "centre", "" },
											{ "end", "" }, });
									dbk.setOtherInfo(new Object[] { this.actContentID, this.actEduPlanID, this.actExamMode });
									dbk.GetData();
								}else{
									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
									MyAlertDialog.setTitle("提示");
									MyAlertDialog.setMessage("验证身份失败，请重新验证身份");
									DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Restarts detection with the same request code, so
											// its result comes back to this 101 branch.
											UserTrainInfo.this.startActivityForResult(new Intent(UserTrainInfo.this,LiveDetectActivity.class), requestCode);
										}
									};
									MyAlertDialog.setPositiveButton("确定", OkClick);
									MyAlertDialog.setNegativeButton("取消",null);
									MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);	
								}		
			    			}
		        		} catch (Exception e) {  
			        		e.printStackTrace();  
			        	} 
		        	}
		        break;
        }
	}
	
}
