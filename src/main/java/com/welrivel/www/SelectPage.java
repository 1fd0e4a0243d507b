/*
 * Main menu shown after login. onCreate sizes every header, row, tile, icon and label from the
 * real screen pixels against a 720x1280 reference, then wires ten of the twelve menu tiles to
 * start other activities. It also sends a "userinfo" request and empties the video download
 * directory when the local database lists no videos. The logout button opens a confirmation dialog
 * whose OK handler needs a fixed call order: build intent, then setProgressDialog, then setLoding,
 * and only then send the "logout" request on the dbk field. Back press closes every activity
 * registered with AppManager and opens MainPage.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.DBservice;
import PublicFunction.FunctionCallBack;
import PublicFunction.GetDataByVolley;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

public class SelectPage extends Activity {
	
	/**
	 * Passed to the request helper in setLoding; no assignment to these two fields appears here.
	 */
	private SharedPreferences UserRecord;
	private SharedPreferences.Editor UserRecordEditor;
	/**
	 * Shared by every tile click handler and the logout path; setLoding hands the value current at
	 * that moment to the request helper.
	 */
	private Intent intent;
	/**
	 * Index i in homeBtnArray, imgArray and textArray refers to the same menu tile.
	 */
	private RelativeLayout[] homeBtnArray = new RelativeLayout[12];
	private ImageView[] imgArray = new ImageView[12];
	private TextView[] textArray = new TextView[12];
	private LinearLayout[] hLayoutArray = new LinearLayout[4];
	private ProgressDialog SelectLoading;
	/**
	 * Stays null until setLoding assigns it; the dbk declared inside onCreate is a separate local
	 * variable.
	 */
	private GetDataByVolley dbk = null;
	
	private int ScreenWidth;
	private int ScreenHeight;
	/**
	 * Reference design size; each size below is a design pixel value times the real dimension
	 * divided by this reference, multiplied first so integer division keeps precision.
	 */
	private final int defaultHeight = 1280,defaultWidth = 720;
	
	private RelativeLayout selectTitle;
	public TextView userNameText;
	private RelativeLayout userImageLayout;
	private ImageView userImage;
	
	private Button logOut;
	private RelativeLayout bottomSpliteLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenHeight = dm.heightPixels;
        ScreenWidth = dm.widthPixels;
        
        selectTitle = (RelativeLayout)findViewById(R.id.selectTitle);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)selectTitle.getLayoutParams();
        linearParams.width = ScreenWidth;
        // On a 1080x1920 screen: 1920*340/1280 = 510 px.
        linearParams.height = (ScreenHeight*340/defaultHeight);
        selectTitle.setLayoutParams(linearParams);
        
        userImageLayout = (RelativeLayout)findViewById(R.id.userImageLayout);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)userImageLayout.getLayoutParams();
        relativeParams.height = (ScreenHeight*190/defaultHeight);
        userImageLayout.setLayoutParams(relativeParams);
        
        userImage = (ImageView)findViewById(R.id.userImage);
        RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams)userImage.getLayoutParams();
        // Width and height both use screen width so the image stays square, e.g. 1080*120/720 =
        // 180 px.
        relativeParams1.height = (ScreenWidth*120/defaultWidth);
        relativeParams1.width = (ScreenWidth*120/defaultWidth);
        userImage.setLayoutParams(relativeParams1);
        
        userNameText = (TextView)findViewById(R.id.userNameText);
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenWidth*34/defaultWidth);
        
        logOut = (Button)findViewById(R.id.logOut);
        logOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenWidth*28/defaultWidth);
        relativeParams = (RelativeLayout.LayoutParams)logOut.getLayoutParams();
        // On a 1080-wide screen both margins are 1080*10/720 = 15 px; the height is 1920*40/1280 =
        // 60 px.
        relativeParams.topMargin = (ScreenWidth*10/defaultWidth);
        relativeParams.leftMargin = (ScreenWidth*10/defaultWidth);
        relativeParams.height = (ScreenHeight*40/defaultHeight);
        logOut.setLayoutParams(relativeParams);
        // QuitClickListener is a field initializer, so it is already set when onCreate runs.
        logOut.setOnClickListener(QuitClickListener);
        
		hLayoutArray[0] = (LinearLayout)findViewById(R.id.menuLayout);
		hLayoutArray[1] = (LinearLayout)findViewById(R.id.menuLayout1);
		hLayoutArray[2] = (LinearLayout)findViewById(R.id.menuLayout2);
		hLayoutArray[3] = (LinearLayout)findViewById(R.id.menuLayout3);
		linearParams = (LinearLayout.LayoutParams)hLayoutArray[0].getLayoutParams();
        // Integer division: 1920/2 = 960, then /3 = 320 px per row; the four rows take 1280 px,
        // two thirds of the screen.
        linearParams.height = (ScreenHeight / 2 / 3);
        for (int i=0; i < hLayoutArray.length; i++) {
			// All four rows receive the same LayoutParams instance taken from row 0, so they share
			// its width, weight and margins too.
			if(hLayoutArray[i] != null)
				hLayoutArray[i].setLayoutParams(linearParams);
        }

        homeBtnArray[0] = (RelativeLayout) findViewById(R.id.home_btn_activationLayout);
        homeBtnArray[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, EduActive.class);
				startActivity(intent);
			}
		});
        
        homeBtnArray[1] = (RelativeLayout) findViewById(R.id.home_btn_studyLayout);
		homeBtnArray[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, StudyEduPlan.class);
				startActivity(intent);
			}
		});
		
		// Tiles 1 and 2 both open StudyEduPlan.
		homeBtnArray[2] = (RelativeLayout) findViewById(R.id.home_btn_downloadLayout);
		homeBtnArray[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, StudyEduPlan.class);
				startActivity(intent);
			}
		});
		
		homeBtnArray[3] = (RelativeLayout) findViewById(R.id.home_btn_recodeLayout);
		homeBtnArray[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, StudyInfo.class);
				startActivity(intent);
			}
		});
		homeBtnArray[4] = (RelativeLayout) findViewById(R.id.home_btn_userLayout);
		homeBtnArray[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, PersonInfo.class);
				startActivity(intent);
			}
		});
		
		homeBtnArray[5] = (RelativeLayout) findViewById(R.id.home_btn_pwdLayout);
		homeBtnArray[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, ResetPassword.class);
				startActivity(intent);
			}
		});
		homeBtnArray[6] = (RelativeLayout) findViewById(R.id.home_btn_questionLayout);
		homeBtnArray[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, Instructions.class);
				startActivity(intent);
			}
		});
		
		homeBtnArray[7] = (RelativeLayout) findViewById(R.id.home_btn_serverLayout);
		// INVISIBLE keeps the tile's space in the grid; these two tiles get no click listener.
		homeBtnArray[7].setVisibility(View.INVISIBLE);
		homeBtnArray[8] = (RelativeLayout) findViewById(R.id.home_btn_moreLayout);
		homeBtnArray[8].setVisibility(View.INVISIBLE);
		
		homeBtnArray[9] = (RelativeLayout) findViewById(R.id.home_btn_graduationLayout);
		homeBtnArray[9].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, UserTrainInfo.class);
				startActivity(intent);
			}
		});
		
		homeBtnArray[10] = (RelativeLayout) findViewById(R.id.home_btn_simulationLayout);
		homeBtnArray[10].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, SimulateUserTrainInfo.class);
				startActivity(intent);
			}
		});

		homeBtnArray[11] = (RelativeLayout) findViewById(R.id.home_btnLayout);
		homeBtnArray[11].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				intent = new Intent(SelectPage.this, ExamInfo.class);
				startActivity(intent);
			}
		});
		
		
		
		
		// Same sharing as the rows: every tile takes tile 0's LayoutParams object and its 320 px
		// height on a 1920-high screen.
		linearParams = (LinearLayout.LayoutParams)homeBtnArray[0].getLayoutParams();
        linearParams.height = (ScreenHeight / 2 / 3);
        for (int i=0; i < homeBtnArray.length; i++) {
			if(homeBtnArray[i] != null)
				homeBtnArray[i].setLayoutParams(linearParams);
        }
		imgArray[0] = (ImageView) findViewById(R.id.home_btn_activation);
		imgArray[1] = (ImageView) findViewById(R.id.home_btn_study);
		imgArray[2] = (ImageView) findViewById(R.id.home_btn_download);
		imgArray[3] = (ImageView) findViewById(R.id.home_btn_recode);
		imgArray[4] = (ImageView) findViewById(R.id.home_btn_user);
		imgArray[5] = (ImageView) findViewById(R.id.home_btn_pwd);
		imgArray[6] = (ImageView) findViewById(R.id.home_btn_question);
		imgArray[7] = (ImageView) findViewById(R.id.home_btn_server);
		imgArray[8] = (ImageView) findViewById(R.id.home_btn_more);
		imgArray[9] = (ImageView) findViewById(R.id.home_btn_graduation);
		imgArray[10] = (ImageView) findViewById(R.id.home_btn_simulation);
		imgArray[11] = (ImageView) findViewById(R.id.home_btn);
		
		// On a 1080-wide screen: icon height 96 px, top margin 63 px; every icon shares this
		// object, including any RelativeLayout rules set on icon 0.
		relativeParams = (RelativeLayout.LayoutParams)imgArray[0].getLayoutParams();
        relativeParams.height = (ScreenWidth*64/defaultWidth);
        relativeParams.topMargin = (ScreenWidth*42/defaultWidth);
		for (int i=0; i < imgArray.length; i++) {
			if(imgArray[i] != null){
				
				imgArray[i].setLayoutParams(relativeParams);
			}
		}
		
		textArray[0] = (TextView) findViewById(R.id.home_btn_activationText);
		textArray[1] = (TextView) findViewById(R.id.home_btn_studyText);
		textArray[2] = (TextView) findViewById(R.id.home_btn_downloadText);
		textArray[3] = (TextView) findViewById(R.id.home_btn_recodeText);
		textArray[4] = (TextView) findViewById(R.id.home_btn_userText);
		textArray[5] = (TextView) findViewById(R.id.home_btn_pwdText);
		textArray[6] = (TextView) findViewById(R.id.home_btn_questionText);
		textArray[7] = (TextView) findViewById(R.id.home_btn_serverText);
		textArray[8] = (TextView) findViewById(R.id.home_btn_moreText);
		textArray[9] = (TextView) findViewById(R.id.home_btn_graduationText);
		textArray[10] = (TextView) findViewById(R.id.home_btn_simulationText);
		textArray[11] = (TextView) findViewById(R.id.home_btnText);
		
		// Both arrays hold 12 entries, so the image array length bounds the text loop. Unlike the
		// icons, each label keeps its own params and only its bottom margin changes (1080*40/720 =
		// 60 px).
		for (int i=0; i < imgArray.length; i++) {
			if(textArray[i] != null){
				 relativeParams = (RelativeLayout.LayoutParams)textArray[i].getLayoutParams();
				 relativeParams.bottomMargin = (ScreenWidth*10*4/defaultWidth);
				 textArray[i].setLayoutParams(relativeParams);
				 textArray[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenWidth*28/defaultWidth);
			}
		}
		
		// Stays -1 when the system dimen is not found, which makes the subtraction below add one
		// pixel.
		int statusBarHeight1 = -1;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
           statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
        }
        
        // bottom area takes the height left below the title, the four menu rows and the status bar
        bottomSpliteLayout = (RelativeLayout)findViewById(R.id.bottomSpliteLayout);
        linearParams = (LinearLayout.LayoutParams)bottomSpliteLayout.getLayoutParams();
        // Example on 1920 height with a 63 px status bar: 1920 - 510 - 320*4 - 63 = 67 px.
        linearParams.height = (ScreenHeight-ScreenHeight*340/defaultHeight-ScreenHeight/2/3*4-statusBarHeight1);
        bottomSpliteLayout.setLayoutParams(linearParams);
        
        FunctionCallBack.setLoding(SelectPage.this);
		// The loader passed is FunctionCallBack.Loading, read after setLoding has been given this
		// activity; 10003 tags the response.
		GetDataByVolley dbk = new GetDataByVolley(this, FunctionCallBack.Loading);
		dbk.setParam("userinfo", new String[][]{{"CallBack", String.valueOf(10003)}});
		dbk.GetData();
		
		
		DBservice service=new DBservice(this);
		// init runs before existVideoFile queries the service.
		service.init();
		//判断视频下载文件是否存在视频列表 不存在就删除下载目录下的所有文件

		if (!service.existVideoFile()){
			// Only the contents are removed; deleteAllFiles never deletes the root directory
			// itself.
			File videoUri=PolyvSDKClient.getInstance().getDownloadDir();
			deleteAllFiles(videoUri);
		}

		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Empties a directory depth first. Subdirectories are emptied before their own delete because
	 * File.delete fails on a non-empty directory. Failed deletes and exceptions are ignored, and a
	 * null listing (unreadable or not a directory) ends that branch.
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						// For a plain file listFiles returns null, so this call returns at once
						// before the file is deleted.
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}
	
	/**
	 * Opens a confirmation dialog that can be closed only by its buttons. Cancel has a null
	 * listener and just dismisses it. OK builds the NewLoginPage intent typed "LogOut" and shows
	 * the progress dialog, then setLoding creates the request helper bound to both. Only after
	 * that is the logout request sent with callback 10002 and empty LoginID and Token; calling dbk
	 * first would hit a null field.
	 */
	private View.OnClickListener QuitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(SelectPage.this);
			MyAlertDialog.setTitle("退出");
			MyAlertDialog.setMessage("您确定要退出?");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,final int which) {
					intent = new Intent(SelectPage.this, NewLoginPage.class);
					intent.setType("LogOut");
					setProgressDialog("退出中....请稍等");
					setLoding();
					dbk.setParam("logout", new String[][]{{"CallBack",String.valueOf(10002)},{"LoginID", ""},{"Token", ""}});
					dbk.GetData();
				}
			};

			MyAlertDialog.setPositiveButton("确定", OkClick);
			MyAlertDialog.setNegativeButton("取消", null);

			MyAlertDialog.setCancelable(false).show().setCanceledOnTouchOutside(false);
		}
	};
	
	/**
	 * Replaces SelectLoading with a new non-cancelable spinner; setLoding reads this field, so
	 * this must run first.
	 */
	private void setProgressDialog(String print) {
		SelectLoading = new ProgressDialog(this);
		SelectLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		SelectLoading.setMessage(print);
		SelectLoading.setIndeterminate(false);
		SelectLoading.setCancelable(false);
		SelectLoading.show();
	}

	/**
	 * Creates a fresh request helper tied to the current SelectLoading dialog and intent,
	 * overwriting any earlier dbk.
	 */
	private void setLoding() {
		dbk = new GetDataByVolley(this, SelectLoading);
		dbk.setIntentToNextClass(intent);
		dbk.setSharedPreferences(UserRecord, UserRecordEditor);
	}

	@Override
	protected void onStop() {
		// Drops the helper only when the activity is really finishing, not when it is merely
		// hidden.
		if (isFinishing())
			dbk = null;
		super.onStop();
	}

    /**
     * Returns the installed package's versionName, or the R.string.ver resource if the lookup
     * throws.
     */
    public String getVersion() {
        String versionName;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = getString(R.string.ver);
        }

        return versionName;
    }
    
	@Override
	public void onBackPressed() {
		AppManager.getAppManager().finishAllActivity();
		intent = new Intent(SelectPage.this, MainPage.class);
		startActivity(intent);
	} 
}
