package com.welrivel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.ReplacementServer;

/** Runs the app under Robolectric against the replacement server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		server.reset();
		// A phone's storage is mounted; the photo, download and exam-paper files live there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the condition holds (Volley replies arrive from its threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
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
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		launcher.setClassName("com.welrivel.www", name);
		return (MainPage) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
				.setup().get();
	}

	/** Logs in from the launcher's tile of that user type with a saved account; returns the menu. */
	protected SelectPage login(int type, String account, String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Recorder", 0).edit().putStringSet(
				String.valueOf(type), new HashSet<String>(Arrays.asList("id:" + account, "pd:" + password))).commit();
		final MainPage main = launch();
		final View pager = main.findViewById(R.id.pager);
		waitFor(() -> pager.findViewById(R.id.default_xy) != null);
		pager.findViewById(new int[] { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf }[type])
				.performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final SelectPage select = next(main, SelectPage.class);
		waitFor(() -> select.userNameText.getText().length() > 0);
		return select;
	}

	/** Builds and shows the activity that the given one started last. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** Every text shown under the view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
