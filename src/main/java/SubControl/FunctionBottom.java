/*
 * Adds a bar, inflated from a layout and scaled to the screen, that shows a title and a left
 * button opening a question picker dialog. Sizes come from a 540 by 960 design base;
 * generateFunctionBottom computes one scale factor and reuses it for the bar, its touch area and
 * the optional right button and right text. The picker draws one numbered cell per question in
 * rows of seven, marking the selected and the answered ones, and reports the tapped index to the
 * IBottomCallBack set with setCallBack. setData and setSelect feed the state the picker reads each
 * time it opens.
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
import java.util.List;

@SuppressLint("ViewConstructor")
public class FunctionBottom extends RelativeLayout {
	private TextView titleView;
	private Button leftBtn;
	private Button rightBtn;
	private TextView rightText;
	private RelativeLayout subLayout;
	private Context parentContext;
	private String headerTitle;
	private Intent backHomeIntent;
	private Object targetActivity;

	public FunctionBottom(Context thisContext, String thisTitle, Intent thisIntent) {
		super(thisContext);

		parentContext = thisContext;
		headerTitle = thisTitle;
		backHomeIntent = thisIntent;
		generateFunctionBottom();
	}

	public FunctionBottom(Context thisContext, String thisTitle, Class<?> backToActivity) {
		super(thisContext);

		parentContext = thisContext;
		headerTitle = thisTitle;
		targetActivity = backToActivity;

		backHomeIntent = new Intent(parentContext, (Class<?>) targetActivity);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		backHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		generateFunctionBottom();
	}

	// 标准屏幕宽度、高度和bottom的高度
	private int defaultScreenWidth = 540;
	/**
	 * These fields sit below the constructors, but Java runs instance initializers right after
	 * super(), so they hold their values before generateFunctionBottom is called.
	 */
	private int defaultScreenHeight = 960;
	private int defaultHeaderWidth = 540;
	private int defaultHeaderHeight = 75;
	/**
	 * Stays 0 until generateFunctionBottom runs; every later size is a design size times this
	 * value.
	 */
	private float scaleValue = 0;
	private ParseToUseObj thisPTU = new ParseToUseObj();
	/**
	 * Number of cells the picker draws; data must hold at least this many items because each cell
	 * reads data.get(index).
	 */
	private int count = 0;
	private List<ExamInfo> data = new ArrayList<ExamInfo>();
	private int select = 0;

	public void generateFunctionBottom() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) parentContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		Size screenSize = new Size();
		screenSize.initFromValue(dm.widthPixels, dm.heightPixels);

		// With the constants 540 < 960 the branch below always picks the width ratio: a 1080 pixel
		// wide screen gives 1080 / 540 = 2.0.
		float scaleXValue = (float) screenSize.width / (float) defaultScreenWidth;
		float scaleYValue = (float) screenSize.height / (float) defaultScreenHeight;

		/** 确定当前的缩放倍数 **/
		if (defaultScreenWidth < defaultScreenHeight) {
			scaleValue = scaleXValue;
		} else {
			scaleValue = scaleYValue;
		}
		subLayout = (RelativeLayout) ((Activity) parentContext).getLayoutInflater().inflate(
				R.layout.bottom, null);

		// 按缩放倍数调整底栏尺寸
		LayoutParams thisParam = (LayoutParams) subLayout.getLayoutParams();
		// Inflating with a null root leaves the bar without layout params, so a default at the
		// design size is made before scaling.
		if (thisParam == null) {
			thisParam = new RelativeLayout.LayoutParams(defaultHeaderWidth, defaultHeaderHeight);
		}
		// Arguments go height first, then width: the 540 by 75 bar becomes 1080 by 150 at scale 2.
		scaleViewByValue(subLayout, thisParam, defaultHeaderHeight, defaultHeaderWidth, scaleValue);
		addView(subLayout);
		{

			titleView = (TextView) subLayout.findViewById(R.id.headerTitle);
			// getTextSize returns pixels, so the size from the layout is multiplied by the scale.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * scaleValue);
			titleView.setText(headerTitle);
			titleView.setShadowLayer(3.0f, 0.0f, 1.0f, Color.BLACK);

			// 左侧按钮
			leftBtn = (Button) subLayout.findViewById(R.id.btnBackHome);
			Log.d("Header:Check ScaleSize", "scaleSize:" + scaleValue);

			// 相应区域扩大
			RelativeLayout touchLayout = (RelativeLayout) subLayout
					.findViewById(R.id.topHeaderTouchArea);
			LayoutParams touchLayoutParam = (LayoutParams) touchLayout.getLayoutParams();
			// Widens the back-button touch region to 110 by 75 design pixels times the scale.
			scaleViewByValue(touchLayout, touchLayoutParam, 75, 110, scaleValue);

			leftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog is rebuilt on every press, so it always reflects the current
					// count, data and select.
					final Dialog dialog = new Dialog(parentContext, R.style.activity_translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.topic_select);
					RelativeLayout sv = (RelativeLayout) dialog.getWindow().findViewById(
							R.id.ts_ll);
					// Rounds up to whole rows of seven: count 10 gives (10 + 6) / 7 = 2 rows, and
					// the break skips cells 10 to 13 in the second row.
					int temp = (count + 6) / 7;
					for (int i = 0; i < temp; i++) {
						for (int a = 0; a < 7; a++) {
							final int index = i * 7 + a;
							if (index >= count) {
								break;
							}
							TextView tv = new TextView(parentContext);
							// Cells are width/7 - 2 pixels square; the two offset arguments step
							// by width/7 with row i and column a, plus 1 pixel, so neighbours keep
							// a 2 pixel gap.
							thisPTU.setViewLayoutParameter(tv, screenSize.width / 7 - 2,
									screenSize.width / 7 - 2, screenSize.width / 7 * i + 1,
									screenSize.width / 7 * a + 1, -1);

							// The selected question overrides answer state; otherwise an empty
							// answer string means unanswered.
							if (index == select) {
								tv.setBackgroundResource(R.drawable.topic_this);
							} else {
								if (data.get(index).getAnswer().equals("")) {
									tv.setBackgroundResource(R.drawable.topic_nomal);
								} else {
									tv.setBackgroundResource(R.drawable.topic_answer);
								}
							}
							tv.setGravity(Gravity.CENTER);
							tv.setText(String.valueOf(index + 1));
							// The zero-based index is stored in the tag and read back on click as
							// the position passed to the callback.
							tv.setTag(index);
							tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// A cell tap closes the dialog even when no callback is set.
									if (dialog != null && dialog.isShowing()) {
										if (callBack != null) {
											int position = Integer.valueOf(v.getTag().toString());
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
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					dialog.show();

				}
			});
		}
	}

	/**
	 * Plain width and height holder; both init methods store the values and return 1.
	 */
	class Size {

		int width = 0;
		int height = 0;

		public int init(int w, int h) {
			int ifSuccess = 1;
			this.width = w;
			this.height = h;
			return ifSuccess;
		}

		public int initFromValue(int widthValue, int heightValue) {
			int ifSuccess = 1;
			this.width = widthValue;
			this.height = heightValue;
			return ifSuccess;
		}
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setbackHomeIntent(Intent thisIntent) {
		backHomeIntent = thisIntent;
	}

	/**
	 * Design width and height are scaled like the bar; GONE removes the button from layout rather
	 * than only hiding it.
	 */
	public void setLeftButton(boolean isVisible, int ImageDrawableId, int width, int height) {
		leftBtn.setBackgroundResource(ImageDrawableId);
		leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scaleValue);
		leftBtn.setTextColor(Color.WHITE);

		thisPTU.setHeight(leftBtn, (int) (height * scaleValue));
		thisPTU.setWidth(leftBtn, (int) (width * scaleValue));
		if (isVisible) {
			leftBtn.setVisibility(View.VISIBLE);
		} else {
			leftBtn.setVisibility(View.GONE);
		}

	}

	public void setRightButton(boolean isVisible, int ImageDrawableId, int width, int height) {
		// rightBtn is looked up only here, so setRightButton must run before setrightBtnIntent,
		// and getRightButton returns null until then.
		rightBtn = (Button) subLayout.findViewById(R.id.rightButton);
		rightBtn.setBackgroundResource(ImageDrawableId);
		rightBtn.setTextColor(Color.WHITE);
		thisPTU.setHeight(rightBtn, (int) (height * scaleValue));
		thisPTU.setWidth(rightBtn, (int) (width * scaleValue));
		if (isVisible) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * width and height are not used; only text size, shadow and visibility change.
	 */
	public void setRightText(boolean isVisible, int width, int height) {
		rightText = (TextView) subLayout.findViewById(R.id.rightText);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightText.getTextSize() * scaleValue);
		rightText.setShadowLayer(3.0f, 0.0f, 1.0f, Color.BLACK);
		if (isVisible) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}
	}

	public void setrightBtnIntent(Intent thisIntent, int animationId) {
		rightBtn.setOnClickListener(new OnClickListenerWithAnimation(this.parentContext,
				animationId, thisIntent));
	}

	public Button getRightButton() {
		return rightBtn;
	}

	public TextView getRightText() {
		return rightText;
	}

	public Button getLeftButton() {
		return this.leftBtn;
	}

	// 根据现有Value进行编辑
	public void scaleViewByValue(View thisView, RelativeLayout.LayoutParams thisParam,
			int defaultHeight, int defaultWidth, float scaleValue) {
		// A nonpositive design size falls back to the params' own value; if either is still not
		// positive, as with MATCH_PARENT or WRAP_CONTENT, the params are applied unscaled.
		int actualWidth = 0, actualHeight = 0;

		if (defaultWidth <= 0) {
			defaultWidth = thisParam.width;
		}
		if (defaultHeight <= 0) {
			defaultHeight = thisParam.height;
		}

		if (defaultHeight > 0 && defaultWidth > 0) {
			actualWidth = (int) (defaultWidth * scaleValue);
			actualHeight = (int) (defaultHeight * scaleValue);
			thisParam.width = actualWidth;
			thisParam.height = actualHeight;
		}
		thisView.setLayoutParams(thisParam);
	}

	/**
	 * count alone sets how many cells are drawn, independent of data.size().
	 */
	public void setData(int count, List<ExamInfo> data) {
		this.count = count;
		this.data = data;
	}

	private IBottomCallBack callBack;

	public void setCallBack(IBottomCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Zero-based index highlighted in the picker, matching the position sent to the callback.
	 */
	public void setSelect(int position) {
		this.select = position;
	}

}
