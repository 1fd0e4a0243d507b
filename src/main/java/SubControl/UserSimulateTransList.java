/*
 * Builds a label and value card from a JSON object, with one centred button that sends a
 * getTopicMode request. The constructor stores its inputs and calls generateLayout at once, and
 * getContentLayout returns the finished RelativeLayout. Labels take one third of the screen width
 * and values the rest; rows whose third param entry is non-empty are coloured by the JSON
 * statusType. A click first shows a non-cancelable dialog through setLoding, then hands that
 * dialog to a GetDataByVolley request built from the card's ContentID, EduPlanID and ExamMode.
 */
package SubControl;

import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "static-access", "unused" })
public class UserSimulateTransList {
    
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
	
	//List生成容器
	private RelativeLayout listItem;
	//Json数据对象
	private JSONObject json;
	//提示框
	private ProgressDialog Loading;
	
	//构造函数
	public UserSimulateTransList(Context context, JSONObject json, String[][] param, int textSize, float Scale, float viewScale, int ScreenWidth)
	{
		// context must be an Activity: generateLayout casts it to get an inflater, and a failed
		// cast leaves listItem null.
		this.context = context;
		this.textSize = textSize;
		this.Scale = Scale;
		this.viewScale = viewScale;
		this.ScreenWidth = ScreenWidth;
		this.param = param;
		this.json = json;

		//生成布局
		generateLayout();
	}
	
	
	//生成带有按钮的布局列表
	@SuppressLint("ResourceAsColor") private void generateLayout()
	{
		// The outer try covers inflation and the loop. Each row's value, colour and button setup
		// has its own try, so a missing key there drops only the rest of that row's setup, and the
		// divider and later rows are still added.
		try
		{
			//初始化行高
			int textViewHeight = 32;
			//单个后台数据行高变量
			int tempHeight;
			
			//获取列表LayOut
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// The view is inflated without a parent, so the caller must attach the returned view.
			listItem = (RelativeLayout)inflater.inflate(R.layout.space_list, null);
			//生成按钮
			Button btn = new Button(context);
			//设置按钮文字大小、颜色
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * Scale));
			// This one button is created before the loop and set up inside it. Each row that gets
			// past its value read sets the same background, text and listener again. It is added
			// after the loop even if no row set it up.
			btn.setTextColor(Color.WHITE);
			
			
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
				thisPTU.setViewLayoutParameter(name, (ScreenWidth / 3), (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), 0, -1);
				//Label置右
				name.setGravity(Gravity.RIGHT);
				//Label内容
				name.setText(param[i][0] + "：");
				//Label文字大小
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * Scale));
				//加入到列表容器
				listItem.addView(name);
				
				//生成第二列
				try {	
					//生成Label对象
					TextView value = new TextView(context);
					//设置位置及位置参数
					thisPTU.setViewLayoutParameter(value, ((ScreenWidth /3) * 2) - (int)(20 * viewScale) , (int)(tempHeight * viewScale), (int)((topMargin + 10) * viewScale), (ScreenWidth /3) + (int)(10 * viewScale), -1);
					//Label内容
					value.setText(json.getString(param[i][1]));
					//Label文字大小
					value.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * Scale));
					//加入到列表容器
					listItem.addView(value);
					
					
					//判断是否为状态项
					if (!param[i][2].equals(""))
					{			
						//根据状态类型设置文字颜色
						switch (json.getInt("statusType")){
						// Only rows with a non-empty third param entry are coloured: statusType 0
						// gives red, 1 blue and 2 green (0xFF00CC66), and any other value keeps
						// the default colour. A row with fewer than three entries throws here
						// after its value is already added, which also skips its button setup.
						case 0:	
							//设置Label文字颜色
							value.setTextColor(Color.RED);
							break;
						case 1:	
							//设置Label文字颜色
							value.setTextColor(Color.BLUE);
							
							break;
						case 2:
							//设置Label文字颜色
							value.setTextColor(0xFF00CC66);
							break;
						}	
					}
					
					//设置按钮背景
			        btn.setBackgroundResource(R.drawable.btn_space);
			        //设置按钮标题
			        btn.setText("模拟考试");
			        //设置按钮事件
			        btn.setOnClickListener(new Button.OnClickListener() {
					// setLoding runs first, so Loading is the new dialog that GetDataByVolley
					// receives. The JSON values are read at click time. The extra info array holds
					// ContentID, EduPlanID, ExamMode and the constant 100.
					public void onClick(View arg0) {
						//提示框设置
						setLoding();
						
						// Only JSONException is caught; when it occurs, no request is sent and the
						// dialog is closed.
						try {	
							//生成网络通信对象
							GetDataByVolley dbk = new GetDataByVolley(context, Loading);
		        			//设置服务器请求路由参数
		        			dbk.setParam("getTopicMode", new String[][]{
		        					{"CallBack", String.valueOf(10027)},
		        					{"ContentID", json.getString("ContentID")}});
		        			
		        			//设置服务器请求其他参数
		        			dbk.setOtherInfo(new Object[]{json.getString("ContentID"),json.getString("EduPlanID"),json.getInt("ExamMode"), 100});
		        			//发送请求
			      			dbk.GetData();
					
						} catch (JSONException e1) {
						e1.printStackTrace();
						Loading.dismiss();
						}			
						}
					});	

					
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				//计算下一Layout位置
				topMargin += (tempHeight + 20);
				//添加分隔线
				RelativeLayout br = new RelativeLayout(context);
				thisPTU.setViewLayoutParameter(br, ScreenWidth, (int)(1 * viewScale), (int)(topMargin * viewScale), 0, -1);
				br.setBackgroundColor(context.getResources().getColor(R.color.divider));
				//加入容器
				listItem.addView(br);
			}
			
			//添加分隔线
			RelativeLayout split = new RelativeLayout(context);
			// The 1-unit rule at one third of the width runs the accumulated row height and
			// separates labels from values.
			thisPTU.setViewLayoutParameter(split, (int)(1 * viewScale), (int)(topMargin * viewScale), 0, (ScreenWidth /3), -1);
			split.setBackgroundColor(context.getResources().getColor(R.color.divider));
			//加入容器
			listItem.addView(split);

			
			
			//添加按钮
			if (btn != null)
			{
				//设置按钮位置
		        RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams((int) (500 * viewScale), (int) (70 * viewScale));
		        ResetUse.topMargin = (int) ((topMargin + 10) * viewScale);
		        // This centres the 500-unit button. With ScreenWidth 720 and viewScale 1 the left
		        // margin is (720 - 500) / 2 = 110.
		        ResetUse.leftMargin = (int) ((ScreenWidth - (500 * viewScale)) / 2);
		        btn.setLayoutParams(ResetUse);
		        //加入容器
		        listItem.addView(btn);
		        //下一Layout位置
		        topMargin = topMargin + (70 + 20);
			}
			
			//最下线
			//添加分隔线
			RelativeLayout br = new RelativeLayout(context);
			// The bottom rule sits below the button. With two rows topMargin goes 84, 136, then
			// 226 after the button's 90, and the height becomes (226 + 3) * viewScale.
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


	//显示加载提示框
	private void setLoding() {
		// Each call creates a new spinner dialog that the back key cannot close and replaces
		// Loading with it. A JSON error in the click handler dismisses it.
		Loading = new ProgressDialog(context);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
	}

}
