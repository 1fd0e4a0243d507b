/*
 * Builds one education-plan card from a JSON object: a label/value line for each entry in param,
 * divider lines, and a row of action buttons chosen from flags in the JSON. The constructor builds
 * everything at once, and getContentLayout returns the result. Button clicks either open the
 * StudyCenter_UserEduPlan activity, call its seeSubFunc method, or show a spinner via setLoding
 * and request topic data through GetDataByVolley. The Loading field is shared by those clicks and
 * replaced on each one.
 */
package SubControl;

import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;
import com.welrivel.www.StudyCenter_UserEduPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyCenter_UserEduPlanList {
	private Context context;
	private RelativeLayout listItem;
	private int ScreenWidth;			//屏幕宽度
	private int textSize;				//字体大小
	private float Scale;				//字体比率
	private float viewScale;			//控件绘制比率
	private ProgressDialog Loading;			//显示加载效果
	/**
	 * Each row is {label, JSON key, colour flag}. The label is shown with a colon, the key selects
	 * the value, and a non-empty third entry colours the value by IfStudyOver.
	 */
	private String[][] param;
	private Intent intent;				//意图对象
	private JSONObject json;
	
	private ParseToUseObj thisPTU=new ParseToUseObj();
	public StudyCenter_UserEduPlanList(Context context,JSONObject json,String[][] param,int textSize,
			float Scale,float viewScale,
			int ScreenWidth){
		this.context=context;
		this.textSize=textSize;
		this.Scale=Scale;
		this.viewScale=viewScale;
		this.ScreenWidth=ScreenWidth;
		this.param=param;
		this.json=json;
		
		generateLayout();
	}
	
	private void generateLayout(){
		// Any JSON or cast failure below prints the stack trace and stops building. listItem then
		// holds only the views added so far, or stays null if inflation failed.
		try{
		int textViewHeight=32;
		listItem=(RelativeLayout) ((Activity)context).getLayoutInflater().inflate(
				R.layout.space_list, null);
		// Running vertical position in unscaled units. Each row advances it by its height plus 20,
		// and the buttons and the bottom bar are placed from it.
		int topHeight=0;
		for(int i=0;i<param.length;i++){
			// The first row gets twice the height of the others.
			if(i==0){textViewHeight=64;}else{textViewHeight=32;}
			TextView name=new TextView(context);
			thisPTU.setViewLayoutParameter(name, ScreenWidth/3, 
					(int)(textViewHeight*viewScale), (int)((topHeight+10)*viewScale), 0, -1);
			name.setGravity(Gravity.RIGHT);
			name.setText(param[i][0]+"：");
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*Scale);
			listItem.addView(name);
			
			try{
				TextView value=new TextView(context);
				thisPTU.setViewLayoutParameter(value, ScreenWidth/3*2-(int)(20*viewScale), 
						(int)(textViewHeight*viewScale), (int)((topHeight+10)*viewScale), 
						ScreenWidth/3+(int)(10*viewScale), -1);
				String str="";
				// These two keys hold minutes and are shown as hours and minutes. 135 gives
				// 2小时15分钟, while 45 gives 45分钟 because the hour part is dropped when studyTime/60
				// is 0.
				if(param[i][1].equals("TrainTime")||param[i][1].equals("StudyTime")){
					int studyTime=json.getInt(param[i][1]);
					str=(studyTime/60>0?(String.valueOf(studyTime/60)+"小时"):"")+
							String.valueOf(studyTime%60)+"分钟";
				}else{
					 str=json.getString(param[i][1]);
				}
				value.setText(str);
				value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*Scale);
				listItem.addView(value);
				if(!param[i][2].equals("")){
					// Values other than 0, 1 or 2 leave the default text colour.
					switch(json.getInt("IfStudyOver")){
					case 0://未开始
						value.setTextColor(Color.RED);
						break;
					case 1://未完成
						value.setTextColor(Color.BLUE);
						break;
					case 2://已完成
						value.setTextColor(0xFF00CC66);
						break;
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Trace with two rows: row 0 sits at 10 and ends topHeight at 64+20=84. Row 1 sits at
			// 94 and ends it at 84+32+20=136, where its divider lies.
			topHeight+=textViewHeight;
			topHeight+=20;
			
			RelativeLayout br=new RelativeLayout(context);
			thisPTU.setViewLayoutParameter(br, ScreenWidth, (int)(1*viewScale), 
					(int)(topHeight*viewScale), 0, -1);
			br.setBackgroundColor(context.getResources().getColor(R.color.divider));
			
			listItem.addView(br);
		}
		RelativeLayout split=new RelativeLayout(context);
		// A vertical line at the ScreenWidth/3 offset, as tall as all rows together, separating
		// labels from values.
		thisPTU.setViewLayoutParameter(split, (int)(1*viewScale), (int)(topHeight*viewScale), 
				0, ScreenWidth/3, -1);
		split.setBackgroundColor(context.getResources().getColor(R.color.divider));
		listItem.addView(split);
		
		List<Button> btnList=new ArrayList<Button>();
		// True whenever IsAutoStudy is anything but 1. A missing key throws and aborts the rest of
		// the card.
		boolean IsAutoStudy=json.getInt("IsAutoStudy")!=1?true:false;
		Button studyBtn=new Button(context);
		// For TrainType 3 the study button exists only when IsAutoStudy is true. It then reads 看视频
		// if IfStudyOver is 0, otherwise 复习. Other types always get 开始学习.
		if(json.getInt("TrainType")==3){
			if(IsAutoStudy){
				if(json.getInt("IfStudyOver")==0)
				studyBtn.setText("看视频");
				else
					studyBtn.setText("复习");
				studyBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						try {
							// Keys are read at click time, not at build time, so a missing key
							// fails only when clicked. The context must be a
							// StudyCenter_UserEduPlan or the cast throws.
							Object[] otherInfo=new Object[]{
									json.getInt("IfStudyOver"),//0未学习，1正在学习中，2学习结束
									json.getInt("StudyTime")
									};
							((StudyCenter_UserEduPlan) context).seeSubFunc("get_VOD", 10013, 
									json.getInt("EduPlanID"),
									json.getInt("ContentID"), 
									otherInfo);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
				btnList.add(studyBtn);
			}
		}else{
			studyBtn.setText("开始学习");
			studyBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// If an extra cannot be read, the exception is printed and the activity still
					// starts with the extras put so far, using request code 0.
					intent=new Intent(context,StudyCenter_UserEduPlan.class);
					try {
						intent.putExtra("ContentID", json.getInt("ContentID"));
						intent.putExtra("EduPlanID", json.getInt("EduPlanID"));
						intent.putExtra("pName", json.getString("ContentName"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					((Activity) context).startActivityForResult(intent, 0);
				}
			});
			btnList.add(studyBtn);
		}
		//开始学习后才会有的按钮
		if(json.getInt("IfStudyOver")>0){
			if(json.getBoolean("IsTest")){
				//添加练习按钮
				Button textBtn = new Button(context);
				textBtn.setText("练习");
				textBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Must run before the GetDataByVolley constructor, which receives the
						// Loading dialog this creates.
						setLoding();
						try {
							GetDataByVolley dbk=new GetDataByVolley(context,Loading);
							dbk.setParam("getTopicMode", new String[][]{
									{"CallBack",String.valueOf(10027)},
									{"ContentID",json.getString("TestContentID")}
									});
							
							dbk.setOtherInfo(new Object[]{
									json.getString("TestContentID"),
									json.getString("EduPlanID"),
									0,
									4
									});
							dbk.GetData();
						} catch (JSONException e) {
							e.printStackTrace();
							// The dialog is shut here only when reading the JSON fails. Otherwise
							// this code does not dismiss it.
							Loading.dismiss();
						}
					}
				});
				btnList.add(textBtn);
			}
			
			// Same request as the button above but for ZjTestContentID and a different last value
			// in otherInfo. Both buttons carry the label 练习.
			if(json.getBoolean("IsZjTest")){
				//添加练习按钮
				Button textBtn = new Button(context);
				textBtn.setText("练习");
				textBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						setLoding();
						try {
							GetDataByVolley dbk=new GetDataByVolley(context,Loading);
							dbk.setParam("getTopicMode", new String[][]{
									{"CallBack",String.valueOf(10027)},
									{"ContentID",json.getString("ZjTestContentID")}
									});
							
							dbk.setOtherInfo(new Object[]{
									json.getString("ZjTestContentID"),
									json.getString("EduPlanID"),
									0,
									6
									});
							dbk.GetData();
						} catch (JSONException e) {
							e.printStackTrace();
							Loading.dismiss();
						}
					}
				});
				btnList.add(textBtn);
			}
		}
		
		if(json.getInt("IfStudyOver")==1){
			if(json.getBoolean("IsExam")){
				//添加测试按钮
				Button examBtn=new Button(context);
				examBtn.setText("测试");
				examBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						setLoding();
						try {
							GetDataByVolley dbk=new GetDataByVolley(context,Loading);
							dbk.setParam("getTopicMode", new String[][]{
									{"CallBack",String.valueOf(10027)},
									{"ContentID",json.getString("ExamContentID")}
									});
							
							dbk.setOtherInfo(new Object[]{
									json.getString("ExamContentID"),
									json.getString("EduPlanID"),
									2,
									5
									});
							dbk.GetData();
						} catch (JSONException e) {
							e.printStackTrace();
							Loading.dismiss();
						}
					}
				});
				btnList.add(examBtn);
			}
			// Same as the exam button above, using ZjExamContentID.
			if(json.getBoolean("IsZjExam")){
				//添加测试按钮
				Button examBtn=new Button(context);
				examBtn.setText("测试");
				examBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						setLoding();
						try {
							GetDataByVolley dbk=new GetDataByVolley(context,Loading);
							dbk.setParam("getTopicMode", new String[][]{
									{"CallBack",String.valueOf(10027)},
									{"ContentID",json.getString("ZjExamContentID")}
									});
							
							dbk.setOtherInfo(new Object[]{
									json.getString("ZjExamContentID"),
									json.getString("EduPlanID"),
									2,
									9
									});
							dbk.GetData();
						} catch (JSONException e) {
							e.printStackTrace();
							Loading.dismiss();
						}
					}
				});
				btnList.add(examBtn);
			}
		}
		
		
		// The buttons share 480 units of width. A lone button instead gets 500 and is centred.
		for(int i=0;i<btnList.size();i++){
			int btnWid=480/btnList.size();
			int left=0;
			if(btnList.size()==1){
				btnWid=500;
				// The cast applies before /2: for ScreenWidth 1080 and viewScale 1.5,
				// (int)(1080-750)/2 = 165.
				left=(int)(ScreenWidth-btnWid*viewScale)/2;
			}else{
				// The 500-unit band is centred, and each button is shifted by its width plus a 10
				// gap. With two buttons of 240 each, 1080 and 1.5 give 165 and 165+250*1.5=540.
				left=(int)((ScreenWidth-500*viewScale)/2+(i*10+i*btnWid)*viewScale);
			}
			android.widget.RelativeLayout.LayoutParams ResetUse=
					new android.widget.RelativeLayout.LayoutParams((int)(btnWid*viewScale),
							(int)(70*viewScale));
			// Buttons sit 10 units below the last divider, at the topHeight left by the rows.
			ResetUse.topMargin=(int)((topHeight+10)*viewScale);
			ResetUse.leftMargin=left;
			btnList.get(i).setLayoutParams(ResetUse);
			btnList.get(i).setBackgroundResource(R.drawable.btn_space);
			btnList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*Scale);
			
			btnList.get(i).setTextColor(Color.WHITE);
			listItem.addView(btnList.get(i));
		}
		
		// The 90 covers the 10 gap, the 70-unit buttons and 10 below. In the two-row trace the
		// black bar lands at 226 and the card height becomes 229, times viewScale.
		topHeight+=90;
		RelativeLayout br=new RelativeLayout(context);
		thisPTU.setViewLayoutParameter(br, ScreenWidth, (int)(3*viewScale), 
				(int)(topHeight*viewScale), 0, -1);
		br.setBackgroundColor(Color.BLACK);
		android.widget.RelativeLayout.LayoutParams layoutParams = 
				(android.widget.RelativeLayout.LayoutParams) br.getLayoutParams();
		br.setLayoutParams(layoutParams);
		listItem.addView(br);
		// The extra 3 makes the card include the bar's own height.
		thisPTU.setHeight(listItem, (int)((topHeight+3)*viewScale));
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	public RelativeLayout getContentLayout(){
		return listItem;
	}

	private void setLoding() {
		// A new dialog replaces the field on each click. It cannot be cancelled by the user, so it
		// stays until dismissed in code.
		Loading = new ProgressDialog(context);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
	}
}
