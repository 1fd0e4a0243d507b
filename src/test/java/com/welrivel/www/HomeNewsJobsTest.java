/*
 * Drives the launcher MainPage through its home-page jobs against ReplacementServer: tab titles,
 * the news WebViews each tab page loads, opening and sharing news details, the update offer and
 * its download, and the back paths that start the launcher again. Most tests begin with home(),
 * which returns only once the pager has an adapter and FunctionCallBack.Loading is no longer
 * showing, so later page() lookups find built fragments. Tests change server.state() before
 * launching, because the app reads menu titles, the version and photos from it. Tests that call
 * server.stop() call ReplacementServer.start() in finally, so a failed assertion still leaves a
 * running server for the next test.
 */
package com.welrivel.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import PublicFunction.FunctionCallBack;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.ReplacementServer;

/** Jobs of the home page: tabs and news, opening and sharing news, the update check, going home. */
public class HomeNewsJobsTest extends AppTestBase {

	/** The launcher, once its tabs are built and the address reply has closed the spinner. */
	private MainPage home() throws Exception {
		MainPage main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Both conditions are checked together so callers read tabs and pages only after the reply
		// the spinner waits on has been handled.
		waitFor(() -> pager.getAdapter() != null && !FunctionCallBack.Loading.isShowing());
		return main;
	}

