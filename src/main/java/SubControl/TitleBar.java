/*
 * Creates an image view with a background resource, a fixed size and left/top margins held in
 * RelativeLayout parameters, with an optional click handler that setClickListener can set or
 * replace later.
 */
package SubControl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor") 
@SuppressWarnings("unused")
public class TitleBar extends ImageView{
	//自身对象
    private TitleBar tb = this;
    //相对布局参数
	private RelativeLayout.LayoutParams mtb;
	//点击事件对象
	private View.OnClickListener tc;

	//构造函数
	public TitleBar(Context context, int setX, int setY, int setHeight, int setWidth, int Background)
	{
		//初始化父类对象
		super(context);
		//设置背景图片
		tb.setBackgroundResource(Background);
	    //生成布局参数
		mtb = (RelativeLayout.LayoutParams) tb.getLayoutParams();
		// The new params replace whatever getLayoutParams returned. Note they take width first,
		// although the constructor lists setHeight before setWidth.
		mtb = new RelativeLayout.LayoutParams(setWidth, setHeight);
		tb.setLayoutParams(mtb);
		//设置布局显示位置
		mtb.leftMargin = setX;
		// The margins are set on the same params object after it is attached, so they apply when
		// the parent next lays out the view.
		mtb.topMargin = setY;
	}
	
	//构造函数
	public TitleBar(Context context, int setX, int setY, int setHeight, int setWidth, int Background, View.OnClickListener OnClickListener)
	{
		//初始化父类对象
		super(context);
		//设置背景图片
		tb.setBackgroundResource(Background);
	    //生成布局参数
		mtb = (RelativeLayout.LayoutParams) tb.getLayoutParams();
		mtb = new RelativeLayout.LayoutParams(setWidth, setHeight);
		tb.setLayoutParams(mtb);
		//设置布局显示位置
		mtb.leftMargin = setX;
		mtb.topMargin = setY;
		
		//获取点击事件
		if (OnClickListener != null)
		{
			//保存点击事件对象
			tc = OnClickListener;
			//设置点击事件对象
			tb.setOnClickListener(tc);
		}
	}
	
	//供外界设置点击事件
	public void setClickListener(View.OnClickListener OnClickListener)
	{
		//保存点击事件对象
		tc = OnClickListener;
		//设置点击事件对象
		tb.setOnClickListener(tc);
	}
}
