/*
 * Fills the pages of a swipeable exam or practice pager. Each 1-based page position maps to the
 * JSON object at items[position-1]. That object holds a stem and its child questions, and each
 * child offers up to seven lettered options. Chosen letters are stored in
 * examInfoList[page][child] through setAnswer, and selected option rows are painted yellow. For
 * multiple choice, the selection lives only in the row colors until the OK button reads them back.
 * setAnswerText shows the verdict and drives the hosting activity through IExamTopicFunction:
 * advancing, submitting, or ending early when a pass is no longer reachable.
 */
package PagerScroll;

import Model.ExamInfo;

import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;
import PublicFunction.IExamTopicFunction;
import PublicFunction.ParseToUseObj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivel.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanViewAdapterEx extends PageAdapter{
	
	/**
	 * One JSON object per page, read at index position-1; its length is the page count returned by
	 * getCount.
	 */
	JSONArray items;

	Context context;
	/**
	 * The outer index is the 0-based page and the inner index is the child question; a stored
	 * answer is the concatenated option letters, with "" meaning unanswered.
	 */
	private ArrayList<ArrayList<ExamInfo>> examInfoList;
	private ParseToUseObj thisPTU;
	private float viewScale;
	private float Scale;
	private int ScreenWidth;
	private boolean isExam;
	private IExamTopicFunction examTopic;
	/**
	 * Overwritten by every addContent call with the TextType of the page being built, and read
	 * later by setAnswerText.
	 */
	private int topTextType = 1;
	AssetManager am;
	/**
	 * When 1, a child's choice cannot be changed once made, and in exams the verdict and the pass
	 * check run after each answer.
	 */
	private int examMode;
	private int passpoint;
	private String ContentID,EduPlanID,TrainType;
	/**
	 * Each row pairs an option letter with the JSON field holding that option's text; the row
	 * order is the display order and caps a question at seven options.
	 */
	private final String [][] param = {{"A","qb_candidateA"},{"B","qb_candidateB"},{"C","qb_candidateC"},{"D","qb_candidateD"},{"E","qb_candidateE"},{"F","qb_candidateF"},{"G","qb_candidateG"}};
	public ScanViewAdapterEx(Context context, ArrayList<ArrayList<ExamInfo>> examInfoList,boolean isExam, float Scale , float viewScale, int ScreenWidth,JSONArray items, int examMode, int passpoint,String ContentID,String EduPlanID,String TrainType) {
		this.examInfoList = examInfoList;
		thisPTU = new ParseToUseObj();
		this.context = context;
		this.items = items;
		this.viewScale = viewScale;
		this.Scale = Scale;
		this.ScreenWidth = ScreenWidth;
		this.isExam = isExam;
		this.examMode = examMode;
		this.passpoint = passpoint;
		// The context must be an Activity that implements IExamTopicFunction: this cast fails
		// otherwise, and addContent also casts it to Activity.
		examTopic = (IExamTopicFunction)context;
		am = context.getAssets();
		this.ContentID = ContentID;
		this.EduPlanID = EduPlanID;
		this.TrainType = TrainType;
	}
	
	@Override
	public void addContent(View viewMaster, int position) throws Exception {
		 // position is 1-based, so only 1..getCount() fills the view; any other value leaves it
		 // untouched.
		 if(position-1>=0&&position-1<getCount()){
			 final ArrayList <ArrayList <Map<String,Object>>> anwserBtnAll = new ArrayList <ArrayList <Map<String,Object>>>() ;
			 final ArrayList<TextView> trueAnwserAll = new ArrayList<TextView>();
			 Button btn_pre = (Button) viewMaster.findViewById(R.id.btn_pre);
			 Button btn_next = (Button) viewMaster.findViewById(R.id.btn_next);
			 Button btn_ok = (Button) viewMaster.findViewById(R.id.btn_ok);
			 // Button sizes scale with viewScale, while text sizes are set in raw pixels scaled by
			 // Scale.
			 thisPTU.setHeight(btn_ok, (int)(50*viewScale));
			 thisPTU.setWidth(btn_ok, (int)(150*viewScale));
			 
			 btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*Scale);
			 btn_ok.setTextColor(Color.WHITE);
			 if(position == 1){
				 btn_pre.setVisibility(View.INVISIBLE);
			 }else{
				 btn_pre.setVisibility(View.VISIBLE);
				 thisPTU.setHeight(btn_pre, (int)(50*viewScale));
				 thisPTU.setWidth(btn_pre, (int)(150*viewScale));
				 
				 btn_pre.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*Scale);
				 btn_pre.setTextColor(Color.WHITE);;
				 // The tag keeps the 1-based position so the shared listener can pass it to
				 // onAnswerCheck with a zero delay; false here and true on next give the
				 // direction.
				 btn_pre.setTag(position);
				 btn_pre.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						int index = Integer.valueOf(((Button)arg0).getTag().toString());
						examTopic.onAnswerCheck(index,0,false);
					}
				});
			 }
			 if(position == getCount()){
				 btn_next.setVisibility(View.INVISIBLE);
			 }else{
				 btn_next.setVisibility(View.VISIBLE);
				 thisPTU.setHeight(btn_next, (int)(50*viewScale));
				 thisPTU.setWidth(btn_next, (int)(150*viewScale));
				 
				 btn_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22*Scale);
				 btn_next.setTextColor(Color.WHITE);
				 btn_next.setTag(position);
				 btn_next.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						int index = Integer.valueOf(((Button)arg0).getTag().toString());
						examTopic.onAnswerCheck(index,0,true);
					}
				});
			 }
			 
			 // The range check above keeps opt in bounds; a missing TextType or qb_content throws
			 // a JSONException out of addContent.
			 final JSONObject jsonTop = (JSONObject) items.opt(position-1);
			 topTextType = jsonTop.getInt("TextType");
			 
			 LinearLayout readinfoLayout = (LinearLayout)viewMaster.findViewById(R.id.readinfoLayout);
			 TextView readinfo = (TextView) viewMaster.findViewById(R.id.readinfo);
			 String readinfoMsg = jsonTop.getString("qb_content");
			 // Only a stem of TextType 4 shows its qb_content as a background passage above the
			 // child questions.
			 if(topTextType != 4){
				readinfoLayout.setVisibility(View.GONE);
			 }else{
				 readinfo.setText("背景："+readinfoMsg);
				 readinfoLayout.setVisibility(View.VISIBLE);
			 }
			 LinearLayout infoLayout = (LinearLayout)viewMaster.findViewById(R.id.infoLayout);
			 // Cleared first so that filling the same page view again does not stack question
			 // views.
			 infoLayout.removeAllViews();
			 
			 JSONArray  examArray = jsonTop.getJSONArray("children");
			 for(int examIndex = 0; examIndex < examArray.length() ; examIndex ++){
				 RelativeLayout  viewItem =
						 (RelativeLayout)((Activity)context).getLayoutInflater().inflate(R.layout.page_layout_item, null);

				 final JSONObject json = (JSONObject) examArray.get(examIndex);
				 final TextView trueAnwser = (TextView) viewItem.findViewById(R.id.tv_trueanswer);
				 trueAnwser.setText("");
				 trueAnwser.setVisibility(View.GONE);
				 // trueAnwserAll and anwserBtnAll grow in examIndex order, which lets
				 // DuoXuanOKClick index them with the same child index as examInfoList.
				 trueAnwserAll.add(trueAnwser);
				 int TextType = json.getInt("TextType"); 
				 
				 TextView content = (TextView) viewItem.findViewById(R.id.content);
				 LinearLayout answerList = (LinearLayout)viewItem.findViewById(R.id.answerLayout);
				 answerList.removeAllViews();

				 final ArrayList <Map<String,Object>> answerBtnList = new ArrayList <Map<String,Object>>() ;
				 anwserBtnAll.add(answerBtnList);
				 
				 // Options are read in param order and the loop stops at the first empty text, so
				 // with A and B filled and C empty only two rows appear.
				 for(int i = 0; i < param.length; i++)
				 {
					 final String strAnswer = ((JSONObject) examArray.get(examIndex)).getString(param[i][1]);
					 if(strAnswer.equals("")) break;
					 
					 // A divider goes above every option except the first, and except G, the last
					 // param row.
					 if(i > 0 && i < param.length-1){
						RelativeLayout br = new RelativeLayout(context);
						thisPTU.setHeight(br, (int)(1*viewScale));
						br.setBackgroundColor(context.getResources().getColor(R.color.divider));
						answerList.addView(br);
					 }
					 RelativeLayout listItem = 
							 (RelativeLayout)((Activity)context).getLayoutInflater().inflate(R.layout.answer_list, null);
					 AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					 // contains restores highlights from the stored answer, so "AC" paints both A
					 // and C yellow.
					 if(examInfoList.get(position-1).get(examIndex).getAnswer().contains(param[i][0]))
					 	listItem.setBackgroundColor(Color.YELLOW);
					 else
						listItem.setBackgroundColor(Color.WHITE);

					 listItem.setLayoutParams(lp);
					 
					 // The letter and the 0-based page index ride on the row for AnswerItemClick.
					 listItem.setTag(R.id.tag_3,param[i][0]);
					 listItem.setTag(R.id.tag_4, position-1);

					 TextView name = (TextView)listItem.findViewById(R.id.answerText);
					 name.setText(""+param[i][0]+"："+strAnswer);
					 name.setTextSize(TypedValue.COMPLEX_UNIT_PX,22*Scale);
					
					 answerList.addView(listItem);
					 listItem.setOnClickListener(new AnswerItemClick(TextType,trueAnwser,examIndex,position));
					 // Each entry pairs the letter with its row view; both click handlers scan
					 // these entries.
					 Map<String,Object> map = new HashMap<String, Object>();
					 map.put("key", param[i][0]);
					 map.put("value", listItem);
					 answerBtnList.add(map);
				 }
				 // A child answered earlier gets its verdict redrawn with isSelect true, which on
				 // pages with TextType below 3 suppresses the automatic advance.
				 if(!examInfoList.get(position-1).get(examIndex).getAnswer().equals("")){
					 setAnswerText(trueAnwser,(position-1),examIndex,true);
				 }


				 // AnswerItemClick reaches this option list through the clicked row's parent.
				 answerList.setTag(R.id.tag_1, answerBtnList);
				 answerList.setTag(R.id.tag_2, json);
				 
				 ScrollView scrollView = (ScrollView)viewMaster.findViewById(R.id.viSV);
				 // Every pass of the loop replaces this listener with an identical one; returning
				 // ScanView.isMoveRL consumes touches while that flag is true.
				 scrollView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return ScanView.isMoveRL;
					}
				});
				 
				 TextView contentwarning = (TextView) viewItem.findViewById(R.id.contentwarning);
				 TextView contenttype = (TextView) viewItem.findViewById(R.id.contenttype);
				 String contentTypeStr = "题型:";
				 // Labels the type as true/false (1), single choice (2) or multiple choice (3);
				 // other types keep only the prefix.
				 switch(TextType){
				 case 1:
					 contentTypeStr += "判断题";
					 break;
				 case 2:
					 contentTypeStr += "单选题";
					 break;
				 case 3:
					 contentTypeStr += "多选题";
					 break;
				 default:
					 break;
				 }
				 contenttype.setText(contentTypeStr);
				 
				content.setText(json.getString("qb_content"));
				 
				 WebView webview = (WebView)viewItem.findViewById(R.id.contentImg);
				 RelativeLayout iv = (RelativeLayout)viewItem.findViewById(R.id.contentImgLayout);

				 webview.getSettings().setCacheMode(webview.getSettings().LOAD_NO_CACHE);
				 // Both an empty address and the literal text "null" count as having no image.
				 if(!json.getString("qb_address").equals("") && !json.getString("qb_address").equals("null")){
					final  ProgressDialog Loading = new ProgressDialog(context);
					String url = json.getString("qb_address");
					 iv.setVisibility(View.VISIBLE);
					 // The address is HTML-escaped before it goes into the img src of the
					 // generated page.
					 webview.loadData("<div id='Layer1' style='position:absolute; width:90%; height:90%; z-index:-1'>" +
					 		"<img src='"+ TextUtils.htmlEncode(url) +"' height='100%' width='100%'/>" +
					 		"</div> ",
					         "text/html",
					         "UTF-8");
						webview.setWebViewClient(new WebViewClient(){
				            // Links followed from the image page open inside the same WebView.
				            public boolean shouldOverrideUrlLoading(WebView view, String url)  
				            {  
				                view.loadUrl(url);  
				                return true;  
				            }
				            public void onPageFinished(WebView view, String url) {
				                if (Loading != null && Loading.isShowing()) {
				                    Loading.hide();
				                    Loading.dismiss();
				                }
				                super.onPageFinished(view, url);
				            }
				            // A load failure dismisses the dialog if it is showing and shows a
				            // short toast saying loading failed.
				            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				                if (Loading != null && Loading.isShowing()) {
				                    Loading.hide();
				                    Loading.dismiss();
				                }
				                super.onReceivedError(view, errorCode, description, failingUrl);
        		    			Toast.makeText(context, "加载失败，请稍候再试", Toast.LENGTH_SHORT).show();
				            }
				        });
				 }else{
					 iv.setVisibility(View.GONE);
				 }
				 
				 // btn_ok belongs to the whole page, so the last child's TextType decides whether
				 // it shows; any type of 3 or more shows it along with the warning.
				 if(TextType == 3||TextType > 3){
					 btn_ok.setVisibility(View.VISIBLE);
					 contentwarning.setVisibility(View.VISIBLE);
				 }else{
					 btn_ok.setVisibility(View.GONE);
					 contentwarning.setVisibility(View.GONE);
				 }
				 
				 infoLayout.addView(viewItem);
			 };
			 // One handler covers the page and reads every child's rows when OK is pressed.
			 btn_ok.setOnClickListener(new DuoXuanOKClick(anwserBtnAll,position,trueAnwserAll));
			

			// For TrainType "8" exams without a shot yet, a page counts as answered if any child
			// has an answer. More than half answered triggers the request: with 10 pages, 6
			// answered gives 12 > 10 and fires, while 5 does not.
			if(isExam&&TrainType.equals("8") && !((IExamTopicFunction)context).getIsShoot()){//拍照检测
				//统计当前做了多少题
				int answerCount = 0;
				for(int i = 0;i < examInfoList.size();i++){
					boolean ifAnswer = false;
					for( int index = 0; index< examInfoList.get(i).size();index++){
						if(!examInfoList.get(i).get(index).getAnswer().equals("")){
							ifAnswer = true;
							break;
						}
					}
					if(ifAnswer)answerCount++;
				}
				if(answerCount * 2 > examInfoList.size()){
					FunctionCallBack.setLoding(context);
					GetDataByVolley dbk = new GetDataByVolley(context,FunctionCallBack.Loading);
					dbk.setParam("get_IsExamUploadImage", new String[][]{
							{"CallBack",String.valueOf(10104)},
							{"ContentID",ContentID},{"EduPlanID",EduPlanID},{"ShootMode","2"}
					});
					dbk.setOtherInfo(new Object[]{ContentID,EduPlanID,examMode});
					dbk.GetData();
				}
			}
			
			
		}
	}

	@Override
	public int getCount() {
		// Pages are numbered 1..items.length() by addContent.
		return this.items.length();
	}

	@Override
	public View getView() {
		// Inflated without a parent, so each call yields a fresh, unattached page view.
		return LayoutInflater.from(context).inflate(R.layout.page_layout_ex, null);
	}

	@Override
	public void initScroll(View prePage, View currPage, View nextPage) {
		
		// All three pages jump back to the top, so a page never opens partway down.
		ScrollView preScrollView = (ScrollView)prePage.findViewById(R.id.viSV);
		preScrollView.scrollTo(0, 0);
		
		ScrollView currScrollView = (ScrollView)currPage.findViewById(R.id.viSV);
		currScrollView.scrollTo(0, 0);
		
		ScrollView nextScrollView = (ScrollView)nextPage.findViewById(R.id.viSV);
		nextScrollView.scrollTo(0, 0);
	}
	
	
	
	 	/**
	 	 * Rebuilds multiple-choice answers from row colors: for each child, the yellow letters are
	 	 * joined in display order, so yellow A and C store "AC". An empty string is stored when
	 	 * nothing is yellow. The handler then shows the verdict and, on the last exam page,
	 	 * submits.
	 	 */
	 	class DuoXuanOKClick implements View.OnClickListener{

	 		private ArrayList <ArrayList <Map<String,Object>>> answerBtnAll;
	 		private int position;
	 		private ArrayList<TextView> trueAnwserAll;
	 		public DuoXuanOKClick(ArrayList <ArrayList <Map<String,Object>>> answerBtnAll,
	 				int position,ArrayList<TextView> trueAnwserAll){
	 			this.answerBtnAll = answerBtnAll;
	 			this.position = position;
	 			this.trueAnwserAll = trueAnwserAll;
	 		}
			@Override
			public void onClick(View arg0) {

				ArrayList<ExamInfo> examArray=examInfoList.get(position-1);
				for(int examIndex = 0; examIndex < examArray.size(); examIndex++ ){
					String answer = "";
					List<Map<String,Object>> answerBtnList = answerBtnAll.get(examIndex);
					for(int i = 0; i < answerBtnList.size(); i++ ){
						// Backgrounds are set with setBackgroundColor, which is why they can be
						// read back as ColorDrawable; a null background counts as unselected.
						ColorDrawable dr = (ColorDrawable) ((RelativeLayout)answerBtnList.get(i).get("value")).getBackground();
						if(dr!=null && dr.getColor() == Color.YELLOW ){
							answer += answerBtnList.get(i).get("key").toString();
						}
					}
					examArray.get(examIndex).setAnswer(answer);
					
					setAnswerText(trueAnwserAll.get(examIndex),position-1,examIndex,false);
				}
				// position is 1-based here, so this holds only on the last page.
				if(position >= items.length() && isExam)
				examTopic.submit();
			}
	 	}
	 	
		/**
		 * Handles a tap on one option row; the position argument is accepted but not stored.
		 */
		class AnswerItemClick implements View.OnClickListener{
			
			private int TextType;
			private TextView trueAnwser;
			private int examIndex;
			public AnswerItemClick(int TextType,TextView trueAnwser,int examIndex,int position){
				this.TextType = TextType;
				this.trueAnwser = trueAnwser;
				this.examIndex = examIndex;
			}

			@Override
			public void onClick(View arg0) {
				int index = Integer.valueOf(arg0.getTag(R.id.tag_4).toString());
				// With examMode 1, a child that already has an answer ignores further taps.
				if(examMode == 1 && !examInfoList.get(index).get(examIndex).getAnswer().equals("")){
					return;
				}
				
				String key = arg0.getTag(R.id.tag_3).toString();
				List<Map<String,Object>> answerBtnList = 
						(List<Map<String,Object>>)((View)arg0.getParent()).getTag(R.id.tag_1);
				
				// Non-multiple-choice types select exclusively: the tapped row turns yellow, the
				// rest turn white, and the letter is saved at once.
				if(TextType != 3){
					for(int i = 0; i < answerBtnList.size(); i++ ){
						if(key.equals(answerBtnList.get(i).get("key").toString()))
							((RelativeLayout)answerBtnList.get(i).get("value")).setBackgroundColor(Color.YELLOW);
						else
							((RelativeLayout)answerBtnList.get(i).get("value")).setBackgroundColor(Color.WHITE);
					}
					
					examInfoList.get(index).get(examIndex).setAnswer(key);
				}
				else{
					// multiple choice: toggle the highlight of the tapped option
					ColorDrawable dr = (ColorDrawable) arg0.getBackground();
					// A row with no background yet counts as unselected and becomes yellow;
					// nothing is saved until OK is pressed.
					if(dr == null){
						arg0.setBackgroundColor(Color.YELLOW);
					}else{
						if(dr.getColor() == Color.YELLOW)
							arg0.setBackgroundColor(Color.WHITE);
						else
							arg0.setBackgroundColor(Color.YELLOW);
					}
				}
				
				if(TextType != 3){
					setAnswerText(trueAnwser,index,examIndex,false);
				}
				// index is 0-based, so items.length()-1 is the last page; answering there during
				// an exam submits, except for multiple choice.
				if(index >= items.length()-1 && isExam && TextType != 3)
				examTopic.submit();
			}
			
		}
		
		/*显示答题结果*/
		private void setAnswerText(TextView trueAnwser,int index,int examIndex ,boolean isSelect){
			// isSelect survives only when the latest built page's TextType is below 3; while true,
			// the advance call is skipped.
			isSelect = isSelect&(topTextType < 3);
			if(!isExam){
				// The comparison is exact string equality, so a stored "CA" does not match an
				// expected "AC".
				if(examInfoList.get(index).get(examIndex).getQb_answer().equals(examInfoList.get(index).get(examIndex).getAnswer())){
					trueAnwser.setTextColor(0xff00cc66);
					trueAnwser.setText("你回答正确！");
					if(!isSelect)
					examTopic.onAnswerCheck(index,300,true);
				}else{
					trueAnwser.setTextColor(Color.RED);
					// The wrong-answer text shows the expected letters, then the analysis on a new
					// line unless it is empty or "null".
					trueAnwser.setText("你回答错误！正确答案："+examInfoList.get(index).get(examIndex).getQb_answer()
							+((examInfoList.get(index).get(examIndex).getQb_analyse().equals("")||
									examInfoList.get(index).get(examIndex).getQb_analyse().equals("null"))?
									"":"\r\n"+examInfoList.get(index).get(examIndex).getQb_analyse()));
				}
				trueAnwser.setVisibility(View.VISIBLE);
			}else{
				if(examMode == 1){
					if(examInfoList.get(index).get(examIndex).getQb_answer().equals(examInfoList.get(index).get(examIndex).getAnswer())){
						trueAnwser.setTextColor(0xff00cc66);
						trueAnwser.setText("你回答正确！");
						if(!isSelect)
						examTopic.onAnswerCheck(index,300,true);
					}else{
						trueAnwser.setTextColor(Color.RED);
						trueAnwser.setText("你回答错误！正确答案："+examInfoList.get(index).get(examIndex).getQb_answer()
								+((examInfoList.get(index).get(examIndex).getQb_analyse().equals("")||
										examInfoList.get(index).get(examIndex).getQb_analyse().equals("null"))?
										"":"\r\n"+examInfoList.get(index).get(examIndex).getQb_analyse()));
					}
					trueAnwser.setVisibility(View.VISIBLE);
					
					//判断是否合格
					int select_point = 0;
					int no_select_point = 0;
					for(int i = 0; i<  examInfoList.size(); i++){
						for(int j = 0; j < examInfoList.get(i).size(); j++){
							if(examInfoList.get(i).get(j).getAnswer().equals(examInfoList.get(i).get(j).getQb_answer())){
								select_point += examInfoList.get(i).get(j).getPoint();
							}
							if(examInfoList.get(i).get(j).getAnswer().equals("")){
								no_select_point += examInfoList.get(i).get(j).getPoint();
							}
						}
					}
					// With passpoint 60, 40 earned and 15 unanswered, 55 < 60, so passing is
					// impossible and the topic ends early.
					if(select_point + no_select_point < passpoint){
						examTopic.submitTopic();
					}
				}else{
					// In other exam modes no verdict is shown; the pager only advances.
					if(!isSelect)
					examTopic.onAnswerCheck(index,300,true);
				}
			}
		}
	

}
