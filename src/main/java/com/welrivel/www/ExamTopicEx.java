/*
 * Runs one question paper, either a timed exam or untimed practice, in a paged ScanView placed
 * between a header bar and a bottom bar. onCreate builds the screen and seeSubFunc asks the server
 * for the questions. setData stores the per-question option grid in examInfo and, in exam mode,
 * starts a once-a-second countdown that MyTimerTask posts to waitHandler. The paper is handed in
 * from the button through submit, which enforces a minimum exam time, or automatically when the
 * countdown reaches zero; both end in submitTopic. submitTopic scores the paper, then either shows
 * and saves the result or, for a passed exam with TrainType 8, first asks the server about photo
 * capture, whose results come back through onActivityResult.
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

import SubControl.FunctionBottomEx;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * The overridden methods below are this activity's side of IExamTopicFunction, so code outside it
 * can reach hand-in, scoring, result display and the minimum-time setting through that interface.
 */
public class ExamTopicEx extends Activity implements IExamTopicFunction{
	private RelativeLayout wsMain;
	private Intent wIntent;
	public ParseToUseObj wPTU;
	/**
	 * Pixel size of the display, read in onCreate and used to build wPTU and to size the ScanView.
	 */
	public int ScreenHeight; 
	public int ScreenWidth;
	public Button leftBtn,rightBtn;
	public ScanView scanView;
	private FunctionHeader headerBar;
	private FunctionBottomEx bottomBar;
	private GetDataByVolley dataLoader;
	private ProgressDialog Loading;
	
	/**
	 * Remaining exam seconds. waitHandler shows and decrements it on each tick, and a value of
	 * zero makes the next tick hand the paper in.
	 */
	private int time;
	private Timer timer;
	private MyTimerTask mTask;
	private String ContentID;
	private String EduPlanID;
	private int TrainType;//学习类别
	private TextView examTime;   //考试剩余时间
	private int topicCount;
	private UserCompetence userCompetence;
	/**
	 * Base height of each bar, multiplied by wPTU.scaleXValue wherever a pixel size is needed.
	 */
	public final int TitleBarHeight = 75;
	public final int TextSize=24;
	/**
	 * Set to true when the capture screen returns RESULT_OK for request code 2, and exposed
	 * through getIsShoot and setIsShoot.
	 */
	private boolean isShoot=false;
	/**
	 * Only assigned in exam mode. In practice mode it stays 0, so every score counts as a pass in
	 * submitTopic.
	 */
	private int passPoint=0;
	private int point=0;
	private boolean isExam=false;
	private int examType=0;//考试类型
	/**
	 * The outer list holds one entry per question and each inner list one entry per option; each
	 * entry carries the chosen answer, the correct answer and its point value.
	 */
	public ArrayList<ArrayList<Model.ExamInfo>> examInfo = new ArrayList<ArrayList<Model.ExamInfo>>();
	/**
	 * Compared with time, which counts remaining seconds: hand-in through submit is allowed only
	 * once time has fallen to this value or below.
	 */
	private int minCommitHour = 0;
	/**
	 * Total exam seconds, set in setTime and used only to work out the minimum exam time shown in
	 * submit.
	 */
	private int fullTime = 0;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
        // Window features must be requested before any content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);   
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;
        ScreenWidth = dm.widthPixels;

