/*
 * Runs a timed practice exam screen. onCreate builds a header whose right text is the countdown,
 * and a footer holding a page counter, a question picker and a hand-in button. It then requests
 * the questions through GetDataByVolley. setData, when given the loaded groups, stores them with
 * the pass mark and starts a one-second Timer whose task posts to waitHandler. Handing in, whether
 * confirmed by button or reached when the countdown hits zero, goes through submitTopic, which
 * scores the answers and opens the result dialog. That dialog returns "refresh" to the caller and
 * finishes; finish and onDestroy cancel the timer.
 */
package com.welrivel.www;

import Model.ExamInfo;

import PagerScroll.ScanView;

import PublicFunction.AppManager;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SimulateExamTopicEx extends Activity implements IExamTopicFunction {
	// 题目页扩展类
	public ArrayList<ArrayList<ExamInfo>> examInfo;				// 题目信息
	public ParseToUseObj wPTU;					// 跨平台工具类
	public ScanView scanView;
	public Button leftBtn;
	public Button rightBtn;
	public int ScreenHeight;
	public int ScreenWidth;
	
	/**
	 * Base height in layout units, multiplied by wPTU.scaleXValue before use in the scanView
	 * margin and height.
	 */
	public final int TitleBarHeight = 75;		// 标题栏高度
	public final int TextSize = 24;				// 默认字体大小

	private Intent wIntent;						// 页面跳转设定
	private UserCompetence wUct;				// 功能权限信息
	private RelativeLayout wsMain;
	private FunctionHeader wsFH;				// 页眉控件
	private FunctionBottomEx wsFB;				// 页脚控件
	private ProgressDialog Loading;

	private GetDataByVolley dbk;				// 返回信息处理

	private String ContentID;					// 课程ID
	private String EduPlanID;					// 教学计划ID
	private int TrainType;						// 培训类型

	private TextView examTime;

	// 设置时间限制
	private int time;
	private MyTimerTask mTask;
	private Timer timer;

	private int passPoint = 0;					// 及格分数
	private int point = 0;						// 最后成绩
	/**
	 * Filled from the scanView page callback, so it stays 0 until scanView reports a page.
	 */
	private int topicCount;						// 题的总数

	private boolean isShoot = false;
	/**
	 * Read from the "examMode" extra (default 0) and passed to the request through setOtherInfo.
	 */
	private int examType = 0;
	/**
	 * 最小交卷时间
	 */
	private int minCommitHour = 0;

	// 取时间定时器
	Handler waitHandler = new Handler() {
		// Runs on the handler's thread for each tick, e.g. time 3725 shows 01:02:05; the tick that
		// finds 0 hands in without showing 00:00:00, so the last shown value is 00:00:01.
		public void handleMessage(Message msg) {
			if (time == 0) {
				if (mTask != null){
					mTask.cancel();
					timer.cancel();
					// Clearing mTask lets finish skip cancelling again.
					mTask = null;
				}
				submitTopic();
			} else {
				examTime.setText(String.format("%02d:%02d:%02d",
						time / 3600, time / 60 % 60, time % 60));
				time--;
			}
		}
	};

	// 定时发送消息的任务
	class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		examInfo = new ArrayList<ArrayList<ExamInfo>>();
		// 加载页
		wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.topic,
				null);
		setContentView(wsMain);

		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);
		wIntent = getIntent();

		if (wIntent != null) {
			ContentID = wIntent.getStringExtra("ContentID");
			EduPlanID = wIntent.getStringExtra("EduPlanID");
			// TrainType falls back to 8 when the extra is missing.
			TrainType = wIntent.getIntExtra("TrainType",
					8);
			examType = wIntent.getIntExtra("examMode", 0);
			// 标题
			wsFH = new FunctionHeader(this, "", new Intent(this,
					SelectPage.class), true);
			wsFH.setLeftButton(true, R.drawable.title_button,
					87, 55,
					getString(R.string.title_button_back));
			wsFH.setRightText(true, 87,
					55);
			examTime = wsFH.getRightText();
			examTime.setText("00:00");
			wsMain.addView(wsFH);

			// setData calls wsFB.setData, so the reply to this request must arrive after the
			// footer below is created.
			seeSubFunc();

			// 页脚
			wsFB = new FunctionBottomEx(this, "", new Intent(this,
					SelectPage.class).setType("CenterToFunctionSelect")
					.putExtra("UserCompetence", wUct));
			wsFB.setLeftButton(true, R.drawable.btn_space,
					100, 55);
			wsFB.setRightText(true, 87,
					55);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// This pins the footer to the bottom edge.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			wsFB.setLayoutParams(params);
			wsFB.setCallBack(new IBottomCallBack() {

				@Override
				public void onTopicChecked(int position) {
					try {
						// Any exception, such as scanView still being null before it is assigned
						// below, is printed and ignored.
						SimulateExamTopicEx.this.scanView.gotoIndex(position);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			leftBtn = wsFB.getLeftButton();

			wsFB.setRightButton(true, R.drawable.btn_space,
					87, 55);
			rightBtn = wsFB.getRightButton();
			rightBtn.setText("交卷");
			rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					submit();

				}
			});
			wsMain.addView(wsFB);

			scanView = (ScanView) findViewById(R.id.scanview);
			// Leaves room for header, footer and a 40-unit gap: with ScreenHeight 1280 and scale
			// 1.0 the height is 1280-75*2-40 = 1090 and the top margin is 75.
			RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(
					ScreenWidth, ScreenHeight
							- (int) (TitleBarHeight * wPTU.scaleXValue) * 2
							- (int) (40 * wPTU.scaleXValue));

			tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleXValue);
			tpL.leftMargin = 0;
			scanView.setLayoutParams(tpL);
			
			scanView.setCallBack(new ITopicCallBack() {
				
				@Override
				public void onSetPageNum(int pageIndex, int pageCount) {
					topicCount = pageCount;
					// pageIndex is zero-based, so index 2 of 20 shows "3/20" and selects that
					// entry in the footer.
					leftBtn.setText(String.valueOf(pageIndex + 1) + "/"
							+ String.valueOf(pageCount));
					wsFB.setSelect(pageIndex);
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
		// Counts answered groups for the confirmation text; the total shown is topicCount from
		// scanView, not examInfo.size().
		int answerCount = 0;

		for (int i = 0; i < examInfo.size(); i++) {
			boolean ifAnswer = false;
			for (int index = 0; index < examInfo.get(i).size(); index++) {
				if (!examInfo.get(i).get(index).getAnswer().equals("")) {
					ifAnswer = true;
				}
			}
			if (ifAnswer) {
				answerCount++;
			}
		}
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("交卷");
		MyAlertDialog.setMessage("共" + String.valueOf(topicCount) + "题，已做"
				+ String.valueOf(answerCount) + "题，\r\n您确定要提交试卷？");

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
		// Not cancelable and ignoring outside touches, so only the two buttons close it.
		MyAlertDialog.setCancelable(false).show()
				.setCanceledOnTouchOutside(false);
	}

	/**
	 * 设定loading条
	 */

	private void setLoding() {
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置外观造型
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false); // 设置不可被取消
		Loading.show();
		new GetDataByVolley(this, Loading);
	}

	/**
	 * 子功能实现
	 */
	private void seeSubFunc() {
		setLoding();
		dbk = new GetDataByVolley(this, Loading);
		// ContentID and EduPlanID are null if the extras were absent; the CallBack value travels
		// with the request for GetDataByVolley to use.
		dbk.setParam("getTopic", new String[][] { { "CallBack",
				String.valueOf(10110) },
				{ "ContentID", ContentID }, { "EduPlanID", EduPlanID } });
		dbk.setOtherInfo(new Object[] { true, examType, ContentID, EduPlanID,
				TrainType });
		dbk.GetData();
	}

	@Override
	public void onAnswerCheck(int position, int timelag, boolean isnext) {
		scanView.NextQuestion(position, timelag, isnext);
	}

	/**
	 * 页面返回键的设定
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens a confirmation and consumes the key; confirming returns refresh=false
		// and finishes without scoring.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

			MyAlertDialog.setTitle("退出考试");
			MyAlertDialog.setMessage("您确定要退出考试?\r\n退出考试将放弃该次考试！");

			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent = new Intent();
					mIntent.putExtra("refresh", false);
					// 设置结果，并进行传送
					SimulateExamTopicEx.this.setResult(RESULT_OK, mIntent);
					finish();
				}
			};

			MyAlertDialog.setPositiveButton("确定", OkClick);
			MyAlertDialog.setNegativeButton("取消", null);
			MyAlertDialog.setCancelable(false).show()
					.setCanceledOnTouchOutside(false);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setTime(int time) {
		// Minutes to seconds, e.g. 90 becomes 5400; the zero delay makes the first tick show
		// 01:30:00 at once.
		this.time = time * 60;
		timer = new Timer();
		mTask = new MyTimerTask(waitHandler);
		timer.schedule(mTask, 0, 1000);
	}

	public void setData(int count, ArrayList<ArrayList<ExamInfo>> data,
			int passPoint, int time) {
		// Replaces the empty list from onCreate with the loaded groups that submit and submitTopic
		// read.
		this.examInfo = data;
		this.passPoint = passPoint;
		setTime(time);
		wsFB.setData(count, data);
	}

	@Override
	public void submitTopic() {
		// Reset so a second scoring does not add to the first total.
		point = 0;
		for (int i = 0; i < examInfo.size(); i++) {

			for (int index = 0; index < examInfo.get(i).size(); index++) {
				// An entry scores its getPoint value only when its answer equals getQb_answer
				// exactly.
				if (examInfo.get(i).get(index).getAnswer()
						.equals(examInfo.get(i).get(index).getQb_answer())) {
					point = point + examInfo.get(i).get(index).getPoint();
				}
			}
		}
		// Reaching the pass mark counts as a pass: passPoint 60 with point 60 shows the pass text.
		if (point < passPoint) {
			showExamResult(false);
		} else {
			showExamResult(true);
		}
	}

	@Override
	public void showExamResult(boolean result) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);

		MyAlertDialog.setTitle("考试结果");
		MyAlertDialog.setMessage("及格分数为" + String.valueOf(passPoint) + ",您的得分为"
				+ String.valueOf(point) + "！\r\n本次考试"
				+ (result ? "合格" : "不合格") + "！");

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();
				// The caller receives refresh=true only after a passing result.
				mIntent.putExtra("refresh", result);
				// 设置结果，并进行传送
				SimulateExamTopicEx.this.setResult(RESULT_OK, mIntent);
				finish();
			}
		};

		MyAlertDialog.setPositiveButton("确定", OkClick);

		MyAlertDialog.setCancelable(false);
		MyAlertDialog.setCancelable(false).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void finish() {
		// Stops the countdown on every exit path, whether result dialog, back confirmation or
		// other finish calls.
		if(mTask != null){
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
	public int getMinCommitHour() {
		// Only stored and returned here; no code shown in this class reads it.
		return minCommitHour;
	}

	@Override
	public void setMinCommitHour(int minCommitHour) {
		this.minCommitHour = minCommitHour;
	}

}
