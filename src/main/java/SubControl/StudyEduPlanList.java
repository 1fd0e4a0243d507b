/*
 * Builds one standalone study-plan row from a single JSON object rather than through an adapter.
 * The constructor reads EduPlanID and ContentID, then generateLayout inflates the row, sizes its
 * views, adds a study button and a courseware-download button, and starts the thumbnail fetch.
 * Layout sizes use viewScale, while text sizes use Scale; the caller supplies both. The image is
 * fetched on a background thread and set through runOnUiThread, and callers take the finished view
 * from getContentLayout; the context must be an Activity.
 */
package SubControl;

import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.www.R;
import com.welrivel.www.StudyCenter_UserEduPlan;
import com.welrivel.www.VideoDownload;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyEduPlanList {
	private RelativeLayout listItem;
	private ImageView study_eduPlanImg;
	private TextView study_eduPlanTime;
	private TextView study_eduPlanIName;
	private TextView study_time;
	private Button btn_study;
	private Button btn_videoDownload;
	private Context context;
	private Bitmap bitmap;
	private final int imgWidth = 500;
	private final int imgHeight = 280;
	private int textSize = 0;
	private float Scale = 0.0f;
	private float viewScale = 0.0f;
	private int ScreenWidth;
	private JSONObject json;
	private int EduPlanID = 0;
	private int ContentID = 0;
	/**
	 * If either ID is missing, the error is printed, the ID stays 0 and the layout is still built,
	 * so the buttons then send 0.
	 */
	public StudyEduPlanList(Context context,JSONObject json,int textSize,float Scale, float viewScale, int ScreenWidth)
	{
		this.context = context;
		this.textSize = textSize;
		this.Scale = Scale;
		this.viewScale = viewScale;
		this.ScreenWidth = ScreenWidth;
		this.json = json;
		try {
			EduPlanID = json.getInt("EduPlanID");
			ContentID = json.getInt("ContentID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs last because generateLayout and the click listeners read the json, sizes and IDs
		// stored above.
		generateLayout(); 
	}
	private void generateLayout()
	{
		try{
			int itemHeight = 600;
			listItem = (RelativeLayout)((Activity) context).getLayoutInflater().inflate(R.layout.study_eduplan_list, null);
			// Fixed at 600 base units, whereas the adapter's row height depends on IsAutoStudy.
			thisPTU.setHeight(listItem, (int)(itemHeight*viewScale));
			study_eduPlanImg = (ImageView) listItem.findViewById(R.id.study_eduPlanImg);
			thisPTU.setViewLayoutParameter(study_eduPlanImg,  (int)(imgWidth*viewScale), (int)(imgHeight*viewScale) , (int)(15*viewScale), (int)(20*viewScale), -1);
			
			study_eduPlanIName = (TextView) listItem.findViewById(R.id.study_eduPlanName);
			thisPTU.setViewLayoutParameter(study_eduPlanIName, (int)(460*viewScale) , (int)(80*viewScale), (int)(300*viewScale) , (int)(40*viewScale), -1);		
			study_eduPlanIName.setText(json.getString("Name"));			
			study_eduPlanIName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,textSize*Scale);			
			
			study_eduPlanTime = (TextView) listItem.findViewById(R.id.study_eduPlanTime);
			thisPTU.setViewLayoutParameter(study_eduPlanTime, (int)(460*viewScale) , (int)(40*viewScale), (int)(390*viewScale) , (int)(40*viewScale), -1);
			int trantime = Integer.valueOf(json.getString("TranHour"));
			// Converts minutes to text: 135 gives 2小时15分钟 and 45 gives 45分钟, because the hour part
			// is left out below 60.
			String trantimestr = (trantime/60 > 0 ? String.valueOf(trantime/60)+"小时" : "")+String.valueOf(trantime%60)+"分钟";
			study_eduPlanTime.setText("课程学时:"+trantimestr);			
			study_eduPlanTime.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*Scale);
			
			study_time = (TextView) listItem.findViewById(R.id.study_time);
			thisPTU.setViewLayoutParameter(study_time, (int)(460*viewScale) , (int)(40*viewScale), (int)(430*viewScale) , (int)(40*viewScale), -1);
			int studyTime = Integer.valueOf(json.getString("StudyHour"));	
			study_time.setText("完成学时:"+(studyTime/60 > 0 ? (studyTime/60)+"小时" : "")+studyTime%60+"分钟");			
			study_time.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*Scale);			
			study_time.setTextColor(Color.BLUE);
						
			TextView alertMsg = (TextView) listItem.findViewById(R.id.alertMsg);
			thisPTU.setViewLayoutParameter(alertMsg, (int)(460*viewScale) , (int)(40*viewScale), (int)(470*viewScale) , (int)(40*viewScale), -1);			
			alertMsg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,(textSize-4)*Scale);			
			
			btn_study = new Button(context);
			RelativeLayout.LayoutParams ResetUse = new RelativeLayout.LayoutParams(
					(int) (240*viewScale), (int) (70 * viewScale));
			ResetUse.topMargin = (int)(520 * viewScale);
			// Centres a strip as wide as the image: ScreenWidth 720 and viewScale 1.2 give (720 -
			// 600) / 2 = 60.
			ResetUse.leftMargin = (int)((ScreenWidth - imgWidth *viewScale )/2);
			btn_study.setLayoutParams(ResetUse);
			btn_study.setBackgroundResource(R.drawable.btn_space);
			btn_study.setText("学习");
			btn_study.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,32.0f*Scale);	
			btn_study.setTextColor(Color.WHITE);
			
			listItem.addView(btn_study);
			// The listener fields are instance initializers and run before the constructor body,
			// so they are already set here.
			btn_study.setOnClickListener(onStudy);
			
			btn_videoDownload = new Button(context);
			RelativeLayout.LayoutParams videoUse = new RelativeLayout.LayoutParams(
					(int) (240*viewScale), (int) (70 * viewScale));
			videoUse.topMargin = (int)(520 * viewScale);
			videoUse.leftMargin = (int)(280*viewScale);
			btn_videoDownload.setLayoutParams(videoUse);
			btn_videoDownload.setBackgroundResource(R.drawable.btn_space);
			btn_videoDownload.setText("课件下载");
			btn_videoDownload.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,32.0f*Scale);	
			btn_videoDownload.setTextColor(Color.WHITE);		
			listItem.addView(btn_videoDownload);
			btn_videoDownload.setOnClickListener(onVideoDownload);
			final String strUrl = json.getString("ImgSmall");
			
			// Downloads the bitmap off the UI thread, and only the posted runnable touches the
			// ImageView. Any failure is printed and the image stays unset.
			new Thread(new Runnable () { 
				public void run() {
					try {
						bitmap = GetDataByVolley.getHttpBitmap(strUrl);
						((Activity) context).runOnUiThread(updateThread);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} 
			}).start();
			
							
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the bitmap field written by the download thread, and runs on the UI thread via
	 * runOnUiThread.
	 */
	Runnable updateThread = new Runnable(){
		public void run() {
			study_eduPlanImg.setImageBitmap(bitmap);  
		}		
	};
	
	/**
	 * Uses the IDs read in the constructor and reads Name from the JSON at click time.
	 */
	private View.OnClickListener onStudy = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				Intent intent = new Intent(context, StudyCenter_UserEduPlan.class);  
				intent.putExtra("EduPlanID", EduPlanID);  
				intent.putExtra("ContentID", ContentID); 
				intent.putExtra("pName", json.getString("Name")); 
				((Activity) context).startActivityForResult(intent, 0);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	};	
	
	private View.OnClickListener onVideoDownload = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				Intent intent = new Intent(context, VideoDownload.class);  
				intent.putExtra("EduPlanID", EduPlanID);  
				intent.putExtra("ContentID", ContentID); 
				intent.putExtra("pName", json.getString("Name")); 
				((Activity) context).startActivityForResult(intent, 0);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	};	

	
	/**
	 * Initialized with the other field initializers before the constructor body runs, so
	 * generateLayout can use it.
	 */
	private ParseToUseObj thisPTU = new ParseToUseObj();
	public RelativeLayout getContentLayout()
	{
		return listItem;
	}
	
	/**
	 * Returns null until the background download has finished.
	 */
	public Bitmap getBmp()
	{
		return bitmap;
	}
}
