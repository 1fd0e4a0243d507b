/*
 * Runs one exam or practice session over a set of questions. onCreate builds the header, the
 * bottom bar and the paging question view, then seeSubFunc asks GetDataByVolley for the questions
 * under ContentID and EduPlanID. setData takes the loaded ExamInfo list and, in exam mode, starts
 * a once-per-second countdown whose handler redraws the clock and hands the paper in at zero. Both
 * submit and the countdown end in submitTopic, which scores the answers and either reports the
 * result or, for TrainType 8, starts a photo identity check whose results return through
 * onActivityResult and are uploaded. The fields time, minCommitHour, fullTime, passPoint and point
 * carry state between these steps, so setData must have run before submit or submitTopic produce
 * meaningful numbers.
 */
package com.welrivel.www;

import PagerScroll.ScanView;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.IBottomCallBack;
import PublicFunction.IExamTopicFunction;
import PublicFunction.ITopicCallBack;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionBottom;
import SubControl.FunctionHeader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.livedetect.LiveDetectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExamTopic extends Activity implements IExamTopicFunction {
	
	/**
	 * Header height in design pixels; it is multiplied by wPTU.scaleXValue when sizing the header
	 * gap and the scanView.
	 */
	public final int TitleBarHeight=75;
	public final int TextSize=24;	
	
	public int ScreenHeight, ScreenWidth;

	public ScanView scanView;

	private FunctionHeader headerBar;	
	private FunctionBottom bottomBar;
	
	private RelativeLayout mainLayout;
	
	public ParseToUseObj wPTU; 
	
	public Button leftBtn,rightBtn;
	
	private TextView examTime;
	
	private ProgressDialog Loading;
	
	private GetDataByVolley dataLoader;
	
	private String ContentID,EduPlanID;
	
	private Intent intent;
	
	private int TrainType;
	
	private Timer timer;
	
	/**
	 * Remaining exam seconds; setTime sets it and waitHandler lowers it by one per tick.
	 */
	private int time;	
	
	private MyTimerTask mTask; 
	
	private int topicCount;
	
	private UserCompetence userCompetence;
	
	/**
	 * passPoint is set only in exam mode by setData; point is rebuilt from zero on every
	 * submitTopic call.
	 */
	private int passPoint=0,point=0;
	
	private boolean isExam=false;
	
	private int examType=0;

	/**
	 * setData replaces the whole list. An answer equal to the empty string counts as unanswered in
	 * submit.
	 */
	public List<Model.ExamInfo> examInfo = new ArrayList<Model.ExamInfo>();
	
	/**
	 * Becomes true only when request 2 returns RESULT_OK; exposed through getIsShoot.
	 */
	private boolean isShoot=false;

	/**
	 * Both are in seconds and are compared against time. fullTime is the starting value, and
	 * minCommitHour is the remaining time at or below which handing in is allowed.
	 */
	private int minCommitHour=0,fullTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		//获得屏幕像素
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight=dm.heightPixels;
		ScreenWidth=dm.widthPixels;
		
		mainLayout=(RelativeLayout) getLayoutInflater().inflate(R.layout.topic, null);
		setContentView(mainLayout);
		
		wPTU=new ParseToUseObj(ScreenWidth, ScreenHeight, this);
		
		intent = this.getIntent();
		if (intent != null) {
			ContentID=intent.getStringExtra("ContentID");
			EduPlanID=intent.getStringExtra("EduPlanID");//计划ID
			
			TrainType=intent.getIntExtra("TrainType",8);//培训类型
			
			examType=intent.getIntExtra("examMode", 0);//读取考试类型参数
			
			// TrainType defaults to 8 when the extra is missing, so only TrainType 4 or 6 gives
			// practice mode (no clock, no hand-in button).
			isExam=TrainType!=4 && TrainType!=6 ? true : false;
			
			headerBar=new FunctionHeader(ExamTopic.this, "", new Intent(ExamTopic.this,SelectPage.class),isExam);//构建功能栏
			headerBar.setLeftButton(true,R.drawable.title_button,87,55,getString(R.string.title_button_back));
			if(isExam){
				headerBar.setRightText(true, 87, 55);
				examTime=headerBar.getRightText();
				examTime.setText("00:00");
			}
			mainLayout.addView(headerBar);
						
			seeSubFunc();
			
			bottomBar=new FunctionBottom(ExamTopic.this,"",new Intent(ExamTopic.this,SelectPage.class).setType("CenterToFunctionSelect").putExtra("UserCompetence", userCompetence));
			bottomBar.setLeftButton(true, R.drawable.btn_space, 100, 55);
			bottomBar.setRightText(true, 87, 55);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bottomBar.setLayoutParams(params);
			// Tapping a question number in the bottom bar jumps the pager there; any exception
			// from gotoIndex is printed and ignored.
			bottomBar.setCallBack(new IBottomCallBack() {
				
				@Override
				public void onTopicChecked(int position) {
					try {
						scanView.gotoIndex(position);//跳转到第几个视图
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			leftBtn=bottomBar.getLeftButton();
			
			// In exam mode the right button hands the paper in through submit. In practice mode it
			// reloads the questions through seeSubFunc, which shows a fresh loading dialog.
			if(isExam){
				bottomBar.setRightButton(true,R.drawable.btn_space,87,55);
				rightBtn=bottomBar.getRightButton();
				rightBtn.setText("交卷");		
				rightBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						submit();
					}
				});
			}else{
				bottomBar.setRightButton(true,R.drawable.btn_space,140,55);
				rightBtn=bottomBar.getRightButton();
				rightBtn.setText("重新开始");
				rightBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						seeSubFunc();
					}
				});
			}
			
			mainLayout.addView(bottomBar);
						
			scanView=(ScanView) findViewById(R.id.scanview);
			// The pager fills the screen minus two scaled bar heights and 40 scaled pixels. At
			// scale 1.0 on a 1280-pixel screen that is 1280 - 150 - 40 = 1090, offset down by 75.
			RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth,
					ScreenHeight-
					(int)(TitleBarHeight*wPTU.scaleXValue)*2-(int)(40*wPTU.scaleXValue));
			tpL.topMargin = (int)(TitleBarHeight*wPTU.scaleXValue);
			tpL.leftMargin=0;
			scanView.setLayoutParams(tpL);
			scanView.setCallBack(new ITopicCallBack() {
				
				@Override
				public void onSetPageNum(int pageIndex, int pageCount) {
					topicCount=pageCount;
					leftBtn.setText(String.valueOf(pageIndex+1)+"/"+String.valueOf(pageCount));
					bottomBar.setSelect(pageIndex);
				}
			});
		}
		
		// Registers the activity with AppManager alongside the app's other open screens.
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void submit() {
		// Hand-in is allowed only once the countdown has fallen to minCommitHour. Example:
		// fullTime 3600 and minCommitHour 1800 means the button works only after 30 minutes have
		// passed.
		if(time<=minCommitHour)
		{		
			// Counts answered questions for the confirmation text by skipping entries whose answer
			// is the empty string.
			int answerCount=0;
			for (int i=0;i<examInfo.size();i++){
		    	if(!examInfo.get(i).getAnswer().equals("")){
		    		answerCount++;
		    	}
		    }
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ExamTopic.this);
			MyAlertDialog.setTitle("交卷");
			MyAlertDialog.setMessage("共"+String.valueOf(topicCount)+"题，已做"+String.valueOf(answerCount)+"题，\r\n您确定要提交试卷？");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Handed in: the countdown stops, so it cannot hand the paper in again at zero.
					if (timer != null) {
						timer.cancel();
					}
					submitTopic();
				}
			};
			MyAlertDialog.setPositiveButton("交卷", OkClick);	
			MyAlertDialog.setNegativeButton("取消", null);			
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}else{
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ExamTopic.this);
			MyAlertDialog.setTitle("交卷");
			// The earliest hand-in time in minutes, truncated by integer division: (3600 - 1800) /
			// 60 = 30.
			int minTime=(fullTime-minCommitHour)/60;
			MyAlertDialog.setMessage("未到交卷时间，最低考试时间为"+String.valueOf(minTime)+"分钟");
			MyAlertDialog.setPositiveButton("确定", null);			
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}
		
	}

	/**
	 * Each call builds and shows a new non-cancelable spinner into Loading; the next
	 * GetDataByVolley receives it.
	 */
	private void setLoding(){
		Loading=new ProgressDialog(this);//提示
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
	}
		
	private void seeSubFunc(){
		setLoding();
		dataLoader = new GetDataByVolley(ExamTopic.this,Loading);
		// Requests the "Topic" data for this content and plan with callback code 100101.
		dataLoader.setParam("Topic", new String[][] { { "CallBack",String.valueOf(100101) },{"ContentID",ContentID},{"EduPlanID",EduPlanID}});
		// The object order here is isExam, examType, ContentID, EduPlanID, TrainType; whatever
		// reads it relies on these positions.
		dataLoader.setOtherInfo(new Object[] {isExam,examType,ContentID,EduPlanID,TrainType});
		dataLoader.GetData();
	}	
	
	@Override
	public void onAnswerCheck(int position,int timelag,boolean isnext) {
		// Forwards an answer choice to the pager, which decides from position, timelag and isnext
		// how to move on.
		scanView.NextQuestion(position,timelag,isnext);
	}
	
	/**
	 * Runs on the Timer's background thread and only posts an empty message. The clock update and
	 * any hand-in therefore run in waitHandler on the thread that created it.
	 */
	class MyTimerTask extends TimerTask{
		Handler handler;
		
		public MyTimerTask(Handler handler){
			this.handler=handler;
		}
		
		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
		
	}
	
	/**
	 * Converts minutes to seconds. With no initial delay the first tick comes at once, so time 90
	 * gives 5400 seconds and the clock first shows 01:30:00.
	 */
	private void setTime(int time){
		fullTime=time*60;
		this.time=time*60;
		timer = new Timer();
		mTask = new MyTimerTask(waitHandler);
		timer.schedule(mTask, 0, 1000);
	}
	
	/**
	 * Stores the question list and fills the bottom bar. Only in exam mode does it record
	 * passPoint and start the countdown; practice mode never starts a timer.
	 */
	public void setData(int count,ArrayList<Model.ExamInfo> data,int passPoint,int time){
		this.examInfo=data;//构造当前答题的模型数据包
		if(isExam){
			this.passPoint=passPoint;
			setTime(time);
		}
		bottomBar.setData(count,data);
	}	
	
	@Override
	public void showExamResult(final boolean result){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ExamTopic.this);
		MyAlertDialog.setTitle("考试结果");
		MyAlertDialog.setMessage("及格分数为"+String.valueOf(passPoint)+",您的得分为"+String.valueOf(point)+"！\r\n本次考试"+(result ? "合格" : "不合格")+"！");
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();  
				mIntent.putExtra("refresh",result); 
				setResult(RESULT_OK, mIntent); 
				finish();
			}
		};
		MyAlertDialog.setPositiveButton("确定", OkClick);						
		MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In exam mode, Back asks for confirmation because leaving abandons the attempt. In
		// practice mode it leaves at once. Both paths report refresh false, and the key is always
		// consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(isExam){
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ExamTopic.this);
				MyAlertDialog.setTitle("退出考试");
				MyAlertDialog.setMessage("您确定要退出考试?\r\n退出考试将放弃该次考试！");
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent();  
						mIntent.putExtra("refresh",false); 
						setResult(RESULT_OK, mIntent); 
						finish();
					}
				};
				MyAlertDialog.setPositiveButton("确定", OkClick);
				MyAlertDialog.setNegativeButton("取消", null);			
				MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
			}else{
				Intent mIntent = new Intent();  
				mIntent.putExtra("refresh",false);  
				setResult(RESULT_OK, mIntent); 
				finish();
			}	
			
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void submitTopic(){
		// A question scores its point value only when its answer string exactly equals
		// getQb_answer; unanswered entries never match a non-empty key.
		point=0;
		for(int i=0;i<examInfo.size();i++)
	    {
			if(examInfo.get(i).getAnswer().equals(examInfo.get(i).getQb_answer())){
				point+=examInfo.get(i).getPoint();
			}	
	    }
		// A fail is shown and saved at once, with no photo step.
		if(point<passPoint){
			showExamResult(false);
			saveExamResult();
		}else{
			//拍照验证身份
			if(TrainType==8/*考试*/){
				setLoding();
				dataLoader = new GetDataByVolley(ExamTopic.this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][] { { "CallBack",String.valueOf(10104) },{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","3"}});
				dataLoader.setOtherInfo(new Object[] {ContentID,EduPlanID,examType});
				dataLoader.GetData();
			}else{
				showExamResult(true);
				saveExamResult();
			}			
		}
	}

	@Override
	public void finish() {
		// Cancelling here stops a pending tick from calling submitTopic after the screen has
		// closed. mTask is cleared so a second finish call skips this block.
		if (mTask != null) {
			mTask.cancel();
			timer.cancel();
			mTask = null;
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Destroyed without finish (the screen turned): the countdown stops too.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public boolean getIsShoot(){
		return isShoot;
	}
	@Override
	public void setIsShoot(boolean isShoot){
		this.isShoot=isShoot;
	}

	@Override
	public void saveExamResult() {
		setLoding();
		dataLoader = new GetDataByVolley(ExamTopic.this,Loading);
		dataLoader.setParam("set_StudyTestStatus", new String[][] { { "CallBack",String.valueOf(10011) },{"ContentID",ContentID},
				{"EduPlanID",EduPlanID},{"PassPoint",String.valueOf(passPoint)},{"Point",String.valueOf(point)}});//对用户做成绩保存操作，然后回调成功与否信息
		dataLoader.GetData();
	}
	// 每秒刷新倒计时，时间到时自动交卷
	Handler waitHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {		     		    
			 // At zero the paper is handed in without the confirmation dialog and without the
			 // minCommitHour check.
			 if(time==0){
				if (mTask != null) {
					mTask.cancel();
					timer.cancel();
					mTask = null;
				}
				submitTopic();
			 }else{
				// For example, 3725 seconds is shown as 01:02:05. The value is displayed before it
				// is lowered, so 00:00:01 is the last shown time and the next tick submits.
				examTime.setText(String.format("%02d:%02d:%02d", time/3600,time/60%60,time%60));
				time--;
			 }
		 }
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Codes 2 and 3 return from the photo screens and codes 102 and 103 from
		// LiveDetectActivity; any other code is ignored.
		switch (requestCode) {
		case 2:
	        // Without RESULT_OK, the photo query is repeated with ShootMode 2.
	        if (resultCode != RESULT_OK)
	        {
				setLoding();
				dataLoader = new GetDataByVolley(ExamTopic.this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][] { { "CallBack",String.valueOf(10104) },{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","2"}});
				dataLoader.setOtherInfo(new Object[] {ContentID,EduPlanID,examType});
				dataLoader.GetData();
	        }else
			{
				isShoot=true;
				try{
					// Reads whichever of the three photo files exist into strings, leaving missing
					// ones empty, and uploads them together.
					if(FunctionCallBack.file_go.exists() || FunctionCallBack.file_exambegin.exists() || FunctionCallBack.file_exammiddle.exists()){
						String beginFileByte="";
						String middleFileByte="";
						String endFileByte="";
						if(FunctionCallBack.file_exambegin.exists()){
							beginFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exambegin.getPath());//获得第一张相片二进制数据
						}							
						if(FunctionCallBack.file_exammiddle.exists()){
							middleFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exammiddle.getPath());
						}	
						if(FunctionCallBack.file_go.exists()){
							endFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
						}	
						
						// Uses FunctionCallBack's own loading dialog. A local dataLoader shadows
						// the field, so the field still holds the previous request.
						FunctionCallBack.setLoding(this);
						GetDataByVolley dataLoader = new GetDataByVolley(this,FunctionCallBack.Loading);
						//上传图片
						dataLoader.setParam("uploadExamCamera", new String[][] { { "CallBack",String.valueOf(requestCode==2 ? 10106 : 10107)},{"EduPlanID",EduPlanID},{"ContentID",ContentID},{"PhotoIndex","1"},{"IsExam","1"},{"begin",beginFileByte},{"centre",middleFileByte},{"end",endFileByte}});
						dataLoader.GetData();
						
						//删除文件
						if(FunctionCallBack.file_go.exists()){
							FunctionCallBack.file_go.delete();
						}
						if(FunctionCallBack.file_exambegin.exists()){
							FunctionCallBack.file_exambegin.delete();
						}
						if(FunctionCallBack.file_exammiddle.exists()){
							FunctionCallBack.file_exammiddle.delete();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Mirrors case 2, except that the upload callback is 10107 and a failed return retries
		// with ShootMode 3 instead of 2.
		case 3:
			if(resultCode==RESULT_OK){
				try{
					if(FunctionCallBack.file_go.exists() || FunctionCallBack.file_exambegin.exists() || FunctionCallBack.file_exammiddle.exists()){
						String beginFileByte="";
						String middleFileByte="";
						String endFileByte="";
						if(FunctionCallBack.file_exambegin.exists()){
							beginFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exambegin.getPath());//获得第一张相片二进制数据
						}							
						if(FunctionCallBack.file_exammiddle.exists()){
							middleFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exammiddle.getPath());
						}	
						if(FunctionCallBack.file_go.exists()){
							endFileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
						}							
						
						FunctionCallBack.setLoding(this);
						GetDataByVolley dataLoader = new GetDataByVolley(this,FunctionCallBack.Loading);
						//上传图片
						dataLoader.setParam("uploadExamCamera", new String[][] { { "CallBack",String.valueOf(requestCode==2 ? 10106 : 10107)},{"EduPlanID",EduPlanID},{"ContentID",ContentID},{"PhotoIndex","1"},{"IsExam","1"},{"begin",beginFileByte},{"centre",middleFileByte},{"end",endFileByte}});
						dataLoader.GetData();
						
						//删除文件
						if(FunctionCallBack.file_go.exists()){
							FunctionCallBack.file_go.delete();
						}
						if(FunctionCallBack.file_exambegin.exists()){
							FunctionCallBack.file_exambegin.delete();
						}
						if(FunctionCallBack.file_exammiddle.exists()){
							FunctionCallBack.file_exammiddle.delete();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				setLoding();
				dataLoader = new GetDataByVolley(ExamTopic.this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][] { { "CallBack",String.valueOf(10104) },{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","3"}});
				dataLoader.setOtherInfo(new Object[] {ContentID,EduPlanID,examType});
				dataLoader.GetData();
			}
			break;
		// Live-detection returns: the photo is uploaded only when the result bundle reports
		// check_pass. 102 and 103 share this code and differ in callback code and upload slot.
		case 102:
		case 103:
			if(resultCode==RESULT_OK){
				if(data!=null){
					try{
						Bundle thisResult=data.getBundleExtra("result");
						if(thisResult!=null){
							boolean isLivePassed=thisResult.getBoolean("check_pass");
							if(isLivePassed){
								// The raw picture bytes are Base64-encoded so they can travel as a
								// string parameter.
								String fileByte=Base64.encodeToString(thisResult.getByteArray("pic_result"),Base64.DEFAULT);
								FunctionCallBack.setLoding(this);
								GetDataByVolley dataLoader = new GetDataByVolley(this,FunctionCallBack.Loading);
								//上传图片
								dataLoader.setParam("uploadExamCamera", new String[][] { { "CallBack",String.valueOf(requestCode==102 ? 10106 : 10107)},{"EduPlanID",EduPlanID},{"ContentID",ContentID},{"PhotoIndex","1"},{"IsExam","1"},{"begin",""},{"centre",requestCode==102 ? fileByte : ""},{"end",requestCode==103 ? fileByte : ""}});
								dataLoader.GetData();
							}else{
								AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
								MyAlertDialog.setTitle("提示");
								MyAlertDialog.setMessage("验证身份失败，请重新验证身份");
								DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Relaunches detection with the same request code, so the
										// retry lands in the same branch.
										startActivityForResult(new Intent(ExamTopic.this,LiveDetectActivity.class),requestCode);
									}
								};
								MyAlertDialog.setPositiveButton("确定", OkClick);							
								MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
							}
						}	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				// A cancelled or failed detection screen gives the same retry prompt as a failed
				// check.
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setTitle("提示");
				MyAlertDialog.setMessage("验证身份失败，请重新验证身份");
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(ExamTopic.this,LiveDetectActivity.class),requestCode);
					}
				};
				MyAlertDialog.setPositiveButton("确定", OkClick);							
				MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
			}
			break;
		}
	}
	
	@Override
	public int getMinCommitHour() {
		// Seconds of remaining time at or below which submit allows hand-in; set from outside
		// through setMinCommitHour.
		return minCommitHour;
	}

	@Override
	public void setMinCommitHour(int minCommitHour) {
		this.minCommitHour = minCommitHour;
	}

}
