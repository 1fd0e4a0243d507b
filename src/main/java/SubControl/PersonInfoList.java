/*
 * Builds one row that shows a field name and its value side by side. The row is inflated from the
 * safety_personinfo layout, with a vertical divider between the two texts. The constructor stores
 * the sizes and text and then builds the row at once, so getContentLayout can be called straight
 * after construction. setAddreeHeight can then enlarge the same row for multi-line text, reusing
 * the views found during construction.
 */
package SubControl;

import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

//个人信息列表控件
public class PersonInfoList {
	private int ScreenWidth;			//屏幕宽度
	private int textSize;				//字体大小
	private float Scale;				//字体比率
	private float viewScale;			//控件绘制比率
	private Context context;			//页面上下文
	private RelativeLayout listItem;	//显示内容
	private String name;				//字段名
	private String value;				//字段值
	private TextView Person_Name;		//字段名显示
	private TextView Person_Value;		//字段值显示
	private RelativeLayout br;			//分割线
	/**
	 * Base text height in unscaled units. The row adds 12 to it, and every size is multiplied by
	 * viewScale before use.
	 */
	private final int textHeight=60;	//控件高度
	
	private ParseToUseObj thisPTU=new ParseToUseObj();
	
	/* **************************************************************************
	 * 接 口：		PersonInfoList(Context context,String name,String value,
	 * 						int textSize,float Scale,float viewScale,
	 * 						int ScreenWidth)
	 * 功能描述：	类初始化
	 * 参数：	arg1：Context的对象，Context对象
	 * 			arg2:String类型数据，字段名
	 * 			arg3:String类型数据，字段值
	 * 			arg4:int类型数据，字体大小
	 * 			arg5:float类型数据，字体大小比率
	 * 			arg6:float类型数据，控件绘制比率
	 * 			arg7:int类型数据，屏幕宽度
	 * 返回值：		无
	 * ***************************************************************************/
	public PersonInfoList(Context context,String name,String value,int textSize,
			float Scale,float viewScale,int ScreenWidth){
		// The context is later cast to Activity to reach its layout inflater, so it must be an
		// Activity or construction throws ClassCastException.
		this.context=context;
		this.textSize=textSize;
		this.Scale=Scale;
		this.viewScale=viewScale;
		this.ScreenWidth=ScreenWidth;
		this.name=name;
		this.value=value;
		
		// Runs last so that every field it reads is already set.
		generateLayout();                     //创建显示空间
	}
	
	/* **************************************************************************
	 * 接 口：		generateLayout()
	 * 功能描述：	创建显示控件
	 * 参数：		无
	 * 返回值：		无
	 * ***************************************************************************/
	private void generateLayout(){
		// This is 72 unscaled. The row and the divider share this height, so the divider spans the
		// full row.
		int itemHeight=(int)(textHeight+12);
		listItem=(RelativeLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.safety_personinfo, null);
		thisPTU.setHeight(listItem, (int)(itemHeight*viewScale));
		Person_Name=(TextView) listItem.findViewById(R.id.Person_Name);
		thisPTU.setViewLayoutParameter(Person_Name, ScreenWidth/3, (int)(textHeight*viewScale), 
				(int)(15*viewScale), 0, -1);

		br=(RelativeLayout) listItem.findViewById(R.id.Person_br);
		thisPTU.setViewLayoutParameter(br, (int)(1*viewScale), (int)(itemHeight*viewScale), 
				0, ScreenWidth/3, -1);
		
		Person_Value=(TextView) listItem.findViewById(R.id.Person_Value);
		// ScreenWidth/3*2 divides first in integer arithmetic: for 1080 it is 360*2=720. The
		// 20*viewScale taken from this width is added to the offset, so the pair still sums to
		// 360+720.
		thisPTU.setViewLayoutParameter(Person_Value, (ScreenWidth/3*2-(int)(20*viewScale)), 
				(int)(textHeight*viewScale), 
				(int)(15*viewScale), ScreenWidth/3+(int)(20*viewScale), -1);
		
		Person_Name.setText(name);
		// The size is in raw pixels, textSize times Scale, e.g. 28*1.5 = 42 px, so no further
		// density scaling is applied.
		Person_Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*Scale);
		Person_Value.setText(value);
		Person_Value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*Scale);
		
		Person_Name.setTextColor(Color.BLACK);
		Person_Value.setTextColor(Color.BLACK);
	}
	
	/* **************************************************************************
	 * 接 口：		setAddreeHeight()
	 * 功能描述：	地址显示，针对多行文本显示加高控件
	 * 参数：		无
	 * 返回值：		无
	 * ***************************************************************************/
	public void setAddreeHeight(){
		// Replaces the 72 used at construction. The divider gets the same 140 so it still spans
		// the row, the value area grows from 60 to 110, and the name keeps its 60.
		int itemHeight=140;
		thisPTU.setHeight(listItem, (int)(itemHeight*viewScale));
		
		thisPTU.setViewLayoutParameter(br, (int)(1*viewScale), (int)(itemHeight*viewScale), 
				0, ScreenWidth/3, -1);
		thisPTU.setViewLayoutParameter(Person_Value, (ScreenWidth/3*2-(int)(20*viewScale)), 
				(int)(110*viewScale), 
				(int)(15*viewScale), ScreenWidth/3+(int)(20*viewScale), -1);
	}
	
	/* **************************************************************************
	 * 接 口：		getContentLayout()
	 * 功能描述：	返回显示控件
	 * 参数：		无
	 * 返回值：		RelativeLayout：显示空间
	 * ***************************************************************************/
	public RelativeLayout getContentLayout(){
		return listItem;
	}
}
