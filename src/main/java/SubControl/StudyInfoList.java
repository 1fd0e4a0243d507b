/*
 * Builds one read-only card of label and value rows from a JSON object, placing each view by hand
 * inside a RelativeLayout inflated from space_list. The constructor stores the sizing inputs and
 * the data, then calls generateLayout at once, so the card is already built (or only partly built,
 * if an exception stops it) before getContentLayout can hand it out. Each param row gives a label
 * in its first entry and JSON keys in the rest, and the row's position picks the widget: row 0
 * plain text, row 1 a start~end pair, row 2 a capped progress bar. A running topMargin stacks the
 * rows, their dividers, an optional detail button and a bottom rule, and the final value sets the
 * container height.
 */
package SubControl;

import PublicFunction.ParseToUseObj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;
import com.welrivel.www.StudyInfo;

import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "static-access", "unused" })
public class StudyInfoList {
    
    //context对象
    private Context context;
    //字体大小
	private int textSize;
    //字体大小缩放比例
	private float Scale;
    //控件大小缩放比例
	private float viewScale;
	//屏幕宽度
	private int ScreenWidth;
	//内容项目
	private String[][] param;
	//项目分隔位置
	private int splitNum = 4;
	
	//List生成容器
	private RelativeLayout listItem;
	//Json数据对象
	private JSONObject json;
	//按钮状态，True——具备“查看详细”按钮，False——不具备详细按钮
	private boolean isButton = false;
	
	//构造函数
	public StudyInfoList(Context context, JSONObject json, String[][] param, int textSize, float Scale, float viewScale, int ScreenWidth, boolean isButton)
	{
		// context must be an Activity: generateLayout casts it to get an inflater, and a failed
		// cast is caught there, leaving listItem null.
		this.context = context;
		this.textSize = textSize;
		this.Scale = Scale;
		this.viewScale = viewScale;
		this.ScreenWidth = ScreenWidth;
		// thisPTU is declared below the constructor, but as a field initializer it is assigned
		// before this body runs, so generateLayout can already use it.
		this.param = param;
		// The same JSON object is read again when the detail button is clicked, so it must still
		// hold EduPlanID at that point.
		this.json = json;
		//传入按钮状态
		this.isButton = isButton;

		//生成布局
		generateLayout();
	}
	
	
	//生成布局列表，按需带有按钮
	@SuppressLint("ResourceAsColor") private void generateLayout()
	{
		// A single try covers the whole build. A JSON read that fails in row 1 or 2 ends every
		// later row, the button and the height step, and leaves listItem partly filled.
		try
		{
			//初始化行高
			int textViewHeight = 32;
			//单个后台数据行高变量
			int tempHeight;
			
			//获取列表LayOut
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// The view is inflated without a parent, so the caller must add the returned view to
			// its own container.
			listItem = (RelativeLayout)inflater.inflate(R.layout.space_list, null);
			
			
			//初始化生成变量
			int topMargin = 0;
			
			//循环生成列表项目
			for (int i = 0; i < param.length; i++)
			{
				//根据ITEM行、列数量，计算Layout大小
				if (i == 0) tempHeight = 64;
				else tempHeight = textViewHeight;
				
				//生成第一列
				//生成Label对象
				TextView name = new TextView(context);
				//设置位置及位置参数
				thisPTU.setViewLayoutParameter(name, (ScreenWidth /splitNum), (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), 0, -1);
				//Label置右
				name.setGravity(Gravity.RIGHT);
				//Label内容
				name.setText(param[i][0] + "：");
				//Label文字大小
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * Scale));
				//加入到列表容器
				listItem.addView(name);
				
				//生成第二列
				//判断值类型，分别添加不同的控件
				switch (i){
				//添加文字控件
				case 0:
					// Only row 0 has its own try. A missing key there skips just that value, and
					// the loop still adds the divider and the later rows.
					try {	
						//生成Label对象
						TextView value = new TextView(context);
						//设置位置及位置参数
						thisPTU.setViewLayoutParameter(value, ((ScreenWidth /splitNum) * (splitNum -1)) - (int)(20 * viewScale) , (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), (ScreenWidth /splitNum) + (int)(10 * viewScale), -1);
						//Label内容
						value.setText(json.getString(param[i][1]));
						//Label文字大小
						value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * Scale));
						//加入到列表容器
						listItem.addView(value);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				// Row 1 joins the keys in param[1][1] and param[1][2] with "~" and uses a font one
				// pixel smaller. With ScreenWidth 1080, splitNum 4 and viewScale 1.5, the value
				// column gets offset 270 + 15 = 285 and width 810 - 30 = 780, clear of the
				// quarter-width label column.
				case 1:
					//添加起止日期控件
					//生成Label对象
					TextView value = new TextView(context);
					//设置位置及位置参数
					thisPTU.setViewLayoutParameter(value, ((ScreenWidth /splitNum) * (splitNum -1)) - (int)(20 * viewScale) , (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), (ScreenWidth /splitNum) + (int)(10 * viewScale), -1);
					//Label内容
					value.setText(json.getString(param[i][1]) + "~" + json.getString(param[i][2]));
					//Label文字大小
					value.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((textSize * Scale) - 1));
					//加入到列表容器
					listItem.addView(value);
					break;
				case 2:
					//添加进度条控件
					TextProgressBar value1 = new TextProgressBar(context, null,android.R.attr.progressBarStyleHorizontal); 
					//设置位置及位置参数
					thisPTU.setViewLayoutParameter(value1, ((ScreenWidth /splitNum) * (splitNum -1)) - (int)(20 * viewScale) , (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), (ScreenWidth /splitNum) + (int)(10 * viewScale), -1);
					//进度不超过100
					int per = json.getInt(param[i][1]);
					// json.getInt throws if the key is missing or not numeric. Only values above
					// 100 are capped, so 130 becomes 100 and smaller values pass unchanged.
					if (per > 100)
						per = 100;
					value1.setProgress(per);
					
