/*
 * Builds a row with a field label and a masked password input, on the same safety_personinfo
 * layout used for name/value rows. Unlike those rows, construction only stores settings.
 * GenerateLayout must be called first because it creates the row and the input, and
 * getContentLayout returns null until then. GenerateLayout hands back the EditText so the caller
 * can read what was typed.
 */
package SubControl;

import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

//密码重置显示控件
public class ResetPasswordSub {
	private Context context;			//页面上下文
	private int textSize;				//字体大小
	private float Scale;				//字体比率
	private float viewScale;			//控件绘制比率
	private int ScreenWidth;			//屏幕宽度
	private EditText PassWord;			//新密码输入
	private RelativeLayout listItem;	//显示内容
	private RelativeLayout br;			//分割线
	private String name;				//字段名
	private String hint;				//输入提示
	private TextView Person_Name;		//字段名显示
	private final int textHeight=60;	//控件高度
	/**
	 * Input height in unscaled units. It is scaled by viewScale, as is the 5-unit top margin.
	 */
	private final int editTextH=75;		//输入框高度
	private final int editTextW=270;	//输入框宽度
	private ParseToUseObj thisPTU=new ParseToUseObj();
	
	/* **************************************************************************
	 * 接 口：		ResetPasswordSub(Context context,String name,String hint,
	 * 							int textSize,float Scale,float viewScale,
	 * 							int ScreenWidth)
	 * 功能描述：	密码重置控件初始化
	 * 参数：	arg1：Context的对象，Context对象
	 * 			arg2:String类型数据，字段名
	 * 			arg3:String类型数据，输入提示
	 * 			arg4:int类型数据，字体大小
	 * 			arg5:float类型数据，字体大小比率
	 * 			arg6:float类型数据，控件绘制比率
	 * 			arg7:int类型数据，屏幕宽度
	 * 返回值：		无
	 * ***************************************************************************/
	public ResetPasswordSub(Context context,String name,String hint,int textSize,
			float Scale,float viewScale,
			int ScreenWidth){
		this.context=context;
		this.textSize=textSize;
		this.Scale=Scale;
		this.viewScale=viewScale;
		this.ScreenWidth=ScreenWidth;
		this.name=name;
		this.hint=hint;
	}
	
	/* **************************************************************************
	 * 接 口：		GenerateLayout()
	 * 功能描述：	密码重置控件创建
	 * 参数：		无
	 * 返回值：		EditText：新密码输入框
	 * ***************************************************************************/
	public EditText GenerateLayout(){
		// The context must be an Activity for this cast. Each call inflates a new row and replaces
		// the previous one in listItem.
		listItem=(RelativeLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.safety_personinfo, null);
		//重写控件高度
		thisPTU.setHeight(listItem,(int)(80*viewScale));
		//重写字段名控件属性
		Person_Name=(TextView) listItem.findViewById(R.id.Person_Name);
		thisPTU.setViewLayoutParameter(Person_Name, ScreenWidth/3, 
				(int)(textHeight*viewScale), (int)(15*viewScale), 0, -1);
		//重写分割线属性
		br=(RelativeLayout) listItem.findViewById(R.id.Person_br);
		// The divider is first given 72*viewScale, then setHeight below applies 80*viewScale,
		// matching the row height.
		thisPTU.setViewLayoutParameter(br, (int)(1*viewScale), (int)(72*viewScale), 
				0, ScreenWidth/3, -1);
		thisPTU.setHeight(br, (int)(80*viewScale));
		//创建输入控件
		PassWord=new EditText(context);
		// The width is ScreenWidth/5*3 in integer math, then times viewScale: 1080/5=216, *3=648,
		// *1.5=972.
		@SuppressWarnings("deprecation")
		//定义布局
		android.widget.RelativeLayout.LayoutParams PassWordUse=
				new android.widget.RelativeLayout.LayoutParams((int)(ScreenWidth/5*3*viewScale),
						(int)(editTextH*viewScale));
		PassWordUse.topMargin=(int)(5*viewScale);
		// Starts one scaled unit past the ScreenWidth/3 offset given to the divider, so the input
		// sits just after it.
		PassWordUse.leftMargin=ScreenWidth/3+(int)(1*viewScale);
		PassWord.setLayoutParams(PassWordUse);
		PassWord.setHint(hint);
		// Resource id 0 removes the default EditText background so the field has no box of its
		// own.
		PassWord.setBackgroundResource(0);
		PassWord.setSingleLine(true);
		//设置输入内容显示
		PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Added after the inflated children, so it is drawn above them where they overlap.
		listItem.addView(PassWord);
		//设置显示属性
		Person_Name.setText(name);
		Person_Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*Scale);
		Person_Name.setTextColor(Color.BLACK);
		return PassWord;
	}
	
	/* **************************************************************************
	 * 接 口：		getContentLayout()
	 * 功能描述：	获取显示控件
	 * 参数：		无
	 * 返回值：		RelativeLayout：密码重置显示控件
	 * ***************************************************************************/
	public RelativeLayout getContentLayout(){
		return listItem;
	}
}