	/** The page of tab i. */
	private static View page(MainPage main, int i) {
		// The tag is the one the support FragmentPagerAdapter gives its fragments,
		// android:switcher:<pager id>:<position>. A page the pager has not created gives null
		// here, and getView then throws a NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	private static byte[] bytes(String url) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			// Copies one byte at a time until read() returns -1 at end of stream;
			// try-with-resources closes the stream even when a read fails.
			for (int k; (k = in.read()) >= 0; ) o.write(k);
		}
		return o.toByteArray();
	}

	private static String get(String url) throws Exception {
		// Decoded as UTF-8 so the Chinese page text can be matched with contains.
		return new String(bytes(url), "UTF-8");
	}

	private static String loaded(View v, int id) {
		// The WebView shadow records the last URL passed to loadUrl; the cast fails if id names
		// some other kind of view.
		return shadowOf((WebView) v.findViewById(id)).getLastLoadedUrl();
	}

	/** Lets the replies of the moment arrive: idles the main looper for a while. */
	private static void linger() throws Exception {
		// Twenty rounds of idle and a 20 ms sleep give other threads about 400 ms to post their
		// replies, and the next idle runs each one.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void homeTabsTakeServerMenuAndPagesLoadTheirNews() throws Exception {
		// Renames the fourth server menu entry before launch, so the assertion below shows the tab
		// titles come from the server's menu.
		server.state().getJSONArray("menu").getJSONObject(3).put("ShortName", "法规");
		MainPage main = home();
		// The indicator's first child holds one view per tab, so its texts are the tab titles in
		// order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(Arrays.asList("首页", "新闻", "培训", "法规", "服务"), texts(tabs));
		View first = page(main, 0);
		String api = ReplacementServer.BASE + "API/page/News/";
		// Tab 0 loads the news list and the picture banner for MenuID 0; only the prefix is
		// compared, which leaves the r parameter free.
		assertTrue(loaded(first, R.id.webView).startsWith(api + "newslist.aspx?MenuID=0&r="));
		assertTrue(loaded(first, R.id.picWebView).startsWith(api + "newimgs.html?MenuID=0&r="));
		// The first page carries all four login tiles.
		for (int id : new int[] { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf })
			assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
		tabs.getChildAt(3).performClick();
		// Idling runs the pager's page change, so tab 3's fragment exists and has loaded its list
		// before it is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(3).isSelected());
		// Pages other than the first have no login tiles.
		assertNull(page(main, 3).findViewById(R.id.default_xy));
		String list = loaded(page(main, 3), R.id.webView);
		// Tab 3 maps to MenuID 13 from the server menu, and its list is then fetched to check what
		// the server serves for it.
		assertTrue(list.startsWith(api + "newslist.aspx?MenuID=13&r="));
		assertTrue(get(list).contains("学习小帮手"));
		// the server's version is the app's: nothing is offered
		linger();
		Dialog d = ShadowDialog.getLatestDialog();
		// An older dialog may exist, so the test only requires that none is showing; a null latest
		// dialog also passes.
		assertTrue(d == null || !d.isShowing());
	}

	/** The home page made again from its saved state (screen turned, process restored) shows its pages as they were. */
	@Test
	public void pagesComeBackFromSavedState() throws Exception {
		// Built through an ActivityController rather than launch(), so the same controller can
		// save the instance state.
		ActivityController<MainPage> c = Robolectric.buildActivity(MainPage.class).setup();
		MainPage main = c.get();
		waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
		Bundle saved = new Bundle();
		// saveInstanceState fills saved the way the system does before it recreates an activity.
		c.saveInstanceState(saved);
		// Same intent plus the saved bundle, so page() looks tabs 0 and 1 up in the recreated
		// activity by the same tags.
		MainPage again = Robolectric.buildActivity(MainPage.class, main.getIntent()).setup(saved).get();
		waitFor(() -> ((ViewPager) again.findViewById(R.id.pager)).getAdapter() != null);
		assertNotNull(page(again, 0).findViewById(R.id.default_xy));
		// The full URL, r parameter included, must match the one the first activity loaded.
		assertEquals(loaded(page(main, 1), R.id.webView), loaded(page(again, 1), R.id.webView));
	}

	@Test
	public void serverDownTabsKeepTheTitlesTheCodeHolds() throws Exception {
		// Cloned before the server stops, so the comparison uses the titles MainPage.CONTENT held
		// at that moment even if the app later writes into the array.
		String[] held = MainPage.CONTENT.clone();
		server.stop();
		try {
			// home() still returns because the spinner also closes when the request fails.
			MainPage main = home();
			assertEquals(Arrays.asList(held), texts(main.findViewById(R.id.indicator)));
			assertNotNull(page(main, 0).findViewById(R.id.default_xy));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The failed request leaves a showing alert with the server-upgrade message.
			assertEquals("服务器升级中！", shadowOf(alert).getMessage().toString());
			assertTrue(alert.isShowing());
		} finally {
			// Runs in finally so a failing assertion does not leave later tests without a server.
			ReplacementServer.start();
		}
	}

	private NewsDetail openNews(MainPage main, String url) {
		// The list page's newslistner JavaScript bridge is called directly, as the page's script
		// would call it, so no JavaScript has to run.
		WebView list = (WebView) page(main, 0).findViewById(R.id.webView);
		((FirstFragment.JavascriptInterface) shadowOf(list).getJavascriptInterface("newslistner")).openNews(url);
		return next(main, NewsDetail.class);
	}

	@Test
	public void newsListOpensDetailAndBackCloses() throws Exception {
		MainPage main = home();
		// Takes the first openNews('...') argument out of the served list HTML, so the test opens
		// a link the page really offers.
		Matcher m = Pattern.compile("openNews\\('([^']+)'\\)").matcher(get(loaded(page(main, 0), R.id.webView)));
		assertTrue(m.find());
		NewsDetail detail = openNews(main, m.group(1));
		String url = loaded(detail.getWindow().getDecorView(), R.id.newsDetailWebView);
		// The link taken from the list resolves under BASE plus API/.
		assertEquals(ReplacementServer.BASE + "API/page/News/NewsDetail.aspx?ID=1", url);
		assertTrue(get(url).contains("春季驾驶培训开班"));
		detail.findViewById(R.id.backBtn).performClick();
		// The back button finishes the detail screen.
		assertTrue(detail.isFinishing());
		String full = ReplacementServer.BASE + "API/page/News/NewsDetail.aspx?ID=2";
		// A link that is already a full URL must reach the detail WebView unchanged.
		assertEquals(full, loaded(openNews(main, full).getWindow().getDecorView(), R.id.newsDetailWebView));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps as on a phone: scaling to the same size gives the same bitmap
	public void shareSendsNewsWithThumbnailToChatAndMoments() throws Exception {
		MainPage main = home();
		// A path, not a full URL; the detail screen completes it against the server.
		NewsDetail detail = openNews(main, "/page/News/NewsDetail.aspx?ID=3");
		WebView web = (WebView) detail.findViewById(R.id.newsDetailWebView);
		NewsDetail.JavascriptInterface js = (NewsDetail.JavascriptInterface) shadowOf(web).getJavascriptInterface("newslistner");
		// Each WebPageShare call in the detail HTML has five quoted arguments; the first two found
		// are shared in turn.
		Matcher m = Pattern.compile("WebPageShare\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)")
				.matcher(get(shadowOf(web).getLastLoadedUrl()));
		for (int scene = 0; scene < 2; scene++) {
			assertTrue(m.find());
			// Cleared first so the wait below sees the request made by this share, not one left
			// over from an earlier share.
			WXAPIFactory.lastReq = null;
			js.WebPageShare(m.group(1), m.group(2), m.group(3), m.group(4), m.group(5));
			// The request appears after the share call returns, so the test waits for it.
			waitFor(() -> WXAPIFactory.lastReq != null);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
			// The page's two share calls give scene 0 and then scene 1.
			assertEquals(scene, req.scene);
			assertEquals(m.group(1), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertEquals("道路运输行业动态", req.message.title);
			assertEquals("行业培训新规发布。", req.message.description);
			assertNotNull(req.message.thumbData);
		}
		// a picture that already has the thumbnail's size
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A black 64x64 PNG is stored Base64-encoded under idphotos key p64, and the share then
		// asks for it at files/idcard/p64.jpg.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
		server.state().getJSONObject("idphotos").put("p64", Base64.getEncoder().encodeToString(png.toByteArray()));
		WXAPIFactory.lastReq = null;
		js.WebPageShare(ReplacementServer.BASE, "t", "s", ReplacementServer.BASE + "files/idcard/p64.jpg", "0");
		waitFor(() -> WXAPIFactory.lastReq != null);
		// Scaling a picture to its own size can return the same bitmap, and thumbData must still
		// be filled in that case.
		assertNotNull(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData);
	}

	/** The launcher showing the update offer, when the server has another version. */
	private MainPage offered() throws Exception {
		// Any server version that differs from the app's makes the launcher offer an update.
		server.state().put("AndroidVer", "2.0");
		MainPage main = launch();
		// Matches on the offer's title because other alerts may show first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return main;
	}

	@Test
	public void newVersionIsOfferedDownloadedAndInstalled() throws Exception {
		MainPage main = offered();
		press(AlertDialog.BUTTON_POSITIVE);
		// Idling shows the ProgressDialog the download opens, so it is the latest dialog on the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install intent is started only once the download ends, so the test waits for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100, progress.getProgress());
		// Before installing, the progress dialog reaches 100 and closes.
		assertFalse(progress.isShowing());
		// The file handed to the installer must hold exactly the bytes the server serves as
		// update.apk.
		assertArrayEquals(bytes(ReplacementServer.BASE + "files/update.apk"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		MainPage main = offered();
		// Stopped after the offer has shown, so it is the download itself that fails.
		server.stop();
		try {
			press(AlertDialog.BUTTON_POSITIVE);
			toast("下载失败，请稍候再试");
			// The failure shows only a toast; no installer intent is started.
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			ReplacementServer.start();
		}
	}

	/** Logs in from the launcher's tile 0 with a saved account; returns the menu. */
	private SelectPage menu(MainPage main) throws Exception {
		// Saves the account and password for type 0 under key 0 of Recorder; commit writes at
		// once, so tile 0 logs in without opening the login page.
		RuntimeEnvironment.getApplication().getSharedPreferences("Recorder", 0).edit().putStringSet("0",
				new HashSet<String>(Arrays.asList("id:320102199001011234", "pd:123456"))).commit();
		page(main, 0).findViewById(R.id.default_xy).performClick();
		return started(main, SelectPage.class);
	}

	private void assertHomeRestarted(Activity from, Activity... tracked) {
		for (Activity a : tracked)
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		// Besides the finishing checks, from must have started a fresh MainPage.
		assertEquals(MainPage.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnMenuGoesHome() throws Exception {
		MainPage main = home();
		SelectPage select = menu(main);
		// Back on the menu finishes the menu and the launcher beneath it, then starts a new
		// launcher.
		select.onBackPressed();
		assertHomeRestarted(select, main, select);
	}

	@Test
	public void backOnLoginPageGoesHomeOnlyWhenNotOpenedFromHome() throws Exception {
		MainPage main = home();
		// Tile 1 has no saved password, so it opens the login page.
		page(main, 0).findViewById(R.id.default_cy).performClick();
		NewLoginPage fromHome = next(main, NewLoginPage.class);
		fromHome.onBackPressed();
		assertTrue(fromHome.isFinishing());
		assertFalse(main.isFinishing());
		// Opened from the launcher, back closes only the login page: the launcher stays and
		// nothing new starts.
		assertNull(shadowOf(fromHome).getNextStartedActivity());
		SelectPage select = menu(main);
		// The user name appearing shows the login reply has been handled before logging out.
		waitFor(() -> select.userNameText.getText().length() > 0);
		select.findViewById(R.id.logOut).performClick();
		// The logout confirmation's positive button opens a login page from the menu.
		press(AlertDialog.BUTTON_POSITIVE);
		NewLoginPage loggedOut = started(select, NewLoginPage.class);
		loggedOut.onBackPressed();
		// This login page was not opened from home, so back finishes it, the menu and the old
		// launcher, and starts MainPage.
		assertHomeRestarted(loggedOut, main, select, loggedOut);
	}
}
