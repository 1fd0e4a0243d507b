/*
 * Builds a bottom bar that scales an inflated layout to the screen width and, when its left button
 * is tapped, opens a dialog grid of numbered question cells. The constructors store the context
 * and title, then call generateFunctionBottom, which computes scaleValue for the later setters to
 * use on text and button sizes. Callers supply the grid through setData, setSelect and setCallBack
 * before the button is tapped. The dialog reads count, data and select at tap time and reports a
 * picked index through the callback. The context must be an Activity, since it is cast to one for
 * display metrics and inflation.
 */
package SubControl;

import Model.ExamInfo;

import PublicFunction.IBottomCallBack;
import PublicFunction.ParseToUseObj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class FunctionBottomEx extends RelativeLayout {
	/**
	 * Reference design size in pixels; the real screen is compared against these values to derive
	 * scaleValue.
	 */
	private int defaultScreenWidth = 540;
	private int defaultScreenHeight = 960;
	private int defaultHeaderWidth = 540;
	private int defaultHeaderHeight = 75;
	/**
	 * Ratio of real to reference screen width, set once in generateFunctionBottom; it stays 0
	 * until then.
	 */
	private float scaleValue = 0;
	
	private Context parentContext;
	private Intent backHomeIntent;
	private Button leftBtn;
	private Button rightBtn;
	private TextView rightText;
	private TextView titleView;
	private String headerTitle;
	private RelativeLayout subLayout;
	private Object targetActivity;
	private ParseToUseObj thisPTU = new ParseToUseObj();
	private IBottomCallBack callBack;
	
	/**
	 * Number of questions shown in the grid; it must not exceed data.size(), since the grid reads
	 * data.get(index) for every index below it.
	 */
	private int count = 0;// 总题目数
	private ArrayList<ArrayList<ExamInfo>> data = new ArrayList<ArrayList<ExamInfo>>();// 题目和选项的数据
	/**
	 * Zero-based index of the current question; its cell gets the topic_this background instead of
	 * an answered or unanswered one.
	 */
	private int select = 0;
	
	public FunctionBottomEx(Context context, String thisTitle, Intent thisIntent){
		super(context);
		parentContext = context;
		headerTitle = thisTitle;
		backHomeIntent = thisIntent;
		generateFunctionBottom();
	}
	/**
	 * Builds its own return intent to the given activity class with clear-top and new-task flags,
	 * instead of taking a prepared intent.
	 */
	public FunctionBottomEx(Context context, String thisTitle, Class<?> backToActivity){
		super(context);
		parentContext = context;
		headerTitle = thisTitle;
		targetActivity = backToActivity;
		backHomeIntent = new Intent(parentContext,(Class<?>)targetActivity);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		generateFunctionBottom();
	}
	
	
	public void generateFunctionBottom(){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)parentContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Size screenSize = new Size();
		screenSize.initFromValue(dm.widthPixels, dm.heightPixels);
		
		// Because the reference width 540 is below the reference height 960, the width ratio is
		// always chosen: a 1080-pixel-wide screen gives 1080/540 = 2.0 whatever its height.
		float scaleXValue = ((float)screenSize.width/(float)defaultScreenWidth);
		float scaleYValue = ((float)screenSize.height/(float)defaultScreenHeight);
		if(defaultScreenWidth < defaultScreenHeight)
			scaleValue = scaleXValue;
		else
			scaleValue = scaleYValue;
		
		subLayout = (RelativeLayout)((Activity)parentContext).getLayoutInflater().inflate(R.layout.bottom, null);
		LayoutParams thisParam = (LayoutParams)subLayout.getLayoutParams();
		// An inflated root with a null parent has no layout params, so a 540 by 75 default is
		// created to be scaled.
		if(thisParam == null){
			thisParam = new LayoutParams(this.defaultHeaderWidth, this.defaultHeaderHeight);
		}
		
		//将底部的高做相应缩放
		scaleViewByValue(subLayout, thisParam, this.defaultHeaderHeight, this.defaultHeaderWidth, scaleValue);
		// scaleViewByValue has already resized subLayout before it is attached, e.g. 540 by 75
		// becomes 1080 by 150 at scale 2.0.
		this.addView(subLayout);
		
		titleView = (TextView) subLayout.findViewById(R.id.headerTitle);
		// getTextSize returns pixels, so the XML size is multiplied by scaleValue and written back
		// in pixel units.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize()*scaleValue);
		titleView.setText(headerTitle);
		titleView.setShadowLayer(3, 0, 1, Color.BLACK);//设置文字的阴影效果
		
		leftBtn = (Button)subLayout.findViewById(R.id.btnBackHome);//返回按钮
		
		Log.d("Header:Check ScaleSize", "scaleSize:"+scaleValue);
		RelativeLayout touchLayout = (RelativeLayout) subLayout.findViewById(R.id.topHeaderTouchArea);
		LayoutParams touchLayoutParam = (LayoutParams)touchLayout.getLayoutParams();
		// Argument order is height then width, so the touch area becomes 110 wide by 75 tall
		// reference pixels times scaleValue.
		scaleViewByValue(touchLayout, touchLayoutParam, 75, 110, scaleValue);
		

		leftBtn.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View thisView) {
				// A fresh dialog is built on every tap, so the grid always reflects the count,
				// data and select values current at that moment.
				Dialog dialog = new Dialog(parentContext, R.style.activity_translucent);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.topic_select);
				RelativeLayout sv = (RelativeLayout) dialog.getWindow().findViewById(R.id.ts_ll);
				// Ceiling division into rows of seven: count 15 gives (15+6)/7 = 3 rows, and the
				// inner break stops the last row after index 14.
				int temp = (count+6)/7;
				for (int i = 0;i < temp; i++) {
					for (int a = 0;a < 7; a++) {
						int index = i*7+a;
						if(index >= count) break;
						
						TextView tv = new TextView(parentContext);
						// Each cell's size and offsets are derived from one seventh of the screen
						// width, with row i and column a feeding the offsets.
						thisPTU.setViewLayoutParameter(tv,
								screenSize.width/7-2, 
								screenSize.width/7-2, 
								screenSize.width/7*i+1, 
								screenSize.width/7*a+1, -1);
						// A question other than the selected one counts as answered when any of
						// its options has a non-empty answer string; otherwise it keeps the normal
						// background.
						if (index != select) {
							boolean isAnswer = false;
							for(int itemIndex = 0; itemIndex<data.get(index).size(); itemIndex++){
								if (!data.get(index).get(itemIndex).getAnswer().equals("")){
									isAnswer=true;
									break;
								}
							}
							if (!isAnswer) {
								tv.setBackgroundResource(R.drawable.topic_nomal);
							}else{
								tv.setBackgroundResource(R.drawable.topic_answer);
							}
						}else{
							tv.setBackgroundResource(R.drawable.topic_this);
						}
						tv.setGravity(Gravity.CENTER);
						tv.setText(String.valueOf(index+1));
						// The index is stored as the tag so the click handler can recover which
						// cell was tapped.
						tv.setTag(index);
						tv.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// The tap only acts while the dialog is showing. The callback
								// receives the zero-based index, and the dialog closes even when
								// no callback is set.
								if (dialog != null && dialog.isShowing()) {
									if (callBack != null) {
										int position = Integer.valueOf(arg0.getTag().toString());
										callBack.onTopicChecked(position);
									}
									dialog.dismiss();
								}
							}
						});
						sv.addView(tv);
						
					}
				}
				Button closeBtn = (Button) dialog.getWindow().findViewById(R.id.ts_close);
				closeBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				
				dialog.show();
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
	 * Sizes are given in reference pixels and multiplied by scaleValue, e.g. a width of 60 becomes
	 * 120 at scale 2.0; the text size is fixed at 18 reference pixels.
	 */
	public void setLeftButton(boolean isVisible, int ImageDrawableId, int width, int height){
		leftBtn.setBackgroundResource(ImageDrawableId);
		leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*scaleValue);
		leftBtn.setTextColor(Color.WHITE);
		thisPTU.setHeight(leftBtn, (int)(height*scaleValue));
		thisPTU.setWidth(leftBtn, (int)(width*scaleValue));
		if(isVisible){
			leftBtn.setVisibility(View.VISIBLE);
		}
		else{
			leftBtn.setVisibility(View.GONE);
		}
	}
	
	public void setRightButton(boolean isVisible, int ImageDrawableId, int width, int height){
		// The right button is looked up here, so getRightButton returns null and setrightBtnIntent
		// cannot attach a listener until this method has run.
		rightBtn = (Button)subLayout.findViewById(R.id.rightButton);
		rightBtn.setBackgroundResource(ImageDrawableId);
		rightBtn.setTextColor(Color.WHITE);
		thisPTU.setHeight(rightBtn, (int)(height*scaleValue));
		thisPTU.setWidth(rightBtn, (int)(width*scaleValue));
		if(isVisible){
			rightBtn.setVisibility(View.VISIBLE);
		}
		else{
			rightBtn.setVisibility(View.GONE);
		}
	}
	
	
	public void setRightText(boolean isVisible, int width, int height){
		rightText = (TextView)subLayout.findViewById(R.id.rightText);
		// Scales from the current text size, so each further call multiplies the size by
		// scaleValue again.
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
	 * Tapping the right button plays the given animation and then starts thisIntent once the
	 * animation ends.
	 */
	public void setrightBtnIntent(Intent thisIntent, int animationId){
		//设置右侧按键的事件
		rightBtn.setOnClickListener(new OnClickListenerWithAnimation(parentContext, animationId, thisIntent));
	}
	
	public Button getRightButton(){
		return rightBtn;
	}
	
	public TextView getRightText(){
		return rightText;
	}
	
	public Button getLeftButton(){
		return this.leftBtn;
	}
	
	/**
	 * Values at or below zero fall back to the view's existing params; if either size is still not
	 * positive, the params are applied unscaled. Example: height 75 and width 110 at scale 1.5
	 * give 165 wide by 112 tall after truncation.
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
	 * Plain holder for the display's pixel width and height; both setters store the pair and
	 * return 1.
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
	
	/**
	 * Stores the list reference as given. The outer list is indexed by question, and each inner
	 * list holds that question's ExamInfo options.
	 */
	public void setData(int count, ArrayList<ArrayList<ExamInfo>> data){
		this.count = count;
		this.data = data;
	}
	
	public void setCallBack(IBottomCallBack callBack){
		this.callBack = callBack;
	}
	
	/**
	 * Takes effect the next time the grid dialog is opened, since the dialog reads select when it
	 * is built.
	 */
	public void setSelect(int position){
		this.select = position;
	}
}
