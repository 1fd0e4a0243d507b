/*
 * Builds each row of a study-plan list from a JSON object stored under the key "json" in the row
 * map, and scales every size by a factor read from the StudyEduPlan context. Rows whose
 * IsAutoStudy field is not 1 get time labels, a taller layout and a courseware button. ChinaCP
 * rows get one wide study button, and the other rows also get a second button. Click listeners
 * keep the row's JSON and either start another activity for a result or post a Volley request
 * behind a shared progress dialog.
 */
package SubControl;

import PublicFunction.AsyncViewTask;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.ChinaCPStudy;
import com.welrivel.www.R;
import com.welrivel.www.StudyCenter_UserEduPlan;
import com.welrivel.www.StudyEduPlan;
import com.welrivel.www.VideoDownload;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyEduPlanAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData; 
	private LayoutInflater mInflater;
	private Context context;
	private final int imgWidth = 500;
	private final int imgHeight = 280;
	private final int itemHeight = 600;
	public final int textSize = 32;
	/**
	 * Every pixel size and text size below is a base value multiplied by this factor, which is
	 * read once in the constructor.
	 */
	private float viewScale;
	/**
	 * Shared by all onSimulateExam listeners; setLoding replaces it on each click, and it is
	 * handed to the Volley helper.
	 */
	private ProgressDialog Loading;
	
	private int selectItem = -1;  
	public StudyEduPlanAdapter(Context context,List<Map<String, Object>> mData){
		// The context is cast here, so a context that is not a StudyEduPlan throws
		// ClassCastException on construction.
		viewScale = ((StudyEduPlan)context).wPTU.scaleValue;
		this.context = context;
		this.mData = mData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Inflates a new row on every call and does not reuse convertView. If any step throws, for
	 * example on a missing JSON key, the error is printed and whatever convertView holds at that
	 * point is returned, possibly half built.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try
		{
			JSONObject json = (JSONObject) mData.get(position).get("json");
			// True whenever the field is anything other than 1; it chooses the taller row, the
			// time labels and the download action.
			boolean IsAutoStudy =  json.getInt("IsAutoStudy") != 1;
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.study_eduplan_list, null);
			// Row height in pixels: with viewScale 1.5 an auto-study row is 900 and any other row
			// is 720.
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int)((IsAutoStudy?600:480)*viewScale));
	        convertView.setLayoutParams(lp);

			holder.alertMsg = (TextView) convertView.findViewById(R.id.alertMsg);
			holder.alertMsg.setVisibility(IsAutoStudy ? TextView.VISIBLE:TextView.GONE);
			
			holder.study_eduPlanImg = (ImageView) convertView.findViewById(R.id.study_eduPlanImg);
			thisPTU.setViewLayoutParameter(holder.study_eduPlanImg,  (int)(imgWidth*viewScale), (int)(imgHeight*viewScale) , (int)(15*viewScale), (int)(20*viewScale), -1);
			
			holder.study_eduPlanIName = (TextView) convertView.findViewById(R.id.study_eduPlanName);
			thisPTU.setViewLayoutParameter(holder.study_eduPlanIName, (int)(460*viewScale) , (int)(80*viewScale), (int)(300*viewScale) , (int)(40*viewScale), -1);		
			holder.study_eduPlanIName.setText(json.getString("Name"));			
			holder.study_eduPlanIName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSize*viewScale);			
			if(IsAutoStudy)
			{
				holder.study_eduPlanTime = (TextView) convertView.findViewById(R.id.study_eduPlanTime);
				thisPTU.setViewLayoutParameter(holder.study_eduPlanTime, (int)(460*viewScale) , (int)(40*viewScale), (int)(390*viewScale) , (int)(40*viewScale), -1);
				// Minutes are first formatted as hours plus minutes, so 135 gives 2小时15分钟, and the
				// label is then overwritten with the server's TranHourStr; the parse still throws
				// if TranHour is not numeric.
				int trantime = Integer.valueOf(json.getString("TranHour"));
				holder.study_eduPlanTime.setText("课程学时:"+(trantime/60 > 0 ? String.valueOf(trantime/60)+"小时" : "")+String.valueOf(trantime%60)+"分钟");
				String trantimestr = json.getString("TranHourStr");
				holder.study_eduPlanTime.setText("课程学时:"+trantimestr);			
				holder.study_eduPlanTime.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*viewScale);
				
				holder.study_time = (TextView) convertView.findViewById(R.id.study_time);
				thisPTU.setViewLayoutParameter(holder.study_time, (int)(460*viewScale) , (int)(40*viewScale), (int)(430*viewScale) , (int)(40*viewScale), -1);
				// Formatted the same way as the course time, then replaced by StudyHourStr.
				int studyTime = Integer.valueOf(json.getString("StudyHour"));	
				holder.study_time.setText("完成学时:"+(studyTime/60 > 0 ? (studyTime/60)+"小时" : "")+studyTime%60+"分钟");
				String studyTimeStr = json.getString("StudyHourStr");
				holder.study_time.setText("完成学时:"+studyTimeStr);			
				
				holder.study_time.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*viewScale);			
				holder.study_time.setTextColor(Color.BLUE);
							
				// The same view as holder.alertMsg, placed below the completed-time label, which
				// sits at 430.
				TextView alertMsg = (TextView) convertView.findViewById(R.id.alertMsg);
				thisPTU.setViewLayoutParameter(alertMsg, (int)(460*viewScale) , (int)(40*viewScale), (int)(470*viewScale) , (int)(40*viewScale), -1);			
				alertMsg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*viewScale);				
			}
			
			// ChinaCP rows get one study button 500 wide instead of 240, and no second button.
			boolean IsChinaCP = json.getBoolean("IsChinaCP");
			holder.btn_study = new Button(context);
			RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams(
					(int)((IsChinaCP?500:240) * viewScale),(int)(70 * viewScale));
			// Buttons sit below the text block: at 520 for auto-study rows and at 390 for the
			// shorter rows.
			ResetUse.topMargin = (int)((IsAutoStudy?520:390) * viewScale);
			// Centres a strip as wide as the image. For example, with ScreenWidth 1080 and
			// viewScale 2: (1080 - 1000) / 2 = 40.
			ResetUse.leftMargin = (int)((((StudyEduPlan)context).ScreenWidth - imgWidth *viewScale )/2);
			holder.btn_study.setLayoutParams(ResetUse);
			holder.btn_study.setBackgroundResource(R.drawable.btn_space);
			holder.btn_study.setText("学习");
			holder.btn_study.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,32*viewScale);	
			holder.btn_study.setTextColor(Color.WHITE);
			((RelativeLayout)convertView).addView(holder.btn_study);
			// Each row gets its own listener that holds that row's JSON, so a click acts on that
			// row's plan.
			holder.btn_study.setOnClickListener(new onStudy(json));
			
			if(!IsChinaCP)
			{
				holder.btn_videoDownload = new Button(context);
				RelativeLayout.LayoutParams videoUse = new RelativeLayout.LayoutParams(
						(int)(240*viewScale),(int)(70 * viewScale));
				videoUse.topMargin = (int)((IsAutoStudy?520:390) * viewScale);
				// With ScreenWidth 1080 and viewScale 2 the study button spans 40 to 520, and this
				// button starts at 560.
				videoUse.leftMargin = (int)(280*viewScale);
				holder.btn_videoDownload.setLayoutParams(videoUse);
				holder.btn_videoDownload.setBackgroundResource(R.drawable.btn_space);
				holder.btn_videoDownload.setText(IsAutoStudy?"课件下载":"模拟考试");
				holder.btn_videoDownload.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,32*viewScale);	
				holder.btn_videoDownload.setTextColor(Color.WHITE);		
				((RelativeLayout)convertView).addView(holder.btn_videoDownload);
				// The second button downloads courseware for auto-study rows and opens the mock
				// exam for the others. Its label above follows the same test.
				if(IsAutoStudy)
					holder.btn_videoDownload.setOnClickListener(new onVideoDownload(json));
				else
					holder.btn_videoDownload.setOnClickListener(new onSimulateExam(json));
			}
			
			// Tags the image view with its URL, then passes both the view and the URL to
			// AsyncViewTask.
			final String strUrl = json.getString("ImgSmall");
			holder.study_eduPlanImg.setTag(strUrl);
			new AsyncViewTask(context, strUrl).execute(new View[]{holder.study_eduPlanImg});
			
			convertView.setTag(holder);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	private ParseToUseObj thisPTU = new ParseToUseObj();
	/** * 设置选中的item */ 
	public void setSelectItem(int selectItem) { 
		this.selectItem = selectItem; 
	}


	private Bitmap bitmap;	
	class updateThread implements Runnable{
		private ImageView study_eduPlanImg;
		public updateThread(ImageView study_eduPlanImg)
		{
			this.study_eduPlanImg  = study_eduPlanImg;
		}
		public void run() {
			study_eduPlanImg.setImageBitmap(bitmap);
		}		
	}

	/**
	 * Reads IsChinaCP again at click time: ChinaCP rows open ChinaCPStudy with the row's url, and
	 * the other rows open StudyCenter_UserEduPlan with EduPlanID, ContentID and the name as pName.
	 * Both use request code 0, so the result returns to the hosting activity.
	 */
	class onStudy implements View.OnClickListener {
		private int EduPlanID = 0;
		private int ContentID = 0;
		private boolean IsChinaCP = false;
		private JSONObject json;
		public onStudy(JSONObject json){
			this.json = json;
		}
		public void onClick(View v) {
			try
			{
				IsChinaCP = json.getBoolean("IsChinaCP");
				if(IsChinaCP)
				{
					String url = json.getString("url");
					Intent intent = new Intent(context, ChinaCPStudy.class);
					intent.putExtra("url", url);
					((Activity)context).startActivityForResult(intent, 0);
				}
				else
				{
					EduPlanID = json.getInt("EduPlanID");
					ContentID = json.getInt("ContentID");
					Intent intent = new Intent(context, StudyCenter_UserEduPlan.class);  
					intent.putExtra("EduPlanID", EduPlanID);  
					intent.putExtra("ContentID", ContentID); 
					intent.putExtra("pName", json.getString("Name")); 
					((Activity)context).startActivityForResult(intent, 0);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Opens VideoDownload with the same three extras as the non-ChinaCP study path.
	 */
	class onVideoDownload implements View.OnClickListener {
		private int EduPlanID = 0;
		private int ContentID = 0;
		private JSONObject json;
		public onVideoDownload(JSONObject json){
			this.json = json;
		}
		public void onClick(View v) {
			try
			{
				EduPlanID = json.getInt("EduPlanID");
				ContentID = json.getInt("ContentID");
				Intent intent = new Intent(context, VideoDownload.class);  
				intent.putExtra("EduPlanID", EduPlanID);  
				intent.putExtra("ContentID", ContentID); 
				intent.putExtra("pName", json.getString("Name")); 
				((Activity)context).startActivityForResult(intent, 0);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	class onSimulateExam implements View.OnClickListener {
		private JSONObject json;
		public onSimulateExam(JSONObject json){
			this.json = json;
		}
		public void onClick(View v) {
			// The dialog is shown before the request and handed to GetDataByVolley; it is
			// dismissed here only if reading a JSON field fails.
			setLoding();
			try {
				GetDataByVolley dbk = new GetDataByVolley(context,Loading);
				// Requests getTopicMode with callback code 10027 and the row's mnContentID;
				// setOtherInfo then attaches mnContentID, EduPlanID, ExamMode and 100.
				dbk.setParam("getTopicMode", new String[][]{
					{"CallBack",String.valueOf(10027)},
					{"ContentID",json.getString("mnContentID")}
				});
				
				dbk.setOtherInfo(new Object[]{
					 json.getString("mnContentID")
				    ,json.getString("EduPlanID")
				    ,json.getInt("ExamMode")
				    ,100
				});
				dbk.GetData();
			} catch (JSONException e1) {
				e1.printStackTrace();
				Loading.dismiss();
			}

		}
		
	}
	
	/**
	 * Each call creates and shows a new spinner that cannot be cancelled, and stores it in Loading
	 * in place of any earlier one.
	 */
	private void setLoding()
	{
		Loading = new ProgressDialog(context);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
	}
	
	/**
	 * Set as the row's tag. btn_videoDownload stays null for ChinaCP rows, and the time fields
	 * stay null for rows that are not auto-study.
	 */
	public final class ViewHolder
	{
		public ImageView study_eduPlanImg;
		public TextView study_eduPlanTime;
		public TextView study_eduPlanIName;
		public TextView study_time;
		public Button btn_study;
		public Button btn_videoDownload;	
		public TextView alertMsg;		
	}
}
