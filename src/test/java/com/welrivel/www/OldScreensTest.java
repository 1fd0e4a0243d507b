/*
 * Starts the older screens by explicit intents: LoginPage fills GetDataByVolley.Urls,
 * FunctionSelect's TitleBar icons open their screens, and the feedback row of CenterOfFunction
 * uploads crash logs. open builds and sets up each activity from the intent's class name, idles
 * the looper and asserts that the window has been laid out.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import PublicFunction.GetDataByVolley;
import SubControl.TitleBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ReplacementServer;

/** The old-version screens, started by explicit intents: they lay out, and do what their code does. */
public class OldScreensTest extends AppTestBase {

	private Activity open(Intent i) throws Exception {
		// Class.forName with asSubclass lets one helper open any activity an intent names, and it
		// fails at once if the name is not an Activity.
		Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getLocalClassName(), a.getWindow().getDecorView().isLaidOut());
		return a;
	}

	private Intent intent(Class<?> cls) {
		return new Intent().setClassName("com.welrivel.www", cls.getName());
	}

	@Test
	public void oldScreensLayOutAndFunctionSelectIconsOpenTheirScreens() throws Exception {
		// Emptied so the wait below sees LoginPage fill the table again.
		GetDataByVolley.Urls = new String[0][];
		Activity login = open(intent(LoginPage.class));
		waitFor(() -> GetDataByVolley.Urls.length == 4);
		// The action URL in row 1 is built on BASE.
		assertEquals(ReplacementServer.BASE + "API/1/APPResult.ashx?action=", GetDataByVolley.Urls[1][1]);
		assertEquals(Arrays.asList("账号:", "密码:", "登录", "更新"), texts(login.getWindow().getDecorView()));
		((DownloadAddressSelect) open(intent(DownloadAddressSelect.class).putExtra("isExam", "0")))
				.onActivityResult(0, Activity.RESULT_CANCELED, null); // a child closed without a result

		Activity fs = open(intent(FunctionSelect.class));
		List<String> opened = new ArrayList<String>();
		// Only the TitleBar icons among the window's touchable views are clicked, and each intent
		// they start is opened in turn.
		for (View v : fs.getWindow().getDecorView().getTouchables()) {
			if (!(v instanceof TitleBar)) continue;
			v.performClick();
			Activity a = open(shadowOf(fs).getNextStartedActivity());
			// The same CenterOfFunction class shows different rows for each icon, so its row texts
			// are recorded too.
			opened.add(a.getLocalClassName() + (a instanceof CenterOfFunction
					? texts(a.findViewById(R.id.contentLayout)) : ""));
		}
		assertEquals(Arrays.asList("EduActive", "StudyEduPlan", "StudyInfo",
				"CenterOfFunction[个人信息, 修改密码, 信息反馈]", "CenterOfFunction[结业考试, 模拟考试, 考试通知]",
				"Instructions"), opened);
	}

	@Test
	public void feedbackSendsCrashLogsAndShowsThanks() throws Exception {
		File dir = new File("/sdcard/crash/"), log = new File(dir, "a.LOG"), other = new File(dir, "b.txt");
		// Records which directories the test creates, so finally removes only those.
		boolean madeParent = !dir.getParentFile().exists(), made = !dir.exists();
		dir.getParentFile().mkdirs();
		try {
			open(intent(LoginPage.class)); // the old launcher: it points the requests at R.string.url
			Activity c = open(intent(CenterOfFunction.class).putExtra("PageName", "个人中心").putExtra("Function", 4));
			ViewGroup rows = (ViewGroup) c.findViewById(R.id.contentLayout);
			assertTrue(dir.createNewFile()); // the crash path cannot be listed: nothing to send
			rows.getChildAt(2).performClick();
			shows("感谢您反馈信息！");
			press(AlertDialog.BUTTON_POSITIVE);
			// Replaced by a real directory holding one .LOG file and one other file.
			dir.delete();
			dir.mkdirs();
			Files.write(log.toPath(), "崩溃 1".getBytes(StandardCharsets.UTF_8));
			other.createNewFile();
			rows.getChildAt(2).performClick();
			shows("感谢您反馈信息！");
			// Only the .LOG file is sent, with CRLF added to its line, and it is deleted
			// afterwards; other files stay.
			assertEquals("崩溃 1\r\n", server.state().getJSONArray("logs").getString(0));
			assertFalse(log.exists());
			assertTrue(other.exists());
		} finally {
			log.delete();
			other.delete();
			if (made) dir.delete();
			if (madeParent) dir.getParentFile().delete();
		}
	}
}