		wsMain=(RelativeLayout)getLayoutInflater().inflate(R.layout.topic,null);
		setContentView(wsMain);
		wPTU= new ParseToUseObj(ScreenWidth,ScreenHeight,this);
		wIntent=getIntent();
		if(wIntent!=null){
			ContentID = wIntent.getStringExtra("ContentID");
			EduPlanID = wIntent.getStringExtra("EduPlanID");
			// If TrainType is missing it defaults to 8, the only value for which a passed exam
			// goes on to the photo check in submitTopic.
			TrainType = wIntent.getIntExtra("TrainType",8);
			examType = wIntent.getIntExtra("examMode", 0);

			// Every TrainType except 4 and 6 counts as an exam. Exam mode adds the countdown text,
			// the hand-in button and the back-key confirmation.
			isExam = (TrainType!=4&&TrainType!=6);
			
			headerBar=new FunctionHeader(this, "", new Intent(this,SelectPage.class),isExam);
			headerBar.setLeftButton(true, R.drawable.title_button, 87, 55, this.getString(R.string.title_button_back));
			if(isExam==true){ //如果是考试，则显示定时器
				headerBar.setRightText(true, 87, 55);
				examTime=headerBar.getRightText();
				examTime.setText("00:00");
			}
			wsMain.addView(headerBar);
			
			seeSubFunc();
			
			bottomBar=new FunctionBottomEx(this, "", 
							new Intent(this,SelectPage.class).setType("CenterToFunctionSelect").putExtra("UserCompetence", userCompetence));
			bottomBar.setLeftButton(true, R.drawable.btn_space, 100, 55);
			bottomBar.setRightText(true, 87, 55);
			RelativeLayout.LayoutParams  params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bottomBar.setLayoutParams(params);

			// Picking a question in the bottom bar jumps the ScanView to that index. Any failure
			// is printed and ignored, so the page stays where it was.
			bottomBar.setCallBack(new IBottomCallBack(){
				@Override
				public void onTopicChecked(int topicChecked) {
					try {
						scanView.gotoIndex(topicChecked);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
			
			// This button serves as the page counter; onSetPageNum rewrites its text as "n/total".
			leftBtn=bottomBar.getLeftButton();
			
			if(isExam==true){  
				//如果是考试，显示交卷按钮
				bottomBar.setRightButton(true, R.drawable.btn_space, 87, 55);
				rightBtn=bottomBar.getRightButton();
				rightBtn.setText("交卷");
				rightBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						submit();
					}
				});
			}else{
				//如果是非考试，显示重新开始按钮
				bottomBar.setRightButton(true, R.drawable.btn_space, 140, 55);
				rightBtn=bottomBar.getRightButton();
				rightBtn.setText("重新开始");
				rightBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// In practice mode, restarting reloads the whole paper from the server
						// through seeSubFunc.
						seeSubFunc();
					}
				});
			}
			wsMain.addView(bottomBar);
			
			scanView=(ScanView)findViewById(R.id.scanview);

			// The height is the screen height minus both bars and a further 40 scaled pixels. For
			// example, a height of 1280 at scale 1.0 gives 1280 - 75*2 - 40 = 1090, with the view
			// starting 75 pixels down.
			RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight-(int)(TitleBarHeight*wPTU.scaleXValue)*2-(int)(40*wPTU.scaleXValue));
			tpL.topMargin=(int)(TitleBarHeight*wPTU.scaleXValue);
			tpL.leftMargin=0;

			
			scanView.setLayoutParams(tpL);
			scanView.setCallBack(new ITopicCallBack(){
				@Override
				public void onSetPageNum(int index, int total) {
					// topicCount is only known after the view reports its pages. The hand-in
					// dialog in submit reads it for the question total.
					topicCount = total;
					leftBtn.setText(String.valueOf(index+1)+"/"+String.valueOf(total));
					bottomBar.setSelect(index);
				}
			});
		}
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void submit(){
		// Example: with a 60-minute exam, fullTime is 3600. If minCommitHour is 1800, hand-in is
		// refused until 1800 seconds remain, and the refusal message shows (3600 - 1800) / 60 = 30
		// minutes.
		if(time <= minCommitHour){
			// A question counts as answered when any of its option entries has a non-empty answer.
			// topicCount and answerCount are only shown in the dialog and do not block hand-in.
			int answerCount=0;
			for(int i=0;i<examInfo.size();i++){//每道题
				boolean ifAnswer =false;
				for(int index=0;index<examInfo.get(i).size();index++){//题目中的选项
					if(!examInfo.get(i).get(index).getAnswer().equals(""))
						ifAnswer=true;
				}
				if(ifAnswer)
					answerCount++;
			}
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle("交卷");
			MyAlertDialog.setMessage("共"+String.valueOf(topicCount)+"题，已做"+String.valueOf(answerCount)+"题，"+"\r\n"+"您确定要提交试卷？");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					// Handed in: the countdown stops, so it cannot hand the paper in again at zero.
					if(timer!=null){
						timer.cancel();
					}
					ExamTopicEx.this.submitTopic();
				}
			};
			MyAlertDialog.setPositiveButton("交卷", OkClick);
			MyAlertDialog.setNegativeButton("取消", null);
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}else{
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle("交卷");
			// This is the number of minutes that must pass before hand-in, not the time left.
			// Integer division drops any partial minute.
			int minTime = (fullTime-minCommitHour)/60;
			MyAlertDialog.setMessage("未到交卷时间，最低考试时间为"+String.valueOf(minTime)+"分钟");
			MyAlertDialog.setPositiveButton("确定", null);
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * Shows a spinner that cannot be dismissed by the user and stores it in Loading, where the
	 * request code that follows hands it to its GetDataByVolley.
	 */
	private void setLoding(){
		Loading=new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		new GetDataByVolley(this,Loading);
	}
	
	//获取做题信息
	private void seeSubFunc(){
		setLoding();
		dataLoader = new GetDataByVolley(this,Loading);
		// The topic request carries a callback code and the content and plan ids. setOtherInfo
		// passes the mode flags and ids along with the request.
		dataLoader.setParam("getTopic", new String[][]{{"CallBack", String.valueOf(101101)},{"ContentID",ContentID},{"EduPlanID",EduPlanID}});
		dataLoader.setOtherInfo(new Object[]{isExam, examType, ContentID, EduPlanID, TrainType});
		dataLoader.GetData();
	}

	// 每秒向倒计时处理器发送一条消息
	class MyTimerTask extends TimerTask{  
        Handler handler;  
        public MyTimerTask(Handler handler) {  
            this.handler=handler;  
        }  
        @Override
        public void run() {  
            handler.sendMessage(handler.obtainMessage());  
        }  
    }

	/**
	 * Built with the no-argument Handler constructor during field setup, so it uses the looper of
	 * the thread that creates the activity. Each tick shows time as HH:MM:SS, then decrements it;
	 * for example, 3725 is shown as 01:02:05. At zero it stops the timer and scores the paper
	 * directly, without the minimum-time check or any confirmation.
	 */
	Handler waitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(time == 0){
				// mTask is cleared after cancelling, so a later finish does not cancel the timer a
				// second time.
				if(mTask!=null){
					mTask.cancel();
					timer.cancel();
					mTask=null;
				}
				submitTopic();
			}
			else{
				examTime.setText(String.format("%02d:%02d:%02d", time/3600, (time/60)%60, time%60));
				time--;
			}
		}
	};
	
	@Override
	public void onAnswerCheck(int topicChecked, int timeLag, boolean isNext){
		scanView.NextQuestion(topicChecked, timeLag, isNext);
	}
	
	/**
	 * wTime is in minutes. A delay of 0 makes the first tick run at once, so the full time is
	 * shown immediately, followed by one tick every 1000 ms.
	 */
	private void setTime(int wTime) {
		fullTime = wTime*60;
		time = wTime*60;
        timer = new Timer();
        mTask = new MyTimerTask(waitHandler);
        timer.schedule(mTask, 0,1000);
	}
	
	/**
	 * The pass mark and countdown are set only in exam mode. The bottom bar always receives the
	 * count and grid so its question picker matches the loaded paper.
	 */
	public void setData(int count, ArrayList<ArrayList<Model.ExamInfo>> data, int passPoint, int time){
		examInfo = data;
		if(isExam){
			this.passPoint = passPoint;
			setTime(time);
		}
		bottomBar.setData(count, data);
	}

	@Override
	public void showExamResult(final boolean isPass){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle("考试结果");
		MyAlertDialog.setMessage("及格分数为"+String.valueOf(passPoint)+",您的得分为"+String.valueOf(point)+"！\r\n本次考试"+(isPass?"合格":"不合格")+"！");
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				Intent mIntent = new Intent();
				mIntent.putExtra("refresh", isPass);
				setResult(RESULT_OK, mIntent);
				ExamTopicEx.this.finish();
			}
		};
		MyAlertDialog.setPositiveButton("确定", OkClick);
		MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
	}
	
	// 重写回退按钮的处理事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is always consumed here. In an exam it asks before abandoning the attempt; in
		// practice it leaves at once. Both paths report "refresh" as false.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isExam) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setTitle("退出考试");
				MyAlertDialog.setMessage("您确定要退出考试?\r\n退出考试将放弃该次考试！");
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent mIntent = new Intent();
						mIntent.putExtra("refresh", false);
						setResult(RESULT_OK, mIntent);
						ExamTopicEx.this.finish();
					}
				};
				MyAlertDialog.setPositiveButton("确定", OkClick);
				MyAlertDialog.setNegativeButton("取消", null);
				MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("refresh", false);
				setResult(RESULT_OK, mIntent);
				ExamTopicEx.this.finish();
			}
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	
	@Override
	public void submitTopic(){
		// point is reset first so that scoring again does not add to an earlier total. Each option
		// entry whose answer equals its correct answer adds its own point value; for example, two
		// entries worth 2, one of them matching, give 2.
		point=0;
		for(int i=0;i<examInfo.size();i++){//下标
			for(int index=0;index<examInfo.get(i).size();index++){
				if(examInfo.get(i).get(index).getAnswer().equals(examInfo.get(i).get(index).getQb_answer())){
					point+=examInfo.get(i).get(index).getPoint();
				}
			}
		}
		// A failed paper shows the result and saves it immediately. A passed paper with TrainType
		// 8 instead sends the photo-upload check with ShootMode 3, and no result dialog or save is
		// triggered here on that path.
		if(point<passPoint){
			showExamResult(false);
			saveExamResult();
		}else{
			if(TrainType==8){
				setLoding();
				dataLoader = new GetDataByVolley(this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][]{{"CallBack", String.valueOf(10104)},{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","3"}});
				dataLoader.setOtherInfo(new Object[]{ContentID, EduPlanID, examType});
				dataLoader.GetData();
			} else {
				showExamResult(true);
				saveExamResult();
			}
		}
	}

	@Override
	public void saveExamResult(){
		setLoding();
		dataLoader = new GetDataByVolley(this,Loading);
		dataLoader.setParam("set_StudyTestStatus", new String[][] {{"CallBack", String.valueOf(10011) },{"ContentID",ContentID},{"EduPlanID",EduPlanID}, {"PassPoint", String.valueOf(passPoint)},{"Point", String.valueOf(point) }});
		dataLoader.GetData();
	}
	@Override
	public void finish() { 
		if(mTask!=null){
			mTask.cancel();
			timer.cancel();
			mTask=null;
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		// Destroyed without finish (the screen turned): the countdown stops too.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public boolean getIsShoot() {
		return isShoot;
	}
	@Override
	public void setIsShoot(boolean blean) {
		isShoot=blean;
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Request codes 102 and 103 come back from LiveDetectActivity, which the retry dialogs
		// launch again. Codes 2 and 3 come back from a capture screen that leaves image files on
		// storage.
		switch (requestCode) {
		case 102:
		case 103:
			// When the check passes, the returned picture is Base64-encoded and uploaded: as
			// "centre" for 102 or as "end" for 103, each with its own callback code. When the
			// check fails or is cancelled, a dialog that cannot be dismissed relaunches the
			// detection with the same request code.
			if(resultCode==RESULT_OK){
				if (data!=null) {
					try {
						Bundle thisResult =data.getBundleExtra("result");
						if (thisResult!=null) {
							boolean isLivePassed=thisResult.getBoolean("check_pass");
							if (isLivePassed) {
								String fileByte = Base64.encodeToString(thisResult.getByteArray("pic_result"), Base64.DEFAULT);
								FunctionCallBack.setLoding(ExamTopicEx.this);
								GetDataByVolley dataLoader=new GetDataByVolley(ExamTopicEx.this,FunctionCallBack.Loading);
								dataLoader.setParam("uploadExamCamera", new String[][] {
										{"CallBack", String.valueOf((requestCode == 102 ? 10106 : 10107))},
										{"EduPlanID",EduPlanID},
										{"ContentID",ContentID},
										{"PhotoIndex", "1"},
										{"IsExam","1"},
										{"begin","" },
										{"centre", requestCode == 102 ? fileByte : ""},
										{"end",requestCode == 103 ? fileByte : "" }
								});
								dataLoader.GetData();
							}else {
								AlertDialog.Builder MyAlertDialog=new AlertDialog.Builder(ExamTopicEx.this);
								MyAlertDialog.setTitle("提示");
								MyAlertDialog.setMessage("身份验证失败，请重新验证");
								DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										startActivityForResult(new Intent(ExamTopicEx.this,LiveDetectActivity.class),requestCode);
									}
								};
								MyAlertDialog.setPositiveButton("确定",OkClick);
								MyAlertDialog.setCancelable(false);
								MyAlertDialog.show().setCanceledOnTouchOutside(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				//取消
				AlertDialog.Builder MyAlertDialog=new AlertDialog.Builder(ExamTopicEx.this);
				MyAlertDialog.setTitle("提示");
				MyAlertDialog.setMessage("身份验证失败，请重新验证");
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						startActivityForResult(new Intent(ExamTopicEx.this,LiveDetectActivity.class),requestCode);
					}
				};
				MyAlertDialog.setPositiveButton("确定",OkClick);
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show().setCanceledOnTouchOutside(false);
			}
			break;
		case 2:
			// requestCode is always 2 in this branch, so the first callback code is the one sent.
			// Any of the three files that exist is read and uploaded, and all three are deleted
			// once the upload has been started.
			if(resultCode==RESULT_OK){
				isShoot=true;
				if(FunctionCallBack.file_go.exists() || FunctionCallBack.file_exambegin.exists() || FunctionCallBack.file_exammiddle.exists()){
					try {
						String beginFileByte = "";
						String middleFileByte = "";
						String endFileByte = "";
						if(FunctionCallBack.file_exambegin.exists())
							beginFileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exambegin.getPath());
						if(FunctionCallBack.file_exammiddle.exists())
							middleFileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exammiddle.getPath());
						if(FunctionCallBack.file_go.exists())
							endFileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
						FunctionCallBack.setLoding(ExamTopicEx.this);
						GetDataByVolley dataLoader = new GetDataByVolley(ExamTopicEx.this,FunctionCallBack.Loading);
						dataLoader.setParam("uploadExamCamera", new String[][] {
							{"CallBack", String.valueOf((requestCode == 2 ? 10106 : 10107))},
							{"EduPlanID",EduPlanID},
							{"ContentID",ContentID}, 
							{"PhotoIndex", "1"}, 
							{"IsExam","1"},
							{"begin",beginFileByte },
							{"centre",middleFileByte},
							{"end",endFileByte},
						});
						dataLoader.GetData();
						if(FunctionCallBack.file_go.exists()){
							FunctionCallBack.file_go.delete();
						}
						if(FunctionCallBack.file_exambegin.exists()){
							FunctionCallBack.file_exambegin.delete();
						}
						if(FunctionCallBack.file_exammiddle.exists()){
							FunctionCallBack.file_exammiddle.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				//重新获取是否拍照
				setLoding();
				dataLoader = new GetDataByVolley(this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][]{{"CallBack", String.valueOf(10104)},{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","2"}});
				dataLoader.setOtherInfo(new Object[]{ContentID, EduPlanID, examType});
				dataLoader.GetData();
			}break;
		case 3:
			// This branch uploads only if file_go exists; the begin and middle images go along
			// when present. Only file_go is deleted afterwards.
			if(resultCode==RESULT_OK){
				if(FunctionCallBack.file_go.exists()){
					try {
						String beginFileByte = FunctionCallBack.file_exambegin.exists() ? FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exambegin.getPath()) : "";
						String middleFileByte = FunctionCallBack.file_exammiddle.exists() ? FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_exammiddle.getPath()) : "";
						String endFileByte = FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());
						FunctionCallBack.setLoding(ExamTopicEx.this);
						GetDataByVolley dataLoader = new GetDataByVolley(ExamTopicEx.this,FunctionCallBack.Loading);
						dataLoader.setParam("uploadExamCamera", new String[][] {
							{"CallBack", String.valueOf((requestCode == 2 ? 10106 : 10107))},
							{"EduPlanID",EduPlanID},
							{"ContentID",ContentID}, 
							{"PhotoIndex", "1"}, 
							{"IsExam","1"},
							{"begin",beginFileByte},{"centre",middleFileByte},{"end",endFileByte},
						});
						dataLoader.GetData();
						if(FunctionCallBack.file_go.exists()){
							FunctionCallBack.file_go.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				//重新获取是否拍照
				setLoding();
				dataLoader = new GetDataByVolley(this,Loading);
				dataLoader.setParam("get_IsExamUploadImage", new String[][]{{"CallBack", String.valueOf(10104)},{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","3"}});
				dataLoader.setOtherInfo(new Object[]{ContentID, EduPlanID, examType});
				dataLoader.GetData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * @return the minCommitHour
	 */
	@Override
	public int getMinCommitHour() {
		// Exposes the remaining-seconds threshold used by submit through IExamTopicFunction.
		return minCommitHour;
	}

	/**
	 * @param minCommitHour the minCommitHour to set
	 */
	@Override
	public void setMinCommitHour(int minCommitHour) {
		this.minCommitHour = minCommitHour;
	}
	
}
