/*
 * Builds a password-change screen: a header with a back button, and below it a scroll area with
 * three labelled inputs (old, new, confirm) and a centred confirm button, all sized by
 * ParseToUseObj scale factors. Tapping the button plays an animation, and only when it ends are
 * the inputs checked in order: empty fields, then lengths under 6, then a mismatch. The first
 * failure shows a message and focuses a field. Otherwise a spinner dialog is shown and a
 * ChangePassword request with callback 10004 is sent through GetDataByVolley, which is given that
 * dialog.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;
import SubControl.ResetPasswordSub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ResetPassword extends Activity {
	private RelativeLayout wsMain;
	private UserCompetence wUct;
	public ParseToUseObj wPTU;
	private int ScreenHeight;
	public int ScreenWidth;
	private Intent wIntent;
	private FunctionHeader wsFH;
	/**
	 * Header height in design units, scaled by scaleXValue to place the scroll area below it.
	 */
	private final int TitleBarHeight = 75;
	
	private EditText oldPw,newPw,checkPw;
	private Button Reset;
	public final int TextSize =28;
	public LinearLayout contentLayout;
	
	/**
	 * Button size in design units, multiplied by scaleValue before use.
	 */
	private final int ButtonH = 70, ButtonW = 500 ;
	private ProgressDialog Loading;
	private GetDataByVolley dbk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;
		
		wsMain = (RelativeLayout) getLayoutInflater().inflate(R.layout.center_page, null);
		setContentView(wsMain);
		// wPTU must exist before setScrollView reads its scale values. setScrollView must run
		// before seeSubFunc, because it sets contentLayout.
		wPTU = new ParseToUseObj(ScreenWidth, ScreenHeight,this);
		setScrollView();
		wIntent = getIntent();
		if (wIntent != null) {
			wsFH = new FunctionHeader(this, "修改密码", new Intent(
					ResetPassword.this, SelectPage.class).setType(
							"CenterToFunctionSelect").putExtra("UserCompetence",
									wUct));
			wsFH.setLeftButton(true, R.drawable.title_button, 87, 55,
					this.getString(R.string.title_button_back));
			// Added after the scroll area, so the RelativeLayout draws the header on top of it.
			wsMain.addView(wsFH);
			seeSubFunc();
		}
		AppManager.getAppManager().addActivity(this);
	}
	
	/**
	 * Creates a new dialog on each valid submit and binds a new GetDataByVolley to it. The dialog
	 * cannot be cancelled, so the user cannot close it while the request is pending.
	 */
	private void setLoding() {
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("密码修改中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		dbk = new GetDataByVolley(this,Loading);
	}
	
	private void setScrollView() { // 画中间部分，可以滚动
		RelativeLayout scroll_list = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.scroll_list, null);
		// The area fills the screen below the header; for example, a scaleXValue of 1.5 gives a
		// header of (int) 112.5 = 112 px, used both as the top margin and as the height taken off.
		RelativeLayout.LayoutParams tpL = new RelativeLayout.LayoutParams(ScreenWidth, ScreenHeight- (int) (wPTU.scaleXValue * TitleBarHeight));
		tpL.topMargin = (int) (wPTU.scaleXValue * TitleBarHeight);
		tpL.leftMargin = 0;
		scroll_list.setLayoutParams(tpL);
		wsMain.addView(scroll_list);
		contentLayout = (LinearLayout) scroll_list
				.findViewById(R.id.contentLayout);
	}

	private void seeSubFunc() {
		// Clearing first keeps a rebuild from stacking a second set of rows.
		contentLayout.removeAllViews();
		ResetPasswordSub tList1 = new ResetPasswordSub(ResetPassword.this, "旧密码：",
				"请输入旧密码",TextSize, wPTU.scaleMin, wPTU.scaleValue, ScreenWidth);
		oldPw = tList1.GenerateLayout();
		oldPw.setFocusable(true);
		RelativeLayout tCreateList = tList1.getContentLayout();
		contentLayout.addView(tCreateList);
		
		ResetPasswordSub tList2 = new ResetPasswordSub(ResetPassword.this, "新密码：",
				"请输入新密码",TextSize, wPTU.scaleMin, wPTU.scaleValue, ScreenWidth);
		newPw = tList2.GenerateLayout();
		newPw.setFocusable(true);
		tCreateList = tList2.getContentLayout();
		contentLayout.addView(tCreateList);
		
		ResetPasswordSub tList3 = new ResetPasswordSub(ResetPassword.this, "确认密码：",
				"请确认新密码",TextSize, wPTU.scaleMin, wPTU.scaleValue, ScreenWidth);
		checkPw = tList3.GenerateLayout();
		checkPw.setFocusable(true);
		tCreateList = tList3.getContentLayout();
		contentLayout.addView(tCreateList);
		
		RelativeLayout item = new RelativeLayout(this);
		// The button row is 135 design units tall, which leaves room for the 30-unit top margin
		// plus the 70-unit button.
		wPTU.setHeight(item, (int) (135 * wPTU.scaleValue));
		
		Reset = new Button(this);
		RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams(
				(int) (wPTU.scaleValue * ButtonW), (int) (wPTU.scaleValue * ButtonH));
		ResetUse.topMargin = (int) (wPTU.scaleValue * 30);
		// Centres the button: for example, a ScreenWidth of 1080 and a scaleValue of 1.5 give a
		// 750 px button with a 165 px left margin.
		ResetUse.leftMargin = (int) (((float) ScreenWidth - wPTU.scaleValue
				* ButtonW) / 2f);
		Reset.setLayoutParams(ResetUse);
		Reset.setBackgroundResource(R.drawable.btn_space);
		Reset.setText("确定");
		Reset.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * wPTU.scaleValue);
		Reset.setTextColor(Color.WHITE);
		item.addView(Reset);

		contentLayout.addView(item);
		
		Reset.setOnClickListener(ResetClick);

	}

	/**
	 * Checking happens in onAnimationEnd, so no request leaves until the press animation has
	 * finished.
	 */
	private OnClickListener ResetClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 播放按钮动画
			Animation buttonAnimation = AnimationUtils.loadAnimation(
					ResetPassword.this, R.anim.new_button_animation);
			buttonAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}// 动画开始时要执行的工作

				@Override
				public void onAnimationRepeat(Animation animation) {
				}// 动画重复发生时执行的动作

				// 动画结束时执行的动作
				@Override
				public void onAnimationEnd(Animation arg0) {
					String oldpw = oldPw.getText().toString();
					String newpw = newPw.getText().toString();
					String checkpw = checkPw.getText().toString();
					
					// The checks run in a fixed order and only the first failure is reported, so
					// emptiness is caught before length or mismatch.
					if(oldpw.equals("")){
						Toast.makeText(ResetPassword.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
						oldPw.requestFocus();
					}
					else if(newpw.equals("")){
						Toast.makeText(ResetPassword.this, "请输入新密码", Toast.LENGTH_SHORT).show();
						newPw.requestFocus();
					}
					else if(checkpw.equals("")){
						Toast.makeText(ResetPassword.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
						checkPw.requestFocus();
					}
					else if(oldpw.length()<6){
						AlertMsg("旧密码不能少于6位!");
						Toast.makeText(ResetPassword.this, "旧密码不能少于6位", Toast.LENGTH_SHORT).show();
						oldPw.requestFocus();
					}
					else if(newpw.length()<6){
						AlertMsg("新密码不能少于6位!");
						Toast.makeText(ResetPassword.this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
						newPw.requestFocus();
					}
					else if(!newpw.equals(checkpw)){
						AlertMsg("两次输入的新密码不一致!");
						Toast.makeText(ResetPassword.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
						newPw.requestFocus();
					}
					else{
						// setLoding must come first, because it creates the dbk that the next two
						// lines use.
						setLoding();
						dbk.setParam("ChangePassword",new String[][]{
								{"CallBack",String.valueOf(10004)},
								{"oldPassword",oldpw},
								{"newPassword",newpw},
						});
						dbk.GetData();
					}
				}
			});
			Reset.startAnimation(buttonAnimation);
		}
	};
	
	/**
	 * Shows a dialog that cannot be cancelled and whose only button just closes it; the input
	 * error cases call it.
	 */
	private void AlertMsg(String msg) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				ResetPassword.this);
		MyAlertDialog.setTitle("错误");
		MyAlertDialog.setMessage(msg);
		MyAlertDialog.setNegativeButton("确定", null);
		MyAlertDialog.setCancelable(false).show()
				.setCanceledOnTouchOutside(false);
	}

	
}
