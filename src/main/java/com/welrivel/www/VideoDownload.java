/*
 * Lists the downloadable videos of one education plan and uploads study photos taken while
 * watching. onCreate resets the shared videoDuration, sizes the content area and calls seeSubFunc,
 * which requests the download list for the intent's EduPlanID. getDownloadInfo turns a JSON list
 * into VideoInfo objects and starts VideoInfoEvent. That task fills each video's DownloadInfo from
 * the local DBservice or from SDKUtil in the background, then adds one VideoDownloadList row per
 * filled video and closes the spinner. finish stops any running downloader before returning, and
 * onActivityResult uploads photos for the IDs held in FunctionCallBack.get_vod_Json.
 */
package com.welrivel.www;

import Model.DownloadInfo;
import Model.VideoInfo;

import PublicFunction.AppManager;
import PublicFunction.DBservice;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.ParseToUseObj;
import PublicFunction.UserCompetence;

import SubControl.FunctionHeader;
import SubControl.VideoDownloadList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easefun.polyvsdk.SDKUtil;
import com.livedetect.LiveDetectActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast") public class VideoDownload extends Activity{
	public ParseToUseObj wPTU;
	private RelativeLayout wsMain;
	public LinearLayout contentLayout;
	private Intent wIntent;
	private UserCompetence wUct;
	/**
	 * Read from the intent with default 0; it is sent with the list request and stamped on every
	 * VideoInfo built from the response.
	 */
	private int EduPlanID;
	private int ScreenHeight;
	public int ScreenWidth;
	private FunctionHeader wsFH;
	private GetDataByVolley dbk;
	private ProgressDialog Loading;
	private DBservice service;
	private JSONArray downList;
	/**
	 * Stays null until getDownloadInfo runs, which is why finish checks it before stopping
	 * downloaders.
	 */
	private List<VideoInfo> videoInfos;
	private final int TitleBarHeight=75;
	/**
	 * Text size handed to each VideoDownloadList row.
	 */
	private int TextSize=16;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Cleared on entry, as it is again whenever a request-0 result returns.
        GetDataByVolley.videoDuration = 0;
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	ScreenHeight = dm.heightPixels;
    	ScreenWidth = dm.widthPixels;
    	wsMain=(RelativeLayout)getLayoutInflater().inflate(R.layout.center_page, null);
		setContentView(wsMain);
		wPTU=new ParseToUseObj(ScreenWidth,ScreenHeight,this);
		setScrollView();
		wIntent=getIntent();
		if (wIntent!=null){
			EduPlanID=wIntent.getIntExtra("EduPlanID", 0); 
			wsFH=new FunctionHeader(this,"下载列表",new Intent(this, SelectPage.class).setType("CenterToFunctionSelect").putExtra("UserCompetence", wUct));
			wsFH.setLeftButton(true,R.drawable.title_button,87,55,getString(R.string.title_button_back));
			wsMain.addView(wsFH);
			seeSubFunc();
		}	
		AppManager.getAppManager().addActivity(this);
	}
	
	/**
	 * Any entry missing ContentID, ModuleAddress, PName or Name throws, and the outer catch then
	 * drops the whole list: no task starts and no rows appear. An entry with an empty
	 * ModuleAddress is skipped, so three entries with one empty address give two VideoInfo items.
	 */
	public void getDownloadInfo(JSONArray jsonArray){
		try {
			this.downList=jsonArray;
			this.videoInfos=new ArrayList<VideoInfo>();
			for (int i=0;i<downList.length();i++){
				JSONObject content=(JSONObject) downList.opt(i);
				VideoInfo vi=new VideoInfo();
				vi.setEduPlanID(EduPlanID);
				vi.setContentID(content.getInt("ContentID"));
				vi.setVid(content.getString("ModuleAddress"));
				vi.setpName(content.getString("PName"));
				vi.setName(content.getString("Name"));
				if (!vi.getVid().equals("")){
					videoInfos.add(vi);
				}
			}
			VideoInfoEvent viEvent=new VideoInfoEvent();
			// service must be set before execute, because doInBackground reads this field rather
			// than a parameter.
			service=new DBservice(this);
			// A new spinner replaces Loading and is handed to the task, which closes it in
			// onPostExecute.
			setLoding();
			viEvent.setParam(videoInfos,Loading);
			viEvent.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Creates dbk bound to the fresh spinner; CallBack 10016 and the plan ID are the request
	 * parameters.
	 */
	private void  seeSubFunc(){
		setLoding();
		dbk=new GetDataByVolley(this,Loading);
		dbk.setParam("DownloadList",new String[][]{{"CallBack",String.valueOf(10016)},{"EduPlanID",String.valueOf(EduPlanID)}});
		dbk.GetData();		
	}
	
	
	/**
	 * Only creates and shows the spinner; each caller that needs a loader builds its own
	 * GetDataByVolley around it.
	 */
	private void setLoding(){
		Loading = new ProgressDialog(this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage("数据获取中.....");
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		
	}
	
	
	private void setScrollView(){
		RelativeLayout scrollList=(RelativeLayout)getLayoutInflater().inflate(R.layout.scroll_list, null);
		// With scaleXValue 1.5 the list starts (int)(1.5*75)=112 px down, and a 1920 px tall
		// screen leaves it 1808 px high.
		RelativeLayout.LayoutParams tpL=new RelativeLayout.LayoutParams(ScreenWidth,ScreenHeight-(int)(wPTU.scaleXValue*TitleBarHeight));
		tpL.topMargin=(int)(wPTU.scaleXValue*TitleBarHeight);
		tpL.leftMargin=0;
		scrollList.setLayoutParams(tpL);
		wsMain.addView(scrollList);
		contentLayout=(LinearLayout)scrollList.findViewById(R.id.contentLayout);	
	}
	
	@Override
	public void finish() {
		// Stop any running downloads before leaving
		if (videoInfos!=null){
			for (int i=0;i<videoInfos.size();i++){
				if (videoInfos.get(i).getDownloader()!=null){
					videoInfos.get(i).getDownloader().stop();
					Log.i("aaa", videoInfos.get(i).getVid());
				}
			}
		}
		// A caller that reads the refresh extra gets false with RESULT_OK, so leaving this screen
		// never asks it to reload.
		Intent mIntent=new Intent();
		mIntent.putExtra("refresh", false);
		setResult(RESULT_OK, mIntent);
		super.finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
        	// PlayVideo's position is shared; the next video starts at its own.
        	GetDataByVolley.videoDuration = 0;
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
        	// Only the file_go photo is read, and it is sent as StudyPhoto under CallBack 100301.
        	if(FunctionCallBack.file_go.exists()){
        		try {  
        			// The IDs come from FunctionCallBack.get_vod_Json, not from this screen's
        			// EduPlanID. If either key is missing, the upload is skipped, its spinner closed
        			// and the file kept; otherwise the contents are read before the file is deleted.
        			String fileByte=FunctionCallBack.readFileSdcardFile(FunctionCallBack.file_go.getPath());  
	                setLoding();
	                dbk=new GetDataByVolley(this,Loading);
	                dbk.setParam("uploadCamera",new String[][]{{"CallBack",String.valueOf(100301)},
	                	{"EduPlanID",FunctionCallBack.get_vod_Json.getString("EduPlanID")},
	    	    		{"ContentID",FunctionCallBack.get_vod_Json.getString("ContentID")},
	    	    		{"PhotoIndex","1"},
	    	    		{"StudyPhoto",fileByte},});
	                dbk.GetData();
	                FunctionCallBack.file_go.delete(); 
        		} catch (Exception e) {  
	        		e.printStackTrace();  
	        		Loading.dismiss();
	        	}  
        	}
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
        	// Live detection result: upload the photo on success, otherwise offer to retry
        	try { 
        		Bundle result=data.getBundleExtra("result");
    			if (result!=null){
    				boolean isLivePassed=result.getBoolean("check_pass");
    				if (isLivePassed){
    					// On a passed check the picture bytes are Base64 encoded and sent as
    					// StudyPhoto with the same IDs and CallBack as the camera branch.
    					String fileByte=Base64.encodeToString(result.getByteArray("pic_result"), Base64.DEFAULT);
    					setLoding();
    	                dbk=new GetDataByVolley(this,Loading);
    	                dbk.setParam("uploadCamera",new String[][]{{"CallBack",String.valueOf(100301)},
    	                	{"EduPlanID",FunctionCallBack.get_vod_Json.getString("EduPlanID")},
    	    	    		{"ContentID",FunctionCallBack.get_vod_Json.getString("ContentID")},
    	    	    		{"PhotoIndex","1"},
    	    	    		{"StudyPhoto",fileByte},});
    	                dbk.GetData();
    				}else{
    					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
    					MyAlertDialog.setTitle("提示");
    					MyAlertDialog.setMessage("验证身份失败，请重新验证身份");
    					DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							// Reopens detection with request code 101, so the new result
    							// returns to this branch; choosing cancel leaves the photo unsent.
    							startActivityForResult(new Intent(VideoDownload.this,LiveDetectActivity.class), requestCode);
    						}
    					};
    					MyAlertDialog.setPositiveButton("确定", OkClick);
    					MyAlertDialog.setNegativeButton("取消",null);
    					MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);	
    				}		
    			}
    		}catch (Exception e) {
        		e.printStackTrace();  
        		// Closes the current spinner, which setLoding may have just opened, when encoding
        		// or reading the IDs fails.
        		Loading.dismiss();
        	}
        }
        // Reached for every request code, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Runs the lookups off the main thread; vids and the spinner must be supplied through setParam
	 * before execute.
	 */
	class VideoInfoEvent extends AsyncTask<String, String, String>{
		
		private List<VideoInfo> vids;
		private ProgressDialog loadingProgress;
		public void setParam(List<VideoInfo> vids,ProgressDialog loadingProgress){
			this.vids=vids;
			this.loadingProgress=loadingProgress;
		}
		
		@Override
		protected String doInBackground(String... params) {
			if (vids!=null){
				for (int i=0;i<vids.size();i++){
					// A record already in the database is reused as it is, with no remote lookup
					// and no insert.
					DownloadInfo downloadInfo=service.getInfoByVid(vids.get(i).getVid());
					if(downloadInfo==null){
						// Not found locally, so the info is fetched through SDKUtil; a null answer
						// leaves this video without a DownloadInfo, so it gets no row.
						JSONArray jsonArray=SDKUtil.loadVideoInfo(vids.get(i).getVid());
						if(jsonArray==null){
							continue;
						}
						String vid = null ; 
					    String duration = null; 
					    int filesize = 0 ; 
					    int status = 0; 
						try {
							// Only the first object of the returned array is read, and the size
							// comes from its filesize1 key.
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							vid = jsonObject.getString("vid"); 
							duration = jsonObject.getString("duration"); 
							filesize = jsonObject.getInt("filesize1");
						} catch (JSONException e) {
							e.printStackTrace();
							// Info without these keys is like no info: no record, no row.
							continue;
						}
						// New records start with status 0, FunctionCallBack's current bitRate and
						// a final 0.
						downloadInfo=  new DownloadInfo(vid, duration, filesize,status,FunctionCallBack.bitRate,0);
						Log.i("videoAdapter", downloadInfo.toString());
						// isAdd keeps the same record from being inserted twice.
						if(service!=null && !service.isAdd(downloadInfo)){
							service.addDownloadFile(downloadInfo);
						}
					}
					vids.get(i).setdInfo(downloadInfo);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Iterates the videoInfos field, which is the same list passed in as vids, so it sees
			// the dInfo values set in the background.
			for (VideoInfo videoInfo:videoInfos){
				if(videoInfo.getdInfo()!=null){
					VideoDownloadList tList=new VideoDownloadList(VideoDownload.this,videoInfo,TextSize,wPTU.scaleMin,wPTU.scaleValue,ScreenWidth);
					RelativeLayout tCreateList=tList.getContentLayout();
					contentLayout.addView(tCreateList);
				}
			}
			// Closed only if it is still showing, by hiding it and then dismissing it.
			if (loadingProgress!=null&&loadingProgress.isShowing()){
				loadingProgress.hide();
				loadingProgress.dismiss();
			}
		}
	}
	
}
