/*
 * Drives the login flows of NewLoginPage, SelectPage and ResetPassword against ReplacementServer
 * and checks what the app keeps in the Recorder preferences and what the server state records.
 * Each login type has its own tile in TILES and its own preference key, the type index as a
 * string, holding a set with an "id:" entry and either a "pd:" entry or an empty string when no
 * password is kept. Some tests edit server.state() first, for example emptying notices so that no
 * notice dialog follows login. enter fills the two login fields and taps the button; menu waits
 * until SelectPage shows the expected name.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import PublicFunction.FunctionCallBack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Jobs: log in (by hand, automatically, binding the device), log out, change the password, register online. */
public class LoginJobsTest extends AppTestBase {
	/**
	 * ID numbers of server accounts 0 and 1; account 1 is the one used to bind the device.
	 */
	static final String ZS = "320102199001011234", LS = "320102199202022345";
	/**
	 * Indexed by login type 0 to 3, in the order the tiles stand on the launcher's first page.
	 */
	static final int[] TILES = { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf };

	private MainPage home() throws Exception {
		final MainPage main = launch();
		// The first tile existing means the first page has been built.
		waitFor(() -> main.findViewById(R.id.default_xy) != null);
		return main;
	}

	/** Taps the type's tile on the launcher; it opens the login page (no saved password). */
	private NewLoginPage loginPage(MainPage main, int type) {
		main.findViewById(TILES[type]).performClick();
		return next(main, NewLoginPage.class);
	}

	/** Types the account and password on the login page and taps 登录. */
	private static void enter(Activity page, String account, String password) {
		((EditText) page.findViewById(R.id.loginIDText)).setText(account);
		((EditText) page.findViewById(R.id.loginPwdText)).setText(password);
		page.findViewById(R.id.loginBtnLayout).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the preferences file the assertions read the saved
		// accounts from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Recorder", 0);
	}

	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	/** Waits for the dialog with the message and presses its button. */
	private void press(String message, int button) throws Exception {
		shows(message);
		press(button);
	}

	private SelectPage menu(Activity from, String name) throws Exception {
		final SelectPage menu = started(from, SelectPage.class);
		// Matching the name shows the login reply reached the menu, not only that the screen
		// opened.
		waitFor(() -> name.equals(menu.userNameText.getText().toString()));
		return menu;
	}

