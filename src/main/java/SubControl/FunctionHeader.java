/*
 * Builds a top header bar that scales an inflated layout to the screen width, shows a title, and
 * turns its back button into a way to finish the hosting activity with a result. The constructors
 * store the context, title and return intent, then call generateFunctionHeader, which computes
 * scaleValue for the later setters. Outside exam mode the back button finishes at once and passes
 * the isRefresh flag back as a "refresh" extra. In exam mode it first asks for confirmation and
 * passes false. The context must be an Activity, as it is cast to one throughout.
 */
package SubControl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

public class FunctionHeader extends RelativeLayout {
	private int defaultScreenWidth = 540;
	private int defaultScreenHeight = 960;
	private int defaultHeaderWidth = 540;
	private int defaultHeaderHeight = 75;
	private float scaleValue = 0;
	
	private Context parentContext;
	private Intent backHomeIntent;

	private Button buttonBackHome;
	private Button rightButton;
	private TextView rightText;
	private TextView titleView;
	private String headerTitle;
	private RelativeLayout subLayout;
	private Object targetActivity;
	
	/**
	 * Set only through the four-argument constructor; when true, the back button asks before
	 * leaving.
	 */
	private boolean isExam = false;
	/**
	 * Sent back as the refresh extra when leaving outside exam mode, so set it before the back
	 * button is tapped.
	 */
	private boolean isRefresh = false;
	
	public FunctionHeader(Context context, String thisTitle, Intent thisIntent){
		super(context);
		parentContext = context;
		headerTitle = thisTitle;
		backHomeIntent = thisIntent;
		generateFunctionHeader();
	}
	
	/*****************************/
	/*  判断是否考试过来的       */
	/*****************************/
	public FunctionHeader(Context context, String thisTitle, Intent thisIntent, boolean isExam){
		super(context);
		this.isExam = isExam;
		parentContext = context;
		headerTitle = thisTitle;
		backHomeIntent = thisIntent;
		generateFunctionHeader();
	}
	
	/**
	 * Builds its own return intent to the given activity class with clear-top and new-task flags.
	 */
	public FunctionHeader(Context context, String thisTitle, Class backToActivity){
		super(context);
		parentContext = context;
		headerTitle = thisTitle;
		targetActivity = backToActivity;
		backHomeIntent = new Intent(parentContext,(Class)targetActivity);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		generateFunctionHeader();
	}
	
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	
	public void generateFunctionHeader(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)parentContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Size screenSize = new Size();
		screenSize.initFromValue(dm.widthPixels, dm.heightPixels);
		
		float scaleXValue = ((float)screenSize.width/(float)defaultScreenWidth);
		float scaleYValue = ((float)screenSize.height/(float)defaultScreenHeight);
		// With reference width 540 below reference height 960, the width ratio always wins: a
		// 720-pixel-wide screen gives 720/540 ≈ 1.33.
		if(defaultScreenWidth < defaultScreenHeight)
			scaleValue = scaleXValue;
		else
			scaleValue = scaleYValue;
		
		subLayout = (RelativeLayout)((Activity)parentContext).getLayoutInflater().inflate(R.layout.header, null);
		LayoutParams thisParam = (LayoutParams)subLayout.getLayoutParams();
		// A root inflated without a parent carries no layout params, so a 540 by 75 default is
		// made to be scaled.
		if(thisParam == null){
			thisParam = new LayoutParams(this.defaultHeaderWidth, this.defaultHeaderHeight);
		}
		
		//将顶部的高做相应缩放
		scaleViewByValue(subLayout, thisParam, this.defaultHeaderHeight, this.defaultHeaderWidth, scaleValue);
		this.addView(subLayout);
		
		titleView = (TextView) subLayout.findViewById(R.id.headerTitle);
		// getTextSize is in pixels, so the XML size times scaleValue is written back in pixel
		// units.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize()*scaleValue);
		titleView.setText(headerTitle);
		titleView.setShadowLayer(3, 0, 1, Color.BLACK);//设置文字的阴影效果
		
		buttonBackHome = (Button)subLayout.findViewById(R.id.iconBackHome);//返回按钮
		
		LayoutParams buttonBackHomeParam = (LayoutParams)buttonBackHome.getLayoutParams();
		Log.d("Header:Check ScaleSize", "scaleSize:"+scaleValue);
		// Height comes before width in scaleViewByValue, so the back button becomes 110 wide by 75
		// tall reference pixels times scaleValue.
		scaleViewByValue(buttonBackHome, buttonBackHomeParam, 75, 110, scaleValue);
		
		RelativeLayout touchLayout = (RelativeLayout) subLayout.findViewById(R.id.topHeaderTouchArea);
		LayoutParams touchLayoutParam = (LayoutParams)touchLayout.getLayoutParams();
		scaleViewByValue(touchLayout, touchLayoutParam, 75, 110, scaleValue);
		

