/*
 * Builds one tappable menu row: an inflated layout 80 times viewScale high, with the sub-function
 * name on the left and an icon near the right edge. Tapping the row starts the Intent built from
 * passTarget, and the icon can get its own listener through setintentButtonListener. Extras added
 * with setPutExtra go onto that same Intent.
 */
package SubControl;

import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

public class CenterOfSubList {
	private RelativeLayout listItem; // 单个按钮容器（RelativeLayout）
	private Context context;
	private int textSize;
	private float Scale;
	private float viewScale;
	private int ScreenWidth;
	private String subFunc;
	private Intent thisIntent;
	private ParseToUseObj thisPTU;
	private final int textHeight = 60;
	private TextView SubFuncName;
	/*********************
	 * 按钮属性
	 ********************/
	private ImageView intentButton;

	public CenterOfSubList(Context context, Class<?> passTarget, String subFunc, int textSize,
			float Scale, float viewScale, int ScreenWidth) {
		this.thisPTU = new ParseToUseObj();
		this.context = context;
		this.textSize = textSize;
		this.Scale = Scale;
		this.viewScale = viewScale;
		this.ScreenWidth = ScreenWidth;
		this.subFunc = subFunc;
		// With a null passTarget no Intent is created, so setPutExtra needs a non-null target.
		if (passTarget != null)
			this.thisIntent = new Intent((Activity) context, passTarget);
		generateLayout();
	}

	public void setPutExtra(String IDName, String ID) {
		this.thisIntent.putExtra(IDName, ID);
	}

	private void generateLayout() {
		// 将center_page_list.xml文件实例化为RelativeLayout对象
		listItem = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(
				R.layout.center_page_list, null);
		thisPTU.setHeight(listItem, (int) (80 * this.viewScale));
		{
			this.intentButton = (ImageView) listItem.findViewById(R.id.intentButton);
			thisPTU.setViewLayoutParameter(this.intentButton, (int) (50 * this.viewScale),
					(int) (50 * this.viewScale), (int) (15 * this.viewScale),
					this.ScreenWidth - (int) (60 * this.viewScale), 0xFFFFFFFF);

			SubFuncName = (TextView) listItem.findViewById(R.id.SubFuncName);
			// ScreenWidth / 3 is integer division and the result is scaled by viewScale a second
			// time: width 1080 and viewScale 2 give (360 - 100) * 2 = 520 pixels.
			thisPTU.setViewLayoutParameter(SubFuncName, (int) ((ScreenWidth / 3 - (int) (50 * viewScale)) * viewScale),
					(int) (60 * viewScale), (int) (15 * viewScale),
					(int) (20 * viewScale), 0xFFFFFFFF);
			SubFuncName.setText(this.subFunc);
			SubFuncName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.textSize
					* this.Scale);
			SubFuncName.setTextColor(Color.BLACK);
		}
		/***************************
		 * 目录载入事件
		 ***************************/
		listItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(thisIntent);
			}
		});
	}

	public RelativeLayout getContentLayout() {
		return listItem;
	}
	public void setintentButtonListener(View.OnClickListener oc){
		this.intentButton.setOnClickListener(oc);
	}
}
