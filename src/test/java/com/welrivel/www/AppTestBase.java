/*
 * Base class for Robolectric tests that drive the real activities against a local server. Before
 * each test it starts and resets the server, marks storage as mounted and installs a media
 * provider. The helpers then walk the screens: launch and login reach the menu, started and next
 * build the activity launched last, and photo answers camera or liveness requests. settle, shows,
 * press and toast wait for asynchronous replies by idling the main looper. After each test the
 * shared Volley queue is cancelled and stopped through reflection.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.livedetect.LiveDetectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Runs the app under Robolectric against the replacement server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		// Reset before every test so that no state carries over from the previous one.
		server.reset();
		// A phone's storage is mounted; the photo, download and exam-paper files live there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// targetSdk 16: starting a capture intent with a file:// output has the platform scan the file
		// through the media provider, which Robolectric lacks.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** The phone's media provider: it answers a scan with the file itself, where the camera then writes. */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// Every call returns a file Uri of its string argument, so the scan of a capture
			// output resolves to that same path.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** No request of this test is left to answer into the next one. */
	@After
	public void stopRequests() throws Exception {
		// mRequestQueue is private to App, so it is read by reflection; it is still null when no
		// request was made.
		Field queue = App.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		RequestQueue q = (RequestQueue) queue.get(App.getInstance());
		if (q != null) {
			// Cancels every request and then stops the dispatcher threads, so no late reply
			// reaches the next test.
			q.cancelAll(request -> true);
			q.stop();
		}
	}

	/** Idles the main looper until the condition holds (Volley replies arrive from its threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of idling plus a 20 ms sleep, about 10 s in all, before the test
		// fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** The launcher activity, started through the manifest's MAIN/LAUNCHER intent. */
	protected MainPage launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.welrivel.www");
		// The manifest decides which activity is the launcher. The first match is cast to
		// MainPage, so the cast fails if the manifest names a different activity.
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		launcher.setClassName("com.welrivel.www", name);
		return (MainPage) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
	}

	/** Logs in from the launcher's tile of that user type with a saved account; returns the menu. */
	protected SelectPage login(int type, String account, String password) throws Exception {
		// Seeds the "Recorder" preferences with a set stored under the type number that holds
		// "id:"+account and "pd:"+password, the form of a saved account.
		RuntimeEnvironment.getApplication().getSharedPreferences("Recorder", 0).edit().putStringSet(
				String.valueOf(type), new HashSet<String>(Arrays.asList("id:" + account, "pd:" + password))).commit();
		final MainPage main = launch();
		final View pager = main.findViewById(R.id.pager);
		// The tiles may not exist right after setup, so the test waits until default_xy appears in
		// the pager.
		waitFor(() -> pager.findViewById(R.id.default_xy) != null);
		// type indexes the tile ids: 0 default_xy, 1 default_cy, 2 default_jxjy, 3 default_zf; any
		// other value throws ArrayIndexOutOfBoundsException.
		pager.findViewById(new int[] { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf }[type])
				.performClick();
		final SelectPage select = started(main, SelectPage.class);
		// The menu counts as ready once the user name text has been filled.
		waitFor(() -> select.userNameText.getText().length() > 0);
		return select;
	}

	/** Builds and shows the activity that the given one started last. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the started list, so each started
		// activity can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Waits for the activity to start another, then builds and shows that one as next(...) does. */
	protected <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
		// peek leaves the intent in place so that next can take it and check it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Hands the closed child's result to the parent that started it. */
	protected static void back(Activity child, Activity parent) {
		// Delivers the child's own starting intent, its result code and its result intent to the
		// parent's onActivityResult, as the platform does after finish.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Takes the photo the screen asked for: the liveness check answers (stand-in), or the test is the
	 * phone's camera app, writing a JPEG where EXTRA_OUTPUT points; waits for the request that follows.
	 * Returns the intent the screen started.
	 */
	protected Intent photo(Activity from) throws Exception {
		// Starts with a request code of 0 or below do not end the wait.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().requestCode > 0);
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// The start is recorded in both lists; consuming it here keeps a later next or started
		// call from picking up the photo request.
		shadowOf(from).getNextStartedActivity(); // the same start, from the plain list
		// An explicit component means the liveness check; an implicit intent must carry the camera
		// capture action.
		if (r.intent.getComponent() != null) {
			assertEquals(LiveDetectActivity.class.getName(), r.intent.getComponent().getClassName());
			// The liveness activity is built and set up, and whatever result it set is handed back
			// to the screen.
			back(Robolectric.buildActivity(LiveDetectActivity.class, r.intent).setup().get(), from);
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
			// Writes a 320x240 JPEG at quality 80 to the EXTRA_OUTPUT path, as a camera app would,
			// and then returns RESULT_OK with no data intent.
			try (FileOutputStream o = new FileOutputStream(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
			}
			shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, null);
		}
		// Waits until the spinner of the request the photo triggers has closed.
		settle();
		return r.intent;
	}

	/** Waits until no request is pending (its spinner is gone). */
	protected void settle() throws Exception {
		waitFor(() -> {
			// Any ProgressDialog still showing, FunctionCallBack.Loading included, keeps the wait
			// going.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			return true;
		});
	}

	/** The last shown dialog with buttons (spinners left aside) while it is showing, else null. */
	protected static AlertDialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		// Scans from the newest and stops at the first dialog with buttons; if that one is closed
		// the result is null, even when an older one is still showing. ProgressDialog is a
		// subclass of AlertDialog, which is why it is excluded.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i) instanceof AlertDialog && !(all.get(i) instanceof ProgressDialog))
				return all.get(i).isShowing() ? (AlertDialog) all.get(i) : null;
		return null;
	}

	/** The message of the dialog on top, "" where there is none. */
	protected static String message() {
		AlertDialog d = dialog();
		// A dialog without a message also yields "", so shows("") cannot tell it apart from no
		// dialog at all.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	/** Waits until the dialog on top shows the message; returns it. */
	protected AlertDialog shows(String message) throws Exception {
		waitFor(() -> message.equals(message()));
		return dialog();
	}

	/** Presses a button of the dialog on top (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		// Advances the main looper by 10 ms so that work posted by the click runs before the test
		// continues.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Waits for the toast. */
	protected void toast(String text) throws Exception {
		// Only the latest toast counts; an earlier toast with the same text no longer matches once
		// another toast has replaced it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first shown view under v of the type (a TextView: showing exactly the text, unless it is null), or null. */
	protected static <T extends View> T find(View v, Class<T> type, String text) {
		// A view that is not visible hides its whole subtree, including children that are visible
		// themselves.
		if (v.getVisibility() != View.VISIBLE) return null;
		// With a non-null text the match is cast to TextView, so type must then be TextView or a
		// subclass of it.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), type, text);
			if (f != null) return f;
		}
		return null;
	}

	/** The first shown view under root that shows exactly the text, or null. */
	protected static TextView find(View root, String text) {
		return find(root, TextView.class, text);
	}

	/** Clicks the shown view under root that shows exactly the text. */
	protected static void click(View root, String text) {
		TextView v = find(root, text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** Every text shown under the view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped, and the list keeps depth-first order, repeating duplicate
		// texts.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
