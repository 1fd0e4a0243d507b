/*
 * Login screen that builds its widgets in code, scaling a 540x960 design to the real screen, and
 * sends its server requests through GetDataByVolley. onCreate measures the display and calls build
 * once; build adds the views and at once requests the interface addresses. setSpinnerValue later
 * fills the login-type spinner from GetDataByVolley.Urls and asks for the online version, while
 * login and autoLogin send the credentials. Every request goes through setLoding first, which
 * creates a new progress dialog and loader, so setParam and GetData must follow it. The "Recorder"
 * preferences hold the saved user name, password and login type across these steps.
 */
package com.welrivel.www;

import PublicFunction.AppManager;
import PublicFunction.DevMountInfo;
import PublicFunction.GetDataByVolley;
import PublicFunction.UpdateAppManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class LoginPage extends Activity {
	private ProgressDialog Loading;
	private RelativeLayout liMain;
	public UpdateAppManager updateManager;
	private GetDataByVolley dataLoader;
	private ImageView Background;
	private EditText UserName;
	private EditText PassWord;
	private Spinner loginType;
	public Button Login;
	public Button updateBtn;
	private int ScreenHeight;
	private int ScreenWidth;
	/**
	 * Set to scaleXValue in onCreate, so widget widths and heights follow the screen width, while
	 * top margins use scaleYValue.
	 */
	private float scaleValue = 0;
	private float scaleXValue;
	private float scaleYValue;
	/**
	 * Reference screen in pixels: a 720x1280 display gives scaleXValue = 720/540 ≈ 1.333 and
	 * scaleYValue = 1280/960 ≈ 1.333.
	 */
	private final int defaultHeight = 960;
	private final int defaultWidth = 540;
	private final int editTextH = 75;
	private final int editTextW = 375;
	private final int ButtonH = 70;
	private final int ButtonW = 230;
	private final int loginTypeW = 500;
	private SharedPreferences UserRecord;
	private Editor UserRecordEditor;
	private Intent nextIntent = null;// 跳转页面
	public String ver = "1.0.0";
	public String updateUrl = "";
	/**
	 * Static, so it is shared by every instance; autoLogin only sends a login while it is true.
	 */
	private static boolean LodingData = true;

	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Closes every activity tracked by AppManager; this one registers itself only at the end
		// of onCreate, so it is not closed here.
		AppManager.getAppManager().finishAllActivity();
		UserRecord = getSharedPreferences("Recorder", Activity.MODE_PRIVATE);

		// Falls back to type 0 when no type has been saved yet.
		GetDataByVolley.loginType = UserRecord.getInt("DefaultLoginType", 0);
		// Starting address from resources, replaced by an entry of GetDataByVolley.Urls once a
		// login type is applied.
		GetDataByVolley.Url1 = getString(R.string.url);
		// Device default dimension
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenHeight = dm.heightPixels;
		ScreenWidth = dm.widthPixels;
		// For a 1080-wide screen: 1080/540 = 2.0, so the 375-unit text field becomes 750 px wide.
		scaleXValue = ScreenWidth / (float) defaultWidth;
		scaleYValue = ScreenHeight / (float) defaultHeight;
		scaleValue = scaleXValue;

		liMain = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.login, null);
		setContentView(liMain);
		Background = (ImageView) liMain.findViewById(R.id.loginbackground);
		// Stored in the public field ver, which holds "1.0.0" until getVersion returns.
		ver = getVersion();
		DevMountInfo.getInstance().init(this);
		build();
		AppManager.getAppManager().addActivity(this);
	}

	public void autoLogin() {
		UserRecord = getSharedPreferences("Recorder", Activity.MODE_PRIVATE);
		// 登录名
		String id = UserRecord.getString("DefaultName", "");
		// 密码
		String pd = UserRecord.getString("DefaultPassword", "");
		// 默认登录类型
		GetDataByVolley.loginType = UserRecord.getInt("DefaultLoginType", 0);

		// 取链接地址
		GetDataByVolley.Url1 = GetDataByVolley.Urls[GetDataByVolley.loginType][1];
		// Both values default to the empty string, and the literal text "null" is also rejected;
		// the login only goes ahead while LodingData is true.
		if (!id.equals("null") && !pd.equals("null") && !id.equals("")
				&& !pd.equals("") && LodingData) {
			login(id, pd);
		}
	}

	/**
	 * Goes through setLoding first, because that call creates the dataLoader used on the next
	 * line.
	 */
	private void getVerOnline() {
		setLoding("同步版本.....");
		dataLoader.setParam("getVer", new String[][] { { "CallBack",
				String.valueOf(10015) } });
		dataLoader.GetData();
	}

	/**
	 * setLoding replaces dataLoader, so the account is set on the new loader and is also sent as
	 * request parameters together with the device model and OS release.
	 */
	private void login(String UserId, String Password) {
		setLoding("登录中.....");
		dataLoader.setAccountandPassword(UserId, Password);
		dataLoader.setParam("login", new String[][] {
				{ "CallBack", String.valueOf(10001) },
				{ "username", UserId }, { "password", Password },
				{ "PhoneModel", android.os.Build.MODEL },
				{ "PhoneOsVer", android.os.Build.VERSION.RELEASE } });
		dataLoader.GetData();
	}

	/**
	 * Each call shows a new non-cancelable spinner dialog and builds a fresh loader bound to it.
	 * The loader is given the FunctionSelect intent and the current editor, which stays null until
	 * LoginOnPress has run.
	 */
	private void setLoding(String msg) {
		Loading = new ProgressDialog(LoginPage.this);
		Loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Loading.setMessage(msg);
		Loading.setIndeterminate(false);
		Loading.setCancelable(false);
		Loading.show();
		nextIntent = new Intent(LoginPage.this, FunctionSelect.class);
		nextIntent.setType("LoginToFunctionSelect");
		dataLoader = new GetDataByVolley(LoginPage.this, Loading);
		dataLoader.setIntentToNextClass(nextIntent);
		dataLoader.setSharedPreferences(UserRecord, UserRecordEditor);

	}

	/**
	 * Saves the typed name before checking it, so an empty name also overwrites the stored one; a
	 * login is sent only when both fields are filled in.
	 */
	private Button.OnClickListener LoginOnPress = new Button.OnClickListener() {
		public void onClick(View v) {
			UserRecord = getSharedPreferences("Recorder",
					Activity.MODE_PRIVATE);
			String UserId = UserName.getText().toString();
			String Password = PassWord.getText().toString();
			UserRecordEditor = UserRecord.edit();
			UserRecordEditor.putString("DefaultName", UserId);
			UserRecordEditor.commit();
			if (!UserId.equals("") && !Password.equals("")) {
				login(UserId, Password);
			} else {
				Toast.makeText(LoginPage.this, "请输入账号密码", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * Makes build run only once per instance.
	 */
	private boolean isFirst = true;

	@SuppressWarnings("deprecation")
	public void build() {
		if (isFirst) {
			isFirst = false;
			// Drops the inflated XML content, including the background found in onCreate, which is
			// replaced by a new image view.
			liMain.removeAllViews();
			Background = new ImageView(this);
			RelativeLayout.LayoutParams backUse = new RelativeLayout.LayoutParams(
					ScreenWidth, ScreenHeight);
			backUse.addRule(RelativeLayout.CENTER_HORIZONTAL);
			Background.setLayoutParams(backUse);
			Background.setImageResource(R.drawable.login2);
			Background.setScaleType(ScaleType.FIT_XY);
			liMain.addView(Background);

			RelativeLayout rl_loginname = new RelativeLayout(this);
			rl_loginname.setBackgroundResource(R.drawable.login_background);
			// Row box 500 units wide and 70 high, scaled by width: on a 720-wide screen this is
			// 666x93 px.
			RelativeLayout.LayoutParams ll_LoginUse = new RelativeLayout.LayoutParams(
					(int) (loginTypeW * scaleValue),
					(int) (ButtonH * scaleValue));
			// Rows sit at design offsets 38, 113, 205 and 297, scaled by screen height.
			ll_LoginUse.topMargin = (int) (38 * scaleYValue);
			ll_LoginUse.leftMargin = (int) (20 * scaleXValue);
			rl_loginname.setGravity(Gravity.CENTER_VERTICAL);
			rl_loginname.setLayoutParams(ll_LoginUse);
			liMain.addView(rl_loginname);

			TextView tvLogin = new TextView(this);
			RelativeLayout.LayoutParams tvLoginUse = new RelativeLayout.LayoutParams(
					(int) (100 * scaleValue), (int) (editTextH * scaleValue));

			tvLogin.setLayoutParams(tvLoginUse);
			tvLogin.setText("账号:");
			tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * scaleXValue));
			tvLogin.setTextColor(Color.WHITE);
			tvLogin.setGravity(Gravity.CENTER);
			rl_loginname.addView(tvLogin);

			UserName = new EditText(this);
			RelativeLayout.LayoutParams UserNameUse = new RelativeLayout.LayoutParams(
					(int) (editTextW * scaleValue),
					(int) (editTextH * scaleValue));
			// 116 units puts the field just right of the 100-unit label.
			UserNameUse.leftMargin = (int) (116 * scaleXValue);
			UserNameUse.topMargin = (int) (5 * scaleYValue);
			UserName.setLayoutParams(UserNameUse);
			// Removes the EditText's own background so the row's login_background drawable shows
			// through.
			UserName.setBackgroundResource(0);
			UserName.setSingleLine(true);
			UserName.setHint("请输入账号");
			UserName.setText("");

			rl_loginname.addView(UserName);
			// ----------------------------------------------------------
			RelativeLayout rl_pw = new RelativeLayout(this);
			rl_pw.setBackgroundResource(R.drawable.login_background);
			RelativeLayout.LayoutParams ll_pw = new RelativeLayout.LayoutParams(
					(int) (loginTypeW * scaleValue),
					(int) (ButtonH * scaleValue));
			ll_pw.topMargin = (int) (113 * scaleYValue);
			ll_pw.leftMargin = (int) (20 * scaleXValue);
			rl_pw.setGravity(Gravity.CENTER_VERTICAL);
			rl_pw.setLayoutParams(ll_pw);
			liMain.addView(rl_pw);

			TextView tvPw = new TextView(this);
			RelativeLayout.LayoutParams tvPwUse = new RelativeLayout.LayoutParams(
					(int) (100 * scaleValue), (int) (editTextH * scaleValue));
			tvPw.setLayoutParams(tvPwUse);
			tvPw.setText("密码:");
			tvPw.setGravity(Gravity.CENTER);
			tvPw.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * scaleXValue));
			tvPw.setTextColor(Color.WHITE);
			rl_pw.addView(tvPw);
			PassWord = new EditText(this);
			RelativeLayout.LayoutParams PassWordUse = new RelativeLayout.LayoutParams(
					(int) (editTextW * scaleValue),
					(int) (editTextH * scaleValue));
			PassWordUse.topMargin = (int) (5 * scaleYValue);
			PassWordUse.leftMargin = (int) (116 * scaleXValue);
			PassWord.setLayoutParams(PassWordUse);
			PassWord.setHint("请输入密码");
			PassWord.setText("");
			PassWord.setBackgroundResource(0);
			PassWord.setSingleLine(true);
			PassWord.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			rl_pw.addView(PassWord);

			// 从记录中取账号
			UserRecord = getSharedPreferences("Recorder",
					Activity.MODE_PRIVATE);
			// 登录名
			String id = UserRecord.getString("DefaultName", "");
			// Prefills the last user name saved by LoginOnPress.
			UserName.setText(id);
			loginType = new Spinner(this);
			RelativeLayout.LayoutParams loginTypeUse = new RelativeLayout.LayoutParams(
					(int) (loginTypeW * scaleValue),
					(int) (ButtonH * scaleValue));
			loginTypeUse.topMargin = (int) (205 * scaleYValue);
			loginTypeUse.leftMargin = (int) (20 * scaleXValue);
			loginType.setLayoutParams(loginTypeUse);
			loginType.setPrompt("选择登录类型");
			loginType.setBackgroundResource(R.drawable.spinner_space);
			loginType
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Saves the chosen position as the default type and points Url1 at
							// column 1 of that Urls row.
							Editor dUserRecordEditor = UserRecord.edit();
							dUserRecordEditor.putInt("DefaultLoginType", position);
							dUserRecordEditor.commit();
							GetDataByVolley.Url1 = GetDataByVolley.Urls[position][1];
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			// Asks for the interface addresses while the screen is built; the spinner has no
			// adapter yet, and setSpinnerValue fills it.
			setLoding("配置获取中.....");
			dataLoader.setParam("getInterfaceAddress", new String[][] { { "CallBack",
					String.valueOf(10023) } });
			dataLoader.GetData();
			liMain.addView(loginType);
			Login = new Button(this);
			RelativeLayout.LayoutParams LoginUse = new RelativeLayout.LayoutParams(
					(int) (ButtonW * scaleValue),
					(int) (ButtonH * scaleValue));
			LoginUse.topMargin = (int) (297 * scaleYValue);
			LoginUse.leftMargin = (int) (290 * scaleXValue);
			Login.setLayoutParams(LoginUse);
			// Both buttons start disabled with the disabled drawable.
			Login.setBackgroundResource(R.drawable.btn_disable);
			Login.setText("登录");
			Login.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * scaleXValue));
			Login.setTextColor(Color.WHITE);
			Login.setEnabled(false);
			liMain.addView(Login);

			updateBtn = new Button(this);
			RelativeLayout.LayoutParams updateUse = new RelativeLayout.LayoutParams(
					(int) (ButtonW * scaleValue),
					(int) (ButtonH * scaleValue));
			updateUse.topMargin = (int) (297 * scaleYValue);
			updateUse.leftMargin = (int) (20 * scaleXValue);
			updateBtn.setLayoutParams(updateUse);
			updateBtn.setBackgroundResource(R.drawable.btn_disable);
			updateBtn.setText("更新");
			updateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32 * scaleXValue));
			updateBtn.setEnabled(false);
			updateBtn.setTextColor(Color.WHITE);
			liMain.addView(updateBtn);

			Login.setOnClickListener(LoginOnPress);
			updateBtn.setOnClickListener(update);

		}
	}

	/**
	 * Column 0 of each Urls row gives the spinner label and column 1 gives the address.
	 */
	public void setSpinnerValue() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.browser_link_context_header);
		for (int i = 0; i < GetDataByVolley.Urls.length; i++) {
			adapter.add(GetDataByVolley.Urls[i][0]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 导入适配器
		loginType.setAdapter(adapter);
		UserRecord = getSharedPreferences("Recorder", Activity.MODE_PRIVATE);
		GetDataByVolley.loginType = UserRecord.getInt("DefaultLoginType", 0);
		// Selecting the saved index lets the spinner's listener store it and set Url1 again.
		loginType.setSelection(GetDataByVolley.loginType);
		// Only sets Url1 when the saved index is inside Urls, for example when a type was saved
		// while more rows were loaded.
		if (GetDataByVolley.Urls.length > GetDataByVolley.loginType) {
			GetDataByVolley.Url1 = GetDataByVolley.Urls[GetDataByVolley.loginType][1];
		}
		// The version request follows the spinner setup.
		getVerOnline();
	}

	private OnClickListener update = new OnClickListener() {
		public void onClick(View v) {
			// A new UpdateAppManager on each tap, using whatever updateUrl holds at that moment.
			updateManager = new UpdateAppManager(LoginPage.this, updateUrl);
			updateManager.checkUpdateInfo();
		}
	};

	/**
	 * Static setter for the flag that autoLogin checks.
	 */
	public static void setLodingData(boolean torf) {
		LodingData = torf;
	}

	public String getVersion() {
		String ver; // 版本名称
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			ver = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// If the package info cannot be read, the version name from resources is used.
			ver = getString(R.string.ver);
		}
		return ver;
	}
}