					//加入到列表容器
					listItem.addView(value1);
					break;
				}

				//计算下一Layout位置
				topMargin += (tempHeight + 20);
				//添加分隔线
				RelativeLayout br = new RelativeLayout(context);
				// topMargin has already moved past this row, so the divider sits 20 units below
				// it. With three rows topMargin becomes 64+20 = 84, then 84+52 = 136, then 188.
				thisPTU.setViewLayoutParameter(br, ScreenWidth, (int)(1 * viewScale), (int)(topMargin * viewScale), 0, -1);
				br.setBackgroundColor(context.getResources().getColor(R.color.divider));
				//加入容器
				listItem.addView(br);
			}
			
			//添加分隔线
			RelativeLayout split = new RelativeLayout(context);
			// The rule is 1 unit wide, runs the accumulated row height from the top and is offset
			// by the label column width, so it separates labels from values.
			thisPTU.setViewLayoutParameter(split, (int)(1 * viewScale), (int)(topMargin * viewScale), 0, (ScreenWidth /splitNum), -1);
			split.setBackgroundColor(context.getResources().getColor(R.color.divider));
			//加入容器
			listItem.addView(split);

			
			//判断是否传入了按钮状态
			if (isButton)
			{
				//添加按钮
				Button btn = new Button(context);
				//设置按钮文字大小、颜色
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * Scale));
				btn.setTextColor(Color.WHITE);
				//设置按钮图片
				btn.setBackgroundResource(R.drawable.btn_space);
				//设置按钮文字
				btn.setText("查看详细");
				//设置按钮位置
				RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams((int) (500 * viewScale), (int) (70 * viewScale));
		        ResetUse.topMargin = (int) ((topMargin + 10) * viewScale);
		        // This centres the 500-unit button. With ScreenWidth 1080 and viewScale 1.5 the
		        // left margin is (1080 - 750) / 2 = 165.
		        ResetUse.leftMargin = (int) ((ScreenWidth - (500 * viewScale)) / 2);
		        btn.setLayoutParams(ResetUse);
		        //下一Layout位置
		        topMargin = topMargin + (70 + 20);
		        //设置点击事件
		        btn.setOnClickListener(new Button.OnClickListener(){
		        	// EduPlanID is read when the button is clicked, not when the card is built. If
		        	// the key is absent, the exception is printed and no screen opens.
		        	@Override
		        	public void onClick(View arg0) {
		        		// 界面跳转
		        		try {	
		        			//取得相应值
		        			String EduPlanID = json.getString("EduPlanID");
		        			//跳转到学习信息界面
		        			Intent intent = new Intent(context, StudyInfo.class);
		        			//相应值传递下级页面
		        			intent.putExtra("EduPlanID", EduPlanID);
		        			//跳转到下一页面
		        			context.startActivity(intent);
		        			
		        			
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		} 	
		        	}
		        });
		        //加入到列表容器
		        listItem.addView(btn);
			}
			
			//最下线
			//添加分隔线
			RelativeLayout br = new RelativeLayout(context);
			// The 3-unit black rule sits at the final topMargin, which includes the button's 70 +
			// 20 units when isButton is true. The height set below adds those 3 units, e.g. (188 +
			// 90 + 3) * viewScale.
			thisPTU.setViewLayoutParameter(br, ScreenWidth, (int)(3 * viewScale), (int)(topMargin * viewScale), 0, -1);
			br.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) br.getLayoutParams();
			//重设布局参数
			br.setLayoutParams(layoutParams);
			//加入容器
			listItem.addView(br);
			
			//根据ITEM行、列数量，计算Layout大小
			thisPTU.setHeight(listItem, (int)((topMargin + 3) * viewScale));
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    
    //布局工具对象
    private ParseToUseObj thisPTU = new ParseToUseObj();
	
	//返回Layout
	public RelativeLayout getContentLayout(){
		// This returns the container built by the constructor, or null if building failed before
		// inflation.
		return listItem;
	}

}