	@Test
	public void eachTypeLogsInOnItsOwnLoginPage() throws Exception {
		// Per type: account, password and the name the menu should show.
		String[][] users = { { ZS, "123456", "张三" }, { "320102198803033456", "345678", "王五" },
				{ "jxjy01", "456789", "赵六" }, { "aqjy01", "567890", "钱七" } };
		String[] labels = { "机动车驾驶学员", "从业资格考试培训", "从业人员继续教育", "安全教育管理培训" };
		int[] backs = { R.drawable.login_bg_xy, R.drawable.login_bg_cy, R.drawable.login_bg_jxjy, R.drawable.login_bg_zf };
		MainPage main = home();
		for (int t = 0; t < 4; t++) {
			// Only the account is saved, with an empty second entry, so the tile opens the login
			// page with the ID filled in instead of logging in.
			prefs().edit().putStringSet(String.valueOf(t), set("id:" + users[t][0], "")).commit();
			NewLoginPage page = loginPage(main, t);
			assertEquals(labels[t], text(page, R.id.loginTypeText));
			assertEquals(backs[t], shadowOf(((ImageView) page.findViewById(R.id.loginbackground)).getDrawable())
					.getCreatedFromResId());
			assertEquals(users[t][0], text(page, R.id.loginIDText));
			enter(page, users[t][0], users[t][1]);
			menu(page, users[t][2]);
			// The login page closes once the menu opens.
			assertTrue(page.isFinishing());
			// Notice dialogs follow each login and are dismissed before the next type is tried.
			press("请于本月底前完成全部学时。", AlertDialog.BUTTON_POSITIVE);
			press("结业考试需本人拍照验证身份。", AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void loginPageRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		NewLoginPage page = loginPage(home(), 0);
		// Kept so the next check can show that no spinner appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		enter(page, ZS, "");
		// An empty password is caught on the phone with a toast.
		assertEquals("请输入账号密码", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog()); // no spinner: nothing was sent
		enter(page, ZS, "654321");
		toast("密码错误");
		assertNull(shadowOf(page).getNextStartedActivity());
		// A refused login stays on the login page and starts nothing.
		assertFalse(page.isFinishing());
		// a login refused before any record was saved for its type still shows the server's message
		prefs().edit().clear().commit();
		// Calls FunctionCallBack.Login directly, after the preferences are cleared, with an
		// account the server does not have.
		FunctionCallBack.Login("320102199909099999", "123456", prefs(), prefs().edit(), page);
		toast("账号不存在");
	}

	@Test
	public void savedPasswordLogsInAtOnceUntilTheServerRefusesIt() throws Exception {
		prefs().edit().putStringSet("0", set("id:" + ZS, "pd:123456")).commit();
		MainPage main = home();
		// With a saved password, tile 0 goes straight to the menu.
		main.findViewById(R.id.default_xy).performClick();
		menu(main, "张三");
		// The launcher stays open under the menu.
		assertFalse(main.isFinishing());
		// changed elsewhere: the saved password is refused and forgotten, the account kept
		server.state().getJSONArray("accounts").getJSONObject(0).put("Password", "999999");
		// The same tile now sends the outdated password, which the server refuses.
		main.findViewById(R.id.default_xy).performClick();
		toast("密码错误");
		// The pd entry is replaced by an empty string and the id entry stays.
		assertEquals(set("id:" + ZS, ""), prefs().getStringSet("0", null));
		// With no password kept, tile 0 now opens the login page, filled in with the kept account.
		assertEquals(ZS, text(loginPage(main, 0), R.id.loginIDText));
	}

	@Test
	public void bindingTheDeviceIsConfirmedOrCancelled() throws Exception {
		// Sets the ANDROID_ID value the assertions below expect to see recorded on the server
		// account.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "dev-5");
		// Kept as a reference to the server's own object, so the DeviceID checks below see its
		// current value.
		JSONObject lisi = server.state().getJSONArray("accounts").getJSONObject(1);
		NewLoginPage page = loginPage(home(), 0);
		enter(page, LS, "234567");
		// This account is not yet bound, so login asks to bind; cancelling keeps the account
		// without a password and leaves DeviceID empty.
		press("是否确定账号和该设备绑定？", AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(set("id:" + LS, ""), prefs().getStringSet("0", null));
		assertEquals("", lisi.getString("DeviceID"));
		enter(page, LS, "234567");
		// Confirming binds the device on the server and saves the password.
		press("是否确定账号和该设备绑定？", AlertDialog.BUTTON_POSITIVE);
		menu(page, "李四");
		assertEquals("dev-5", lisi.getString("DeviceID"));
		assertEquals(set("id:" + LS, "pd:234567"), prefs().getStringSet("0", null));
	}

	@Test
	public void exitLogsOutAndForgetsThePassword() throws Exception {
		// No notices, so nothing appears between login and the logout confirmation.
		server.state().put("notices", new JSONArray());
		SelectPage menu = login(0, ZS, "123456");
		menu.findViewById(R.id.logOut).performClick();
		press("您确定要退出?", AlertDialog.BUTTON_POSITIVE);
		NewLoginPage page = started(menu, NewLoginPage.class);
		// Logging out removes the session token on the server.
		assertEquals(0, server.state().getJSONObject("tokens").length());
		assertEquals(set("id:" + ZS, ""), prefs().getStringSet("0", null));
		assertEquals(ZS, text(page, R.id.loginIDText));
	}

	private static void fields(View v, List<View> out) {
		// Collects EditTexts and Buttons depth first in layout order; change relies on the three
		// password fields coming first and the confirm button fourth.
		if (v instanceof EditText || v instanceof Button)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				fields(((ViewGroup) v).getChildAt(i), out);
	}

	/** Fills the three password fields of ResetPassword and taps 确定 (it answers after its animation). */
	private static void change(ResetPassword screen, String... pw) {
		List<View> f = new ArrayList<View>();
		fields(screen.getWindow().getDecorView(), f);
		for (int i = 0; i < 3; i++)
			((EditText) f.get(i)).setText(pw[i]);
		f.get(3).performClick();
		// Moves the looper's clock on by one second so the answer posted after the animation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void passwordChangeChecksItsFieldsThenTheServer() throws Exception {
		server.state().put("notices", new JSONArray());
		SelectPage menu = login(0, ZS, "123456");
		menu.findViewById(R.id.home_btn_pwdLayout).performClick();
		ResetPassword screen = next(menu, ResetPassword.class);
		// The checks run in this order: empty old password, new password shorter than 6, the two
		// new entries differing, then the server's check of the old password.
		change(screen, "", "abcdef", "abcdef");
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "abc", "abc");
		// Each dialog is dismissed so the next attempt's dialog becomes the latest one.
		shows("新密码不能少于6位!").dismiss();
		change(screen, "123456", "abcdef", "abcdeg");
		shows("两次输入的新密码不一致!").dismiss();
		change(screen, "000000", "abcdef", "abcdef");
		toast("原密码错误");
		change(screen, "123456", "abcdef", "abcdef");
		// Success sends the user to a login page with the account kept, and the new password then
		// logs in.
		press("密码修改成功,请重新登陆！", AlertDialog.BUTTON_POSITIVE);
		NewLoginPage page = started(screen, NewLoginPage.class);
		assertEquals(ZS, text(page, R.id.loginIDText));
		enter(page, ZS, "abcdef");
		menu(page, "张三");
	}

	@Test
	public void onlineRegistrationTakesPhotosPaysAndLogsIn() throws Exception {
		NewLoginPage page = loginPage(home(), 1);
		// Type 1's login page offers online registration.
		page.findViewById(R.id.onlineBMBtnLayout).performClick();
		IDCardPic reg = next(page, IDCardPic.class);
		WebView web = (WebView) reg.findViewById(R.id.webView);
		// The registration page is loaded with the login type as its type parameter.
		assertEquals(ReplacementServer.BASE + "page/enrol.html?type=1", shadowOf(web).getLastLoadedUrl());
		IDCardPic.JavascriptInterface js = (IDCardPic.JavascriptInterface) shadowOf(web).getJavascriptInterface("newslistner");
		String id = "320102200001010011";
		// Called as the page's script would call it, asking for photo 1 of this ID.
		js.IDCardPic(id, "1", "1");
		// the phone's camera app writes its picture to the file it was given
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo(reg).getAction());
		// Once the photo is stored, the app calls the page's RefreshImage with the photo's URL.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:RefreshImage('" + id + "','" + ReplacementServer.BASE + "files/idcard/" + id + "_1.jpg','1')",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(server.state().getJSONObject("idphotos").has(id + "_1"));
		// A charge JSON holding only an id starts PaymentActivity for a result.
		js.Payment("{\"id\":\"ch_1\"}");
		Intent pay = shadowOf(reg).getNextStartedActivityForResult().intent;
		// The payment screen's result is handed back to reg and reaches the page through
		// PaymentResult with the status invalid.
		back(Robolectric.buildActivity(PaymentActivity.class, pay).setup().get(), reg);
		assertEquals("javascript:PaymentResult(\"invalid\",\"未安装支付组件\",\"\")", shadowOf(web).getLastLoadedUrl());
		// Cleared so started() finds the menu rather than the payment intent.
		shadowOf(reg).clearNextStartedActivities();
		// Logging in from the registration page opens the menu and closes the page.
		js.OnLineLogin("320102198803033456", "345678");
		menu(reg, "王五");
		assertTrue(reg.isFinishing());
	}
}
