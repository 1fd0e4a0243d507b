/*
 * Builds the login screen for the training category in GetDataByVolley.loginType, sizes every view
 * from the screen's pixel size, fills in the saved account id and wires three buttons. onCreate
 * picks a background, icon and title by loginType. It scales margins, sizes and text against a
 * 720x1280 design, then reads the category's record from the "Recorder" preferences. The login
 * button writes that record in the format onCreate parses, then passes the credentials to
 * FunctionCallBack.Login. The back button and the system back key follow one rule based on the
 * parentName extra. The sign-up button opens IDCardPic with an address from
 * GetDataByVolley.onlineAddress.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("ResourceAsColor")
public class NewLoginPage extends Activity{
	
	private GetDataByVolley dbk = null;
	
	private RelativeLayout backLayout;	
	private ImageView backImage;	
	private TextView backText;
	private RelativeLayout loginTypeLayout;
	private ImageView loginTypeImage;
	private TextView loginTypeText;
	private RelativeLayout loginLayout;
	private RelativeLayout loginIDLayout;
	private ImageView loginIDImg;
	private EditText loginIDText;
	private RelativeLayout loginPwdLayout;
	private ImageView loginPwdImg;
	private EditText loginPwdText;
	private RelativeLayout loginBtnLayout;
	private TextView loginBtnText;    
	private RelativeLayout onlineBMBtnLayout;
	private TextView onlineBMBtnText;
	private ImageView logoImg;
	private TextView verText;
	private ProgressDialog SelectLoading;
	private ImageView loginbackground;
	private int loginTypeImgID;
	private int backImgID;
	private String loginTypeName;

	/**
	 * Design size that all the pixel values below are written against; each value is multiplied by
	 * the ratio of real size to design size.
	 */
	final private int defaultHeight=1280;//默认高
	final private int defaultWidth=720;//默认宽
	private int ScreenHeight;//实际屏幕高
	private int ScreenWidth;//实际屏幕宽
	
	private Intent intent;
	/**
	 * Copied from GetDataByVolley.loginType. It picks the artwork, the preferences key and the row
	 * of onlineAddress.
	 */
	private int loginType;
	/**
	 * Comes from the "parentName" launch extra. It stays null when the intent has no extras, and
	 * back navigation then starts a new MainPage.
	 */
	private String parentName;
	
	/**
	 * "Recorder" preferences hold one string set per loginType, stored under the type number as
	 * text, for example key "2".
	 */
	private SharedPreferences UserRecord;
	private SharedPreferences.Editor UserRecordEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除界面顶部的标题栏
		super.onCreate(savedInstanceState);
		
		// 设置界面视图
		setContentView(R.layout.activity_login);
		
		// 取得屏幕大小
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    ScreenHeight = dm.heightPixels; // 屏幕高度（像素）
	    ScreenWidth = dm.widthPixels; // 屏幕宽度（像素）
		
		// Read once here, so changing the static field later does not change a page that is
		// already open.
		loginType = GetDataByVolley.loginType;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			parentName =  extras.getString("parentName");
		
		loginbackground = (ImageView)findViewById(R.id.loginbackground);			
		// Cases 0 to 3 each set background, icon and title. Any other value reuses the case-0
		// background and sets no icon or title.
		switch(loginType){
			case 0:
				backImgID = R.drawable.login_bg_xy;   //机动车驾驶员
				loginTypeImgID = R.drawable.login_ico_xy;
				loginTypeName = "机动车驾驶学员";
				break;
			case 1:
				backImgID = R.drawable.login_bg_cy;   //从业资格培训
				loginTypeImgID = R.drawable.login_ico_cyzgz;
				loginTypeName = "从业资格考试培训";
				break;
			case 2:
				backImgID = R.drawable.login_bg_jxjy;   //继续教育
				loginTypeImgID = R.drawable.login_ico_jxjy;
				loginTypeName = "从业人员继续教育";
				break;
			case 3:
				backImgID = R.drawable.login_bg_zf;   //安全教育培训
				loginTypeImgID = R.drawable.login_ico_zf;
				loginTypeName = "安全教育管理培训";
				break;
			default:
				backImgID = R.drawable.login_bg_xy;   //机动车驾驶员
				break;
		}
		// On 1080x1920 both are 1.5.
		double ScreenHeightProportion = ((double)ScreenHeight)/((double)defaultHeight);
		// Heights and widths mostly scale by the width ratio, while top and left margins scale by
		// the height ratio. On a screen whose aspect is not 9:16 the two ratios differ.
		double ScreenWidthProportion = ((double)ScreenWidth)/((double)defaultWidth);
								
		// The background takes the full screen size, and FIT_XY stretches the image to fill it
		// whatever its aspect.
		RelativeLayout.LayoutParams backUse = 
				new RelativeLayout.LayoutParams(ScreenWidth,ScreenHeight);
		backUse.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loginbackground.setLayoutParams(backUse);
		loginbackground.setImageResource(backImgID);
		loginbackground.setScaleType(ImageView.ScaleType.FIT_XY);		
				
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		RelativeLayout.LayoutParams relativeParams=(RelativeLayout.LayoutParams)backLayout.getLayoutParams();
		// Worked on 1080x1920: top and left margins come to 30 and height to 60. Width is 75*1.5 =
		// 112.5, cast down to 112.
		relativeParams.topMargin = (int)(20*ScreenHeightProportion);
		relativeParams.leftMargin = (int)(20*ScreenHeightProportion);
		relativeParams.height = (int)(40*ScreenWidthProportion);
		relativeParams.width = (int)(75*ScreenWidthProportion);
		backLayout.setLayoutParams(relativeParams);
		backLayout.setOnClickListener(QuitClickListener);
		
		backImage = (ImageView)findViewById(R.id.backImage);
		RelativeLayout.LayoutParams relativeParams1=(RelativeLayout.LayoutParams)backImage.getLayoutParams();
		relativeParams1.height = (int)(28*ScreenWidthProportion);
		relativeParams1.width = (int)(14*ScreenWidthProportion);
		backImage.setLayoutParams(relativeParams1);
		
		backText = (TextView)findViewById(R.id.backText);
		backText.setVisibility(View.GONE);
		// Text sizes use integer math in pixels: 1080*28/720 gives 42, and any remainder is
		// dropped.
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 28/defaultWidth));
		
		loginTypeLayout = (RelativeLayout)findViewById(R.id.loginTypeLayout);
		RelativeLayout.LayoutParams relativeParams2=(RelativeLayout.LayoutParams)loginTypeLayout.getLayoutParams();
		relativeParams2.topMargin = (int)(10*ScreenHeightProportion);
		relativeParams2.height = (int)(60*ScreenWidthProportion);
		loginTypeLayout.setLayoutParams(relativeParams2);
		
		loginTypeImage = (ImageView)findViewById(R.id.loginTypeImg);
		loginTypeImage.setVisibility(View.GONE);
		RelativeLayout.LayoutParams relativeParams3=(RelativeLayout.LayoutParams)loginTypeImage.getLayoutParams();
		relativeParams3.height = (int)(169*ScreenWidthProportion);
		relativeParams3.width = (int)(169*ScreenWidthProportion);
		loginTypeImage.setImageResource(loginTypeImgID);
		loginTypeImage.setLayoutParams(relativeParams3);
		
		loginTypeText = (TextView)findViewById(R.id.loginTypeText);
		loginTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 36/defaultWidth));
		loginTypeText.setText(loginTypeName);
		
		loginLayout = (RelativeLayout)findViewById(R.id.loginLayout);
		RelativeLayout.LayoutParams relativeParams4=(RelativeLayout.LayoutParams)loginLayout.getLayoutParams();
		relativeParams4.topMargin = (int)(178*ScreenHeightProportion);
		relativeParams4.height = (int)(425*ScreenHeightProportion);
		loginLayout.setLayoutParams(relativeParams4);
		
		loginIDLayout = (RelativeLayout)findViewById(R.id.loginIDLayout);
		RelativeLayout.LayoutParams relativeParams5=(RelativeLayout.LayoutParams)loginIDLayout.getLayoutParams();
		relativeParams5.height = (int)(88*ScreenWidthProportion);
		relativeParams5.width = (int)(560*ScreenWidthProportion);
		loginIDLayout.setLayoutParams(relativeParams5);
		
		loginIDImg = (ImageView)findViewById(R.id.loginIDImg);
		RelativeLayout.LayoutParams relativeParams6=(RelativeLayout.LayoutParams)loginIDImg.getLayoutParams();
		relativeParams6.leftMargin = (int)(50*ScreenHeightProportion);
		relativeParams6.height = (int)(40*ScreenWidthProportion);
		relativeParams6.width = (int)(32*ScreenWidthProportion);
		loginIDImg.setLayoutParams(relativeParams6);
		
		loginIDText = (EditText)findViewById(R.id.loginIDText);
		RelativeLayout.LayoutParams relativeParams7=(RelativeLayout.LayoutParams)loginIDText.getLayoutParams();
		relativeParams7.leftMargin = (int)(80*ScreenHeightProportion);
		relativeParams7.topMargin = (int)(10*ScreenHeightProportion);
		relativeParams7.height = (int)(90*ScreenWidthProportion);
		relativeParams7.width = (int)(440*ScreenWidthProportion);
		loginIDText.setLayoutParams(relativeParams7);
		loginIDText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 32/defaultWidth));
		loginIDText.setHintTextColor(getResources().getColorStateList(R.color.login_hint_color));
		loginIDText.setSingleLine(true);
		loginIDText.setBackgroundResource(0);
		
		loginPwdLayout = (RelativeLayout)findViewById(R.id.loginPwdLayout);
		RelativeLayout.LayoutParams relativeParams8 = (RelativeLayout.LayoutParams)loginPwdLayout.getLayoutParams();
		relativeParams8.topMargin = (int)(117*ScreenHeightProportion);
		relativeParams8.height = (int)(88*ScreenWidthProportion);
		relativeParams8.width = (int)(560*ScreenWidthProportion);
		loginPwdLayout.setLayoutParams(relativeParams8);
		
		loginPwdImg = (ImageView)findViewById(R.id.loginPwdImg);
		RelativeLayout.LayoutParams relativeParams9 = (RelativeLayout.LayoutParams)loginPwdImg.getLayoutParams();
		relativeParams9.leftMargin = (int)(50*ScreenHeightProportion);
		relativeParams9.height = (int)(40*ScreenWidthProportion);
		relativeParams9.width = (int)(32*ScreenWidthProportion);
		loginPwdImg.setLayoutParams(relativeParams9);
		
		loginPwdText = (EditText)findViewById(R.id.loginPwdText);
		RelativeLayout.LayoutParams relativeParams10 = (RelativeLayout.LayoutParams)loginPwdText.getLayoutParams();
		relativeParams10.leftMargin = (int)(80*ScreenHeightProportion);
		relativeParams10.topMargin = (int)(10*ScreenHeightProportion);
		relativeParams10.height = (int)(90*ScreenWidthProportion);
		relativeParams10.width = (int)(440*ScreenWidthProportion);
		loginPwdText.setLayoutParams(relativeParams10);
		loginPwdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 32/defaultWidth));
		loginPwdText.setHintTextColor(getResources().getColorStateList(R.color.login_hint_color));
		loginPwdText.setSingleLine(true);
		loginPwdText.setBackgroundResource(0);
		loginPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		loginBtnLayout = (RelativeLayout)findViewById(R.id.loginBtnLayout);
		RelativeLayout.LayoutParams relativeParams11 = (RelativeLayout.LayoutParams)loginBtnLayout.getLayoutParams();
		relativeParams11.topMargin = (int)(234*ScreenHeightProportion);
		relativeParams11.height = (int)(88*ScreenWidthProportion);
		relativeParams11.width = (int)(560*ScreenWidthProportion);
		loginBtnLayout.setLayoutParams(relativeParams11);
		loginBtnLayout.setOnClickListener(LoginClickListener);
		
		loginBtnText = (TextView)findViewById(R.id.loginBtnText);
		loginBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 38/defaultWidth));
		
		onlineBMBtnLayout = (RelativeLayout)findViewById(R.id.onlineBMBtnLayout);
		RelativeLayout.LayoutParams relativeParams12 = (RelativeLayout.LayoutParams)onlineBMBtnLayout.getLayoutParams();
		relativeParams12.topMargin = (int)(334*ScreenHeightProportion);
		relativeParams12.height = (int)(88*ScreenWidthProportion);
		relativeParams12.width = (int)(560*ScreenWidthProportion);
		onlineBMBtnLayout.setLayoutParams(relativeParams12);
		onlineBMBtnLayout.setOnClickListener(onlineBMClickListener);
		
		onlineBMBtnText = (TextView)findViewById(R.id.onlineBMBtnText);
		onlineBMBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 38/defaultWidth));
				
		logoImg = (ImageView)findViewById(R.id.logoImg);
		RelativeLayout.LayoutParams relativeParams13 = (RelativeLayout.LayoutParams)logoImg.getLayoutParams();
		// Design top margin of 1000 becomes 1500 pixels on a 1920-pixel-high screen.
		relativeParams13.topMargin = (int)(1000*ScreenHeightProportion);
		relativeParams13.height = (int)(90*ScreenWidthProportion);
		relativeParams13.width = (int)(370*ScreenWidthProportion);
		logoImg.setLayoutParams(relativeParams13);
		
		verText = (TextView)findViewById(R.id.verText);
		RelativeLayout.LayoutParams relativeParams14 = (RelativeLayout.LayoutParams)verText.getLayoutParams();
		relativeParams14.rightMargin = (int)(20*ScreenHeightProportion);
		relativeParams14.bottomMargin = (int)(30*ScreenHeightProportion);
		verText.setLayoutParams(relativeParams14);
		verText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ScreenWidth * 24/defaultWidth));
		// Shows FunctionCallBack.AppVer after a leading V.
		verText.setText("V"+FunctionCallBack.AppVer);
		
		//登录记录查找
		String UserId = "";
		String Password = "";
		//读取之前记录
		UserRecord = getSharedPreferences("Recorder",
				Activity.MODE_PRIVATE);
		// Null when nothing has been saved for this category; both strings then stay empty and the
		// id field is not filled.
		Set<String> userinfo = UserRecord.getStringSet(String.valueOf(loginType),null);
		if(userinfo!=null){
			//将set转为String数组
			String[] data = userinfo.toArray( new String[userinfo.size()] );
			// Only a set with two entries is parsed, matching what the login button writes. A
			// string set has no fixed order, so each slot is checked for its prefix rather than
			// assuming the id comes first. The length check skips entries too short to hold a
			// prefix and a value. substring(3) drops the three-character prefix, so "id:abc"
			// becomes "abc".
			if(data.length==2){
				//将数据填到登录框
				if(data[0].length()>3){
					if(data[0].startsWith("id"))
						UserId = data[0].substring(3);
					else
						Password = data[0].substring(3);
				}
				if(data[1].length()>3){
					if(data[1].startsWith("pd"))
						Password = data[1].substring(3);
					else
						UserId = data[1].substring(3);				
				}
				// Only the id is filled in; the password field stays empty.
				loginIDText.setText(UserId);
			}
		}		
		
		//将activity加入管理中
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	public void onBackPressed(){
		// When launched from MainPage, finishing returns to it. Otherwise every activity
		// AppManager tracks is closed, including this one, which registered in onCreate, and a new
		// MainPage starts.
		if (parentName!=null && parentName.contains("MainPage")){
			this.finish();
		}
		else {	
			AppManager.getAppManager().finishAllActivity();
			intent = new Intent(this,MainPage.class);
			startActivity(intent);
		}
	}
	
	/*
	 * =============================================
	 * 控件监听
	 * =============================================
	 */
	// 退出按钮
	private View.OnClickListener QuitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same rule as onBackPressed, so the on-screen back button and the system back key act
			// alike.
			if (parentName!=null && parentName.contains("MainPage")){
				NewLoginPage.this.finish();
			}
			else {	
				AppManager.getAppManager().finishAllActivity();
				intent = new Intent(NewLoginPage.this,MainPage.class);
				startActivity(intent);
			}
		}
	};
	
	// 登陆按钮
	private View.OnClickListener LoginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same "Recorder" preferences that onCreate read.
				UserRecord = getSharedPreferences("Recorder",
						Activity.MODE_PRIVATE);
				// 处理登录按钮
				String UserId = loginIDText.getText().toString();
				String Password = loginPwdText.getText().toString();
				//将数据记录到数据
				UserRecordEditor = UserRecord.edit();
				// The record is written before the empty-field check, so even a blank id replaces
				// the saved one. It holds the id with its "id:" prefix plus a second entry, giving
				// the two-entry set onCreate expects; the password is not stored here.
				Set<String> userinfo = new HashSet<String>();
				userinfo.add("id:"+UserId);
				userinfo.add("");
				UserRecordEditor.putStringSet(String.valueOf(loginType),userinfo);
				UserRecordEditor.commit();
				// Both fields must be non-empty. Otherwise a toast asks for account and password,
				// and no login request is sent.
				if(UserId.equals("")||Password.equals("")){
					Toast.makeText(NewLoginPage.this, "请输入账号密码", Toast.LENGTH_SHORT).show();
				}
				else{   
					// The preferences, the open editor and this activity go to
					// FunctionCallBack.Login along with the entered id and password.
					FunctionCallBack.Login(UserId, Password, UserRecord, UserRecordEditor, NewLoginPage.this);
				}
			}
		};
	
	// 在线报名
	private View.OnClickListener onlineBMClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent picIntent = new Intent(NewLoginPage.this,IDCardPic.class);
			// loginType must be a valid row of onlineAddress, and that row needs at least two
			// entries. Index 1 supplies the sign-up address, and loginType goes along so IDCardPic
			// knows the category.
			picIntent.putExtra("url", GetDataByVolley.onlineAddress[loginType][1]);
			picIntent.putExtra("loginType", loginType);			
			startActivity(picIntent);
		}
	};
}