		buttonBackHome.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View thisView) {
				// In exam mode the activity finishes only after the user confirms. The dialog
				// cannot be dismissed by back or an outside touch, so it ends through one of its
				// two buttons.
				if (isExam) {// 考试中退出
					android.app.AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(parentContext);
					MyAlertDialog.setTitle("退出考试");
					MyAlertDialog .setMessage("您确定要退出考试?退出考试将放弃该次考试！");
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							Intent mIntent = new Intent();
							// Leaving an exam always reports refresh as false, regardless of
							// isRefresh.
							mIntent.putExtra("refresh", false);
							((Activity)parentContext).setResult(Activity.RESULT_OK, mIntent);
							((Activity)parentContext).finish();
						}
					};
					MyAlertDialog.setPositiveButton("确定", OkClick);
					MyAlertDialog.setNegativeButton("取消", null);
					MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
				}else{
					// Outside exam mode the activity finishes at once with RESULT_OK, handing
					// isRefresh back to the caller's result handler.
					Intent mIntent = new Intent();
					mIntent.putExtra("refresh", isRefresh);
					((Activity)parentContext).setResult(Activity.RESULT_OK, mIntent);
					((Activity)parentContext).finish();
				}
			}
			
		});
	}
	
	public void setTitleText(String text){
		this.titleView.setText(text);
	}
	
	//重新设置返回的Intent
	public void setbackHomeIntent(Intent thisIntent){
		this.backHomeIntent = thisIntent;
	}
	
	/**
	 * Resizes the back button from the given reference size through scaleViewByValue. A
	 * non-positive width or height falls back to the params' current value, which is then scaled
	 * too. The text is drawn at 24 reference pixels.
	 */
	public void setLeftButton(boolean isVisible, int ImageDrawableId, int width, int height, String backString){
		this.buttonBackHome.setBackgroundResource(ImageDrawableId);
		this.buttonBackHome.setText(backString);
		this.buttonBackHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*scaleValue);
		this.buttonBackHome.setTextColor(Color.WHITE);
		LayoutParams buttonBackHomeParam = (LayoutParams)buttonBackHome.getLayoutParams();
		scaleViewByValue(buttonBackHome, buttonBackHomeParam, height, width, scaleValue);
		if(isVisible){
			this.buttonBackHome.setVisibility(View.VISIBLE);
		}
		else{
			this.buttonBackHome.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looked up on first use, so getRightButton returns null and setRightButtonIntent cannot
	 * attach a listener before this call.
	 */
	public void setRightButton(boolean isVisible, int ImageDrawableId, int width, int height){
		rightButton = (Button)subLayout.findViewById(R.id.rightButton);
		rightButton.setBackgroundResource(ImageDrawableId);
		LayoutParams buttonBackHomeParam = (LayoutParams)rightButton.getLayoutParams();
		// The button is sized from a fixed base of 87 wide by 47 tall, scaled like the rest of the
		// header.
		scaleViewByValue(rightButton, buttonBackHomeParam, 47, 87, scaleValue);
		if(isVisible){
			rightButton.setVisibility(View.VISIBLE);
		}
		else{
			rightButton.setVisibility(View.GONE);
		}
	}
	
	public void setRightText(boolean isVisible, int width, int height){
		rightText = (TextView)subLayout.findViewById(R.id.rightText);
		// Multiplies the current size, so calling this again scales the text a second time.
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,rightText.getTextSize()*scaleValue);
		rightText.setShadowLayer(3, 0, 1, Color.BLACK);//设置文字的阴影效果
		if(isVisible){
			rightText.setVisibility(View.VISIBLE);
		}
		else{
			rightText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The right button plays the animation and starts thisIntent once it ends; setRightButton must
	 * have run first.
	 */
	public void setRightButtonIntent(Intent thisIntent, int animationId){
		//设置右侧按键的事件
		rightButton.setOnClickListener(new OnClickListenerWithAnimation(
				parentContext, animationId, thisIntent));
	}
	
	public Button getRightButton(){
		return rightButton;
	}
	
	public TextView getRightText(){
		return rightText;
	}
	
	public Button getLeftButton(){
		return this.buttonBackHome;
	}
	
	/**
	 * Non-positive sizes fall back to the existing params; if either is still not positive, the
	 * params are reapplied unscaled. Example: height 47 and width 87 at scale 2.0 give 174 wide by
	 * 94 tall.
	 */
	public void scaleViewByValue(View thisView, LayoutParams thisParam, int defaultHeight, int defaultWidth, float scaleValue){
		//根据的到的默认设置的大小，等比缩放长宽
		
		//如果此处传入的大小小于等于0，则使用布局参数中原有的大小
		if (defaultWidth <= 0)
			defaultWidth = thisParam.width;
		if (defaultHeight <= 0)
			defaultHeight = thisParam.height;
		
		//如果两个大小的有效的大于0，那么我们需要缩放
		if((defaultHeight > 0) && (defaultWidth > 0)){
			int actualWidth = (int)((float)defaultWidth * scaleValue);
			int actualHeight = (int)((float)defaultHeight * scaleValue);
			
			thisParam.width  = actualWidth;
			thisParam.height = actualHeight;
		}
		
		thisView.setLayoutParams(thisParam);
	}
	
	/**
	 * Holds the display's pixel width and height; both setters store the pair and return 1.
	 */
	class Size{
		int width = 0;
		int height = 0;
		
		public int init(int w, int h){
			int ifSuccess = 1;
			width = w;
			height = h;
			return ifSuccess;
		}
		
		public int initFromValue(int widthValue, int heightValue){
			int ifSuccess = 1;
			width = widthValue;
			height = heightValue;
			return ifSuccess;
		}
	}
}
