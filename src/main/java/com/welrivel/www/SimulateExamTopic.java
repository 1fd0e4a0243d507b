/*
 * Runs a timed mock exam in one Activity. onCreate builds a header with a countdown label, a
 * bottom bar with a question-index button and a hand-in button, and a paging ScanView, then
 * requests the questions with the course and plan ids from the launching Intent. When setData
 * receives the question list, pass mark and time limit, it starts a Timer that messages
 * waitHandler once a second, and the handler updates the label on the UI thread. Either the
 * hand-in dialog or the countdown reaching zero calls submitTopic, which scores examInfo against
 * the pass mark and shows a result dialog that returns RESULT_OK with a "refresh" flag.
 */
package com.welrivel.www;

import PagerScroll.ScanView;

import PublicFunction.AppManager;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimulateExamTopic extends Activity implements IExamTopicFunction{
	/**
	 * Spinner dialog shown while the questions load; it is passed to GetDataByVolley along with
	 * the request.
	 */
	private ProgressDialog Loading;
	public List<Model.ExamInfo> examInfo;
	private String ContentID;//课程ID
	private String EduPlanID;//选课计划ID
	private int TrainType;//课程类型
	/**
	 * Base size in unscaled units; layout multiplies it by wPTU.scaleXValue before use.
	 */
	public final int TitleBarHeight=75;
	public final int TextSize=24;
	private int topicCount;//总题目数
	public Button leftBtn;//展示当前试题页
	public Button rightBtn;//交卷按钮
	private GetDataByVolley dbk;
	private Intent wIntent;
	private RelativeLayout wsMain;//主Layout
	private FunctionHeader wsFH;//标题栏
	private FunctionBottom wsFB;//底部操作栏
	public ParseToUseObj wPTU;
	public int ScreenHeight;
	public int ScreenWidth;
    public ScanView scanView;
    private UserCompetence wUct;
    private TextView examTime;//考试时间
    /**
     * Counted in seconds, not minutes; setTime converts the limit and the handler decrements it.
     */
    private int time;//考试剩余时间
    private Timer timer;
	private MyTimerTask mTask;
	private int passPoint=0;//及格分数
	private int point=0;//考试得分
	private int examType=0;//考试形式
	private int minCommitHour=0;//最小递交时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is set, so this comes before
    	// super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight=dm.heightPixels;
        ScreenWidth=dm.widthPixels;
        examInfo=new ArrayList<Model.ExamInfo>();
        wsMain=(RelativeLayout) getLayoutInflater().inflate(R.layout.topic, null);
        setContentView(wsMain);
        wPTU=new ParseToUseObj(ScreenWidth,ScreenHeight,this);
        wIntent=getIntent();
		if(wIntent!=null){
			ContentID=wIntent.getStringExtra("ContentID");
			EduPlanID=wIntent.getStringExtra("EduPlanID");
			// Falls back to 8 when the Intent carries no TrainType.
			TrainType=wIntent.getIntExtra("TrainType", 8);
			examType=wIntent.getIntExtra("examMode", 0);
			wsFH=new FunctionHeader(this,"",new Intent(this,SelectPage.class),true);
			wsFH.setLeftButton(true,R.drawable.title_button,87,55,getString(R.string.title_button_back));
			wsFH.setRightText(true,87,55);
			examTime=wsFH.getRightText();
			examTime.setText("00:00");
			wsMain.addView(wsFH);
			// Shows the loading dialog and sends the question request before the bottom bar and
			// pager are set up.
			seeSubFunc();
			wsFB=new FunctionBottom(this,"",
					new Intent(this,SelectPage.class).setType("CenterToFunctionSelect").putExtra("UserCompetence", wUct));
			wsFB.setLeftButton(true,R.drawable.btn_space,100,55);//当前题号按钮
			wsFB.setRightText(true, 87, 55);
			RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			wsFB.setLayoutParams(params);
			// Tapping a question in the bottom bar moves the pager to that page; exceptions are
			// only printed, so a bad index does not crash the exam.
			wsFB.setCallBack(new IBottomCallBack() {
			     @Override
				public void onTopicChecked(int pageIndex) {
			         try {
			        	scanView.gotoIndex(pageIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			leftBtn=wsFB.getLeftButton();
			wsFB.setRightButton(true, R.drawable.btn_space, 87, 55);
			rightBtn=wsFB.getRightButton();
			rightBtn.setText("交卷");
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					submit();
				}
			});
			wsMain.addView(wsFB);
            scanView = (ScanView) findViewById(R.id.scanview);  
            RelativeLayout.LayoutParams tpL=new RelativeLayout.LayoutParams(ScreenWidth,
            		ScreenHeight-(int)(TitleBarHeight*wPTU.scaleXValue)*2-(int)(40*wPTU.scaleXValue));
            tpL.topMargin=(int)(TitleBarHeight*wPTU.scaleXValue);
            tpL.leftMargin=0;
            scanView.setLayoutParams(tpL);
            // pageNumber is zero-based, so page 0 of 20 shows "1/20"; topicCount set here is the
            // total the hand-in dialog reports.
            scanView.setCallBack(new ITopicCallBack() {
				@Override
				public void onSetPageNum(int pageNumber, int count) {
					topicCount=count;
					leftBtn.setText(String.valueOf(pageNumber+1)+"/"+String.valueOf(count));
					wsFB.setSelect(pageNumber);
				}
			});
		}
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
	@Override
	public void submit() {
		// A question counts as answered when its answer is not the empty string.
		int answerCount=0;
		for(int i=0;i<examInfo.size();i++){
			if(!examInfo.get(i).getAnswer().equals("")){
				answerCount++;
			}
		}
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this); 
		MyAlertDialog.setTitle("交卷");
		MyAlertDialog.setMessage("共"+String.valueOf(topicCount)+"题，"+
				"已做"+String.valueOf(answerCount)+"题，"+"\r\n您确定要提交试卷？"); 
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				// Handed in: the countdown stops, so it cannot hand the paper in again at zero.
				if(timer!=null){
					timer.cancel();
				}
				submitTopic();
			} 
		};
		MyAlertDialog.setPositiveButton("交卷", OkClick);
		MyAlertDialog.setNegativeButton("取消",  null);
		// Not cancelable and not closed by an outside touch, so only the two buttons can dismiss
		// it.
		MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
	}
	
	 private void setLoding(){
			Loading=new ProgressDialog(this);
			Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Loading.setMessage("数据获取中.....");
			Loading.setIndeterminate(false);
			Loading.setCancelable(false);
			Loading.show();
			new GetDataByVolley(this,Loading);
	    }
	  private void seeSubFunc(){
			setLoding();
			dbk=new GetDataByVolley(this,Loading);
			// Request parameters sent as name/value pairs: the callback code 10010 is passed as
			// is, with the content and plan ids.
			dbk.setParam("Topic", new String[][]{
					{"CallBack",String.valueOf(10010)},
                    {"ContentID",ContentID},
                    {"EduPlanID",EduPlanID},
               }
            );
			// Extra values travel with the request: a true flag, the exam mode, both ids and the
			// course type.
			dbk.setOtherInfo(new Object[]{true,examType,ContentID,EduPlanID,TrainType});
			dbk.GetData();
	  }
    
	@Override
	public void onAnswerCheck(int wAnswer,int position,boolean isOptList) {
		// Hands the chosen answer and its position to the pager, which records it and moves to the
		// next question.
		scanView.NextQuestion( wAnswer,position,isOptList);//选择后跳转
	}

	//考试计时
	private void setTime(int eTime){
		   // The limit arrives in minutes; for example 90 becomes 5400 seconds.
		   time=eTime*60;
		   timer=new Timer();
		   mTask=new MyTimerTask(waitHandler);
		   // No initial delay and a 1000 ms period, so the first tick fires at once and shows the
		   // full time.
		   timer.schedule(mTask, 0, 1000);   
	}
	
    /**
     * Created on the main thread, so handleMessage runs there and may touch views; the Timer
     * thread only sends messages.
     */
    Handler waitHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
   	           if(time==0){//剩余时间为零则取消计时自动交卷
         	      if(mTask!=null){
           	      mTask.cancel();
           	      timer.cancel();
           	      mTask=null;
           	   }
         	      submitTopic();
         	   }else{
                // For example 5400 shows 01:30:00; the value is shown before it is decremented, so
                // the last label is 00:00:01 and the next tick hits zero and submits.
                examTime.setText(String.format("%02d:%02d:%02d", time/3600,time/60%60,time%60));
                time--;
   	           }
        }
     };
     
     @Override
     public int getMinCommitHour() {
		return minCommitHour;
	 }

	@Override
	public void setMinCommitHour(int minCommitHour) {
		this.minCommitHour = minCommitHour;
	 }
      
    /**
     * Runs on the Timer's own thread and does nothing but post a message to the handler.
     */
    class MyTimerTask extends TimerTask{
   	   Handler handler;

   	   public MyTimerTask(Handler handler) {
   		   this.handler = handler;
   	   }

   	   @Override
   	public void run() {
   		   handler.sendMessage(handler.obtainMessage());
   	   }
    }

	/**
	 * Point goes only to the bottom bar, not into the score field; time is in minutes and starts
	 * the countdown at once.
	 */
	public void setData(int Point,ArrayList<Model.ExamInfo> ayinfo,int passpoint,int time) {
		examInfo=ayinfo;//保存考题情况
		passPoint=passpoint;//保存合格分数
		setTime(time);//电子计时器
		wsFB.setData(Point, ayinfo);//底部题目索引控件
	}
	
	@Override
	public void showExamResult(final boolean bl) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this); 
			MyAlertDialog.setTitle("考试结果");
			MyAlertDialog.setMessage("及格分数为"+String.valueOf(passPoint)+","+
					"您的得分为"+String.valueOf(this.point)+"！\r\n"+"本次考试"+(bl?"合格":"不合格")+"！"); 
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) { 
					Intent mIntent = new Intent();
					mIntent.putExtra("refresh", bl);
					setResult(Activity.RESULT_OK,mIntent);
					finish();
				} 
			};
			MyAlertDialog.setPositiveButton("确定", OkClick);
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Back is consumed and replaced by a confirmation; leaving this way returns refresh
			// false, so the exam counts as abandoned.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this); 
				MyAlertDialog.setTitle("退出考试");
				MyAlertDialog.setMessage("您确定要退出考试?"+"\r\n"+"退出考试将放弃该次考试！"); 
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) { 
						Intent mIntent = new Intent();
						mIntent.putExtra("refresh", false);
						setResult(Activity.RESULT_OK,mIntent);
						finish();
					} 
				};
				MyAlertDialog.setPositiveButton("确定", OkClick);
				MyAlertDialog.setNegativeButton("取消",  null);
				MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);	
				return true;
			} 
			// All other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean getIsShoot() {
		return true;
	}


	@Override
	public void setIsShoot(boolean isShoot) {		
	}

	@Override
	public void saveExamResult() {	
	}

	@Override
	public void submitTopic() {
		// The score is reset first so scoring twice does not add up; a question earns its points
		// only when its answer string exactly equals getQb_answer.
		this.point=0;
		for(int i=0;i<examInfo.size();i++){
				if(examInfo.get(i).getAnswer().equals(examInfo.get(i).getQb_answer())){
					this.point+=examInfo.get(i).getPoint();
				}
		}
		// Equal to the pass mark counts as passing; for example three 2-point questions with two
		// right give 4, which fails against a pass mark of 6.
		if(this.point<passPoint){
		  showExamResult(false);
		}else{
		  showExamResult(true);
		}	
	}
	
	@Override
	public void finish(){
		// Stops the countdown when the Activity closes; nulling mTask makes a second call skip
		// this block.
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
}
