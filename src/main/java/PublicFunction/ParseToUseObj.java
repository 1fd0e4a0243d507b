/*
 * Scales a 540x960 design to the real screen. The three-argument constructor computes the ratios
 * once, and callers multiply design sizes by them before passing pixels to the layout setters.
 * setViewLayoutParameter always installs RelativeLayout parameters.
 */
package PublicFunction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 跨平台工具类：以 540x960 的设计尺寸换算控件位置、大小与字体比率，并设置控件的布局参数
 */
public class ParseToUseObj {
	private final int defaultScreenWidth = 540;
	private final int defaultScreenHeight = 960;

	/** 横向比率（屏幕宽/540） */
	public float scaleXValue;
	/** 纵向比率（屏幕高/960） */
	public float scaleYValue;
	/** 控件绘制比率 */
	public float scaleValue;
	/** 字体大小比率 */
	public float scaleMin;

	/**
	 * 只用于设置布局参数，不计算比率
	 */
	public ParseToUseObj() {
	}

	public ParseToUseObj(int screenWidth, int screenHeight, Context context) {
		// Float division: 1080x1920 gives 2.0 for both ratios, and 720x1280 gives about 1.333.
		scaleXValue = (float) screenWidth / (float) defaultScreenWidth;
		scaleYValue = (float) screenHeight / (float) defaultScreenHeight;
		// The design is always portrait (540 < 960), so scaleValue always equals scaleXValue.
		if (defaultScreenWidth < defaultScreenHeight)
			scaleValue = scaleXValue;
		else
			scaleValue = scaleYValue;
		// On 1080x1800 the ratios are 2.0 and 1.875, so scaleMin is the smaller, 1.875.
		scaleMin = Math.min(scaleXValue, scaleYValue);
	}

	/**
	 * 以像素设置控件的宽、高、上边距与左边距（控件位于 RelativeLayout 中）；
	 * flag 各处均为 -1，即无附加选项
	 */
	public void setViewLayoutParameter(View v, int width, int height, int topMargin, int leftMargin, int flag) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.topMargin = topMargin;
		params.leftMargin = leftMargin;
		v.setLayoutParams(params);
	}

	/**
	 * 只改高度（像素），控件尚无布局参数时新建（宽度充满父容器）
	 */
	public void setHeight(View v, int height) {
		ViewGroup.LayoutParams params = getParams(v);
		params.height = height;
		v.setLayoutParams(params);
	}

	/**
	 * 只改宽度（像素）
	 */
	public void setWidth(View v, int width) {
		ViewGroup.LayoutParams params = getParams(v);
		params.width = width;
		v.setLayoutParams(params);
	}

	private ViewGroup.LayoutParams getParams(View v) {
		// An existing params object is edited in place and set back, so its other fields and
		// margins are kept.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params == null)
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return params;
	}
}
