/*
 * Builds a menu screen whose rows depend on the "Function" intent extra. onCreate inflates the
 * page and adds a scroll list below a scaled title bar. It then picks a table of
 * label/target-activity rows and has seeSubFunc render each row as a CenterOfSubList view. A row's
 * optional third value is either forwarded as an "isExam" extra or, when it is "AppLog", makes a
 * tap collect crash logs and upload them instead of opening an activity. setScrollView must run
 * before seeSubFunc, which fills contentLayout, and setLoding must run before dbk is used, because
 * setLoding creates it.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.DevMountInfo;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.CenterOfSubList;
import SubControl.FunctionHeader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class CenterOfFunction extends Activity {

	/**
	 * TitleBarHeight is in layout units that setScrollView multiplies by wPTU.scaleYValue to get
	 * pixels; TextSize is handed unscaled to every CenterOfSubList row along with the scale
	 * factors.
	 */
	private final int TitleBarHeight = 75, TextSize = 32;
	private RelativeLayout wsMain;
	private int ScreenHeight, ScreenWidth;
	private Intent wIntent;
	private ParseToUseObj wPTU;
	private UserCompetence wUct;
	private FunctionHeader wsFH;
	private LinearLayout contentLayout;
	/**
	 * Each row is {label, target Activity class or null, optional third value}; seeSubFunc reads
	 * column 0 through String.valueOf, casts column 1 to Class, and treats a third value of
	 * "AppLog" as the feedback action rather than an extra.
	 */
	private Object[][] funcList;
	/**
	 * Only created by setLoding, so sendCrashInfo shows the spinner before calling setParam.
	 */
	private GetDataByVolley dbk;
	private ProgressDialog Loading;

	// 创建事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 获取当前设备尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;

		// 获取页面
		wsMain = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.center_page, null);
		// 指定页面
		setContentView(wsMain);
		// 初始化数据处理对象
		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight, this);
		// 设置可滚动列表
		setScrollView();
		// 获取Intent
		wIntent = getIntent();
		// 判空处理
		if (wIntent != null) {
			// The header's back button is built to return to SelectPage with type
			// "CenterToFunctionSelect".
			wsFH = new FunctionHeader(this,
					wIntent.getStringExtra("PageName"), new Intent(this,
							SelectPage.class)
							.setType("CenterToFunctionSelect").putExtra(
									"UserCompetence", wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					getString(R.string.title_button_back));
			wsMain.addView(wsFH);
			// A missing "Function" extra falls back to 1, the activation list.
			switch (wIntent.getIntExtra("Function", 1)) {
			case 1:
				// 激活课程active
				funcList = new Object[][] { { "激活课程", EduActive.class } };
				break;
			case 3:
				// 学习情况sitation
				funcList = new Object[][] { { "学习记录", StudyInfo.class } };
				break;
			case 4:
				// 个人中心center
				String extrenalPath = DevMountInfo.getInstance()
						.getExternalSDCardPath();
				String innerPath = DevMountInfo.getInstance().getSDCardPath();
				// 错误判断
				if (extrenalPath == null) {
					// 没有外部存储器
					if (innerPath == null) {
						// 没有内部存储器，则没有手机存储卡，排除此方案可能性
					} else {
						// 只有内部存储器
						funcList = new Object[][] {
								{ "个人信息", PersonInfo.class },
								{ "修改密码", ResetPassword.class },
								{ "信息反馈", null, "AppLog" } };
					}
				} else {
					// 有外部存储器
					funcList = new Object[][] {
							{ "个人信息", PersonInfo.class },
							{ "修改密码", ResetPassword.class },
							{ "修改视频保存路径", DownloadAddressSelect.class } };
					// This assignment replaces the one just above, so with external storage the
					// menu shows the same three rows, feedback included, as with internal storage
					// only.
					funcList = new Object[][] {
							{ "个人信息", PersonInfo.class },
							{ "修改密码", ResetPassword.class },
							{ "信息反馈", null, "AppLog" } };
				}
				break;
			// Exam rows carry "0" as their third value, which seeSubFunc forwards as the "isExam"
			// extra.
			case 5:
				// 考试认证
				funcList = new Object[][] {
						{ "结业考试", UserTrainInfo.class, "0" },
						{ "模拟考试", SimulateUserTrainInfo.class, "0" },
						{ "考试通知", ExamInfo.class, "0" } };
				break;
			}
			// Runs after the switch because it iterates funcList and fills the contentLayout
			// created earlier by setScrollView.
			seeSubFunc();
		}
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Places the scroll list below the title bar: with scaleYValue 1.5 the top margin is
	 * (int)(75*1.5)=112 and the height ScreenHeight-112, so header and list together fill the
	 * screen.
	 */
	private void setScrollView() {
		RelativeLayout scrollList = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.scroll_list, null);
		// 根据内容显示控件
		LayoutParams tpL = new LayoutParams(ScreenWidth,
				ScreenHeight - (int) (TitleBarHeight * wPTU.scaleYValue));
		tpL.topMargin = (int) (TitleBarHeight * wPTU.scaleYValue);
		tpL.leftMargin = 0;
		scrollList.setLayoutParams(tpL);
		wsMain.addView(scrollList);
		contentLayout = (LinearLayout) scrollList
				.findViewById(R.id.contentLayout);
	}

	/**
	 * Clears contentLayout first so a repeated call doesn't duplicate rows, then adds one
	 * CenterOfSubList view per funcList row in table order.
	 */
	private void seeSubFunc() {
		// 遍历子功能列表
		contentLayout.removeAllViews();
		for (int i = 0; i < funcList.length; i++) {
			CenterOfSubList tList = new CenterOfSubList(this,
					(Class) funcList[i][1], String.valueOf(funcList[i][0]),
					TextSize, wPTU.scaleMin, wPTU.scaleValue, ScreenWidth);

			// A third value other than "AppLog", such as the exam rows' "0", is passed to the row
			// as the "isExam" string extra.
			if (funcList[i].length == 3
					&& funcList[i][2].toString().equals("AppLog") == false) {
				tList.setPutExtra("isExam", funcList[i][2].toString());
			}

			RelativeLayout tCreateList = tList.getContentLayout();
			// Feedback rows, whose target column is null, get their own listener on the row
			// layout, so a tap runs sendCrashInfo instead of opening an activity.
			if (funcList[i].length == 3
					&& funcList[i][2].toString().equals("AppLog")) {
				tCreateList.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendCrashInfo();
					}
				});
			}

			contentLayout.addView(tCreateList);
		}
	}

	/**
	 * Collects every file in /sdcard/crash/ whose trimmed name ends in ".log" in any case. Their
	 * contents are joined with CRLF and sent as one URL-encoded "AppLog" request with callback
	 * 10022. A missing, empty or unreadable folder only shows the thank-you dialog.
	 */
	@SuppressLint({ "SdCardPath", "DefaultLocale" })
	private void sendCrashInfo() {
		String path = "/sdcard/crash/";
		File file = new File(path);
		if (file.exists()) {
			File[] subFile = file.listFiles();
			if (subFile != null && subFile.length > 0) {
				try {
					// Showing the spinner first also creates dbk, which the upload below needs.
					setLoding("提交反馈信息.....");
					// 获取所有子文件
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < subFile.length; i++) {
						if (!subFile[i].isDirectory()) {
							String filename = subFile[i].getName();
							if (filename.trim().toLowerCase().endsWith(".log")) {
								try {
									FileInputStream fis = new FileInputStream(
											subFile[i]);
									// The whole file is read into one buffer sized by available(),
									// then decoded as UTF-8.
									int length = fis.available();
									byte[] buffer = new byte[length];
									fis.read(buffer);
									String res = EncodingUtils.getString(
											buffer, "UTF-8");
									fis.close();
									// Each log is followed by CRLF, so logs "a" and "b" give
									// "a\r\nb\r\n"; the delete after this runs only when the read
									// succeeded, because an exception skips it and leaves the file
									// in place.
									sb.append(res + "\r\n");
									// 删除文件
									subFile[i].delete();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// If no file matched ".log", the request is still sent, with an empty Content
					// value; the joined text is URL-encoded before it reaches the helper.
					dbk.setParam("AppLog", new String[][] {
							{
									"Content",
									URLEncoder.encode(sb.toString(), "UTF-8") },
							{ "CallBack", String.valueOf(10022) } });
					dbk.GetData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				callback();
			}
		} else {
			callback();
		}
	}

	/**
	 * Shown when there is nothing to upload; with setCancelable(false) and outside touches
	 * ignored, only the OK button, whose null listener just closes the dialog, dismisses it.
	 */
	private void callback() {
		// 弹出对话框提示
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle("信息");
		MyAlertDialog.setMessage("感谢您反馈信息！");
		// 添加按钮
		MyAlertDialog.setPositiveButton("确定", null);
		MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(
				false);
	}

	/**
	 * Each call makes a new non-cancelable spinner and a new GetDataByVolley bound to it,
	 * replacing the previous dbk.
	 */
	private void setLoding(String msg) {
		// 设置对话框
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage(msg);
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);

		Loading.show();
		dbk = new GetDataByVolley(this, Loading);
	}
}
