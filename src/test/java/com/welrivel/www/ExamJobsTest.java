/*
 * Runs the app's practice, chapter test, simulated and graduation exams end to end under
 * Robolectric, most tests once per paper format. Each looping test first calls server.reset() and
 * sets the paper's TopicMode. exam then waits for the screen class that matches the format and
 * exam kind, until it shows page "1/N". answer looks up each visible question's text in the
 * server's bank and taps the options whose tag_3 label appears in the stored answer. handIn and
 * the dialog helpers drive the confirmations. Results, photos and timer threads are then checked
 * through server.state() and the JVM's thread list.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import SubControl.UserSimulateTransList;
import SubControl.UserTransList;

/** Practice, chapter tests, simulated and graduation exams, as a user runs them, in both paper formats. */
public class ExamJobsTest extends AppTestBase {

	// ---- helpers ----

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running delayed posts such as the page turn
		// after a correct answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Linear search by ContentID; an unknown id fails the test at once with that id as the
	 * message.
	 */
	JSONObject paper(String id) throws Exception {
		JSONArray a = server.state().getJSONArray("papers");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("ContentID").equals(id)) return a.getJSONObject(i);
		throw new AssertionError(id);
	}

	/** The bank's answer to the question with that text. */
	String rightAnswer(String content) throws Exception {
		// Top-level bank entries and their children are flattened into one list, so sub-questions
		// of grouped questions match too.
		List<JSONObject> qs = new ArrayList<JSONObject>();
		JSONArray bank = server.state().getJSONArray("bank");
		for (int i = 0; i < bank.length(); i++) {
			qs.add(bank.getJSONObject(i));
			JSONArray ch = bank.getJSONObject(i).optJSONArray("children");
			for (int k = 0; ch != null && k < ch.length(); k++) qs.add(ch.getJSONObject(k));
		}
		for (JSONObject q : qs)
			if (q.has("qb_answer") && content.endsWith(q.getString("qb_content"))) return q.getString("qb_answer");
		throw new AssertionError(content);
	}

	/** The page the exam screen shows. */
	static View page(Activity exam) {
		// Returns the first visible child of scanview, or null when none is visible.
		ViewGroup sv = (ViewGroup) exam.findViewById(R.id.scanview);
		for (int i = 0; i < sv.getChildCount(); i++)
			if (sv.getChildAt(i).getVisibility() == View.VISIBLE) return sv.getChildAt(i);
		return null;
	}

	static String pageNo(Activity exam) {
		// The page counter is read from the btnBackHome text, in the form "current/total" such as
		// "1/8".
		return ((TextView) exam.findViewById(R.id.btnBackHome)).getText().toString();
	}

	/** Answers each question of the shown page, rightly or not, as a user taps it. */
	void answer(Activity exam, boolean right) throws Exception {
		View page = page(exam);
		ViewGroup info = (ViewGroup) page.findViewById(R.id.infoLayout);
		List<View> qs = new ArrayList<View>();
		// A page without infoLayout is a single question; with one, each child of infoLayout is a
		// question.
		if (info == null) qs.add(page);
		else for (int i = 0; i < info.getChildCount(); i++) qs.add(info.getChildAt(i));
		for (View q : qs) {
			// A dialog starting with "共" is the hand-in confirmation; its negative button
			// dismisses it so answering can go on.
			if (message().startsWith("共")) press(AlertDialog.BUTTON_NEGATIVE);
			String a = rightAnswer(((TextView) q.findViewById(R.id.content)).getText().toString());
			// A wrong answer replaces the right one: "B" if the right answer starts with A,
			// otherwise "A". For example "AC" becomes "B".
			if (!right) a = a.startsWith("A") ? "B" : "A";
			ViewGroup opts = (ViewGroup) q.findViewById(R.id.answerLayout);
			for (int i = 0; i < opts.getChildCount(); i++) {
				Object l = opts.getChildAt(i).getTag(R.id.tag_3);
				// Every option whose tag_3 label occurs in a is tapped, so "AC" taps both A and C.
				if (l != null && a.contains(l.toString())) opts.getChildAt(i).performClick();
			}
		}
		View ok = page.findViewById(R.id.btn_ok);
		// The OK button is pressed only where the page shows it.
		if (ok.getVisibility() == View.VISIBLE) ok.performClick();
	}

	/** 赵六's contents of plan 1, all studied. */
	StudyCenter_UserEduPlan contents() throws Exception {
		// Account index 2; the first "学习" button opens plan 1's contents.
		SelectPage s = login(2, "jxjy01", "456789");
		s.findViewById(R.id.home_btn_studyLayout).performClick();
		final StudyEduPlan p = next(s, StudyEduPlan.class);
		waitFor(() -> find(p.listview, "学习") != null);
		click(p.listview, "学习");
		final StudyCenter_UserEduPlan c = next(p, StudyCenter_UserEduPlan.class);
		waitFor(() -> c.contentLayout.getChildCount() > 0);
		return c;
	}

	/** The exam screen that the activity started, once its paper is shown. */
	Activity exam(Activity from, boolean zipped, boolean simulated) throws Exception {
		// The four screen classes split by simulated or real exam and zipped or plain paper.
		Class<? extends Activity> cls = simulated ? (zipped ? SimulateExamTopicEx.class : SimulateExamTopic.class)
				: (zipped ? ExamTopicEx.class : ExamTopic.class);
		// Waits until the next started intent names cls, so next consumes the exam screen and not
		// some other activity.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		final Activity e = next(from, cls);
		// Page "1/" appears only once the paper has been loaded and shown.
		waitFor(() -> pageNo(e).startsWith("1/"));
		return e;
	}

	/** Hands the paper in through "交卷" and its confirmation, whose question it returns. */
	static String handIn(Activity exam) {
		click(exam.getWindow().getDecorView(), "交卷");
		String m = message();
		// The hand-in confirmation's text is returned, so callers can check the question counts it
		// reports.
		assertTrue(m, m.startsWith("共"));
		press(AlertDialog.BUTTON_POSITIVE);
		return m;
	}

	/** The countdown's last second, then a real tick past it (the countdown ticks each real second). */
	static void runOut(Activity exam) throws Exception {
		// The private time field is set to 1 by reflection. Then 25 rounds of 100 ms, about 2.5
		// real seconds, each idle the looper so the countdown's posts run.
		Field time = exam.getClass().getDeclaredField("time");
		time.setAccessible(true);
		time.setInt(exam, 1);
		for (int i = 0; i < 25; i++) {
			Thread.sleep(100);
			idle(0);
		}
	}

	/** Live countdown threads. */
	static long timers() {
		// Counts threads whose names start with "Timer-", the default name of java.util.Timer
		// threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/**
	 * Loops run the plain format first, then zipped.
	 */
	static final boolean[] FORMATS = { false, true }; // plain, zipped

	/** Clicks the exam button of a row whose json lacks the ids it sends: its spinner is gone again. */
	static void lacking(View row, String button) {
		// With ids missing, the click must still close the spinner dialog it opened.
		click(row, button);
		assertFalse("spinner left showing", ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- jobs ----

	@Test
	public void practice() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			paper("611").put("TopicMode", zipped);
			StudyCenter_UserEduPlan c = contents();
			click(c.contentLayout, "练习");
			final Activity e = exam(c, zipped, false);
			// Paper 611 shows 8 pages in both formats.
			assertEquals("1/8", pageNo(e));
			answer(e, true);
			assertTrue(texts(page(e)).contains("你回答正确！"));
			// After a right answer the page turns after a delay; after a wrong one it stays on 2/8
			// and shows the correct answer with the explanation.
			idle(400);
			assertEquals("2/8", pageNo(e));
			answer(e, false);
			idle(400);
			assertEquals("2/8", pageNo(e));
			assertTrue(texts(page(e)).contains("你回答错误！正确答案：B\r\n高速公路上禁止倒车、逆行。"));
			e.findViewById(R.id.btnBackHome).performClick();
			// The page counter opens a picker dialog; choosing "5" jumps straight to page 5.
			click(ShadowDialog.getLatestDialog().findViewById(R.id.ts_ll), "5");
			idle(10);
			assertEquals("5/8", pageNo(e));
			click(e.getWindow().getDecorView(), "重新开始");
			// "重新开始" returns to page 1 with the earlier answer feedback cleared.
			waitFor(() -> pageNo(e).equals("1/8") && !texts(page(e)).contains("你回答正确！"));
		}
	}

	@Test
	public void chapterTest() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			paper("711").put("TopicMode", zipped);
			StudyCenter_UserEduPlan c = contents();
			click(c.contentLayout, "测试");
			final Activity e = exam(c, zipped, false);
			final TextView clock = (TextView) e.findViewById(R.id.rightText);
			// The 30-minute clock must show 30:00 or a value within its first minute.
			waitFor(() -> clock.getText().toString().matches("00:(30:00|29:\\d\\d)"));
			answer(e, true);
			handIn(e);
			// One right answer is worth 10 points here, below the pass mark of 60.
			assertEquals("及格分数为60,您的得分为10！\r\n本次考试不合格！", message());
			settle();
			runOut(e); // the time ends while the result is shown: the paper is not handed in again
			settle();
			// Exactly one result is stored, so the timeout while the result is shown saved nothing
			// more.
			assertEquals(1, server.state().getJSONArray("results").length());
			JSONObject r = server.state().getJSONArray("results").getJSONObject(0);
			assertEquals("711/10/false", r.getString("ContentID") + "/" + r.getInt("Point") + "/" + r.getBoolean("Passed"));
			press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(e.isFinishing());
		}
	}

	/** 张三's simulated exams from the tile; plan 2 (exam-only, zipped paper) is listed before plan 1 (plain paper). */
	@Test
	public void simulatedExamFromTile() throws Exception {
		JSONArray plans = server.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("Plans");
		JSONObject first = plans.getJSONObject(0);
		// The first plan is kept in a local before put(0, …) overwrites it, so the two plans swap
		// places.
		plans.put(0, plans.getJSONObject(1)).put(1, first);
		SelectPage s = login(0, "320102199001011234", "123456");
		s.findViewById(R.id.home_btn_simulationLayout).performClick();
		final SimulateUserTrainInfo l = next(s, SimulateUserTrainInfo.class);
		waitFor(() -> l.contentLayout.getChildCount() == 2);
		assertEquals("[计划：, 从业资格考前培训, 模拟考试]", texts(l.contentLayout.getChildAt(0)).toString());
		assertTrue(texts(l.contentLayout.getChildAt(1)).containsAll(Arrays.asList("已完成学时：", "达标学时：", "状态：")));
		// A row built with only a Name has none of the ids the button sends.
		lacking(new UserSimulateTransList(l, new JSONObject().put("Name", "从业资格考前培训"), new String[][] { { "计划", "Name", "" } },
				24, l.wPTU.scaleMin, l.wPTU.scaleValue, l.ScreenWidth).getContentLayout(), "模拟考试");
		for (int row : new int[] { 0, 1 }) {
			click(l.contentLayout.getChildAt(row), "模拟考试");
			// Row 0 is the zipped paper and row 1 the plain one, as ordered by the swap above.
			final Activity e = exam(l, row == 0, true);
			final TextView clock = (TextView) e.findViewById(R.id.rightText);
			waitFor(() -> clock.getText().toString().startsWith("00:4"));
			answer(e, true);
			handIn(e);
			assertEquals("及格分数为60,您的得分为" + (row == 0 ? 10 : 20) + "！\r\n本次考试不合格！", message());
			press(AlertDialog.BUTTON_POSITIVE);
			assertTrue(e.isFinishing());
		}
		// Simulated exams store no results.
		assertEquals(0, server.state().getJSONArray("results").length());
	}

	@Test
	public void simulatedExamFromPlanCard() throws Exception {
		SelectPage s = login(0, "320102199001011234", "123456");
		s.findViewById(R.id.home_btn_studyLayout).performClick();
		final StudyEduPlan p = next(s, StudyEduPlan.class);
		waitFor(() -> find(p.listview, "模拟考试") != null);
		// The adapter item is a map whose "json" entry is the row's object. Removing mnContentID
		// makes the button lack its id, and the id is put back before the real click.
		JSONObject row = (JSONObject) ((Map<?, ?>) p.listview.getAdapter().getItem(1)).get("json");
		Object id = row.remove("mnContentID");
		lacking(p.listview, "模拟考试");
		row.put("mnContentID", id);
		click(p.listview, "模拟考试");
		Activity e = exam(p, true, true);
		answer(e, false);
		handIn(e);
		assertEquals("及格分数为60,您的得分为0！\r\n本次考试不合格！", message());
	}

	/**
	 * The graduation exam from the tile: the exam code where the server asks for it (a wrong one
	 * first), the photos before, during and at hand-in, "合格", saved, and the list's new status.
	 */
	UserTrainInfo graduation(int type, String account, String password, String paper, boolean zipped, boolean code) throws Exception {
		paper(paper).put("TopicMode", zipped);
		SelectPage s = login(type, account, password);
		s.findViewById(R.id.home_btn_graduationLayout).performClick();
		final UserTrainInfo u = next(s, UserTrainInfo.class);
		waitFor(() -> find(u.contentLayout, "结业考试") != null);
		assertTrue(texts(u.contentLayout).contains("可以考试"));
		click(u.contentLayout, "结业考试");
		settle();
		// With code set, "1234" is entered first and refused, then the exam is reopened and "8866"
		// is entered; without it the loop does nothing.
		for (String c : code ? new String[] { "1234", "8866" } : new String[0]) {
			assertEquals("请输入考试码", shadowOf(dialog()).getTitle().toString());
			find(dialog().getWindow().getDecorView(), EditText.class, null).setText(c);
			press(AlertDialog.BUTTON_POSITIVE);
			settle();
			if (c.equals("1234")) {
				assertEquals("考试码错误", message());
				press(AlertDialog.BUTTON_POSITIVE);
				click(u.contentLayout, "结业考试");
				settle();
			}
		}
		assertEquals("结业考试前验证身份\n取消将不会开始结业考试", message());
		press(AlertDialog.BUTTON_POSITIVE);
		photo(u);
		final Activity e = exam(u, zipped, false);
		// Answers page by page until the hand-in confirmation appears. Mid-exam photo requests are
		// handled in between, and the loop stops after 30 rounds.
		for (int i = 0; i < 30 && !message().startsWith("共"); i++) {
			if (message().equals("结业考试中验证身份")) {
				press(AlertDialog.BUTTON_POSITIVE);
				photo(e);
			} else {
				answer(e, true);
				idle(400);
				settle();
			}
		}
		press(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals("结业考试交卷前验证身份", message());
		press(AlertDialog.BUTTON_POSITIVE);
		photo(e);
		assertEquals("及格分数为60,您的得分为100！\r\n本次考试合格！", message());
		JSONArray photos = server.state().getJSONArray("photos");
		String slots = "";
		for (int i = 0; i < photos.length(); i++)
			slots += photos.getJSONObject(i).getString("CallBack") + photos.getJSONObject(i).getString("Slot") + " ";
		// One photo per slot in begin, centre, end order, each recorded with its CallBack value.
		assertEquals("10105begin 10106centre 10107end ", slots);
		JSONObject r = server.state().getJSONArray("results").getJSONObject(0);
		assertEquals(paper + "/100/true", r.getString("ContentID") + "/" + r.getInt("Point") + "/" + r.getBoolean("Passed"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Back on the list, the plan's status changes and the "显示结业证" button appears.
		back(e, u);
		waitFor(() -> find(u.contentLayout, "显示结业证") != null);
		assertTrue(texts(u.contentLayout).contains("已结业"));
		return u;
	}

	/** 赵六's plan 1, photos through live detection; "显示结业证" then opens the exam screen again, as its code does. */
	@Test
	public void graduationExamWithLiveDetection() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			UserTrainInfo u = graduation(2, "jxjy01", "456789", "801", zipped, false);
			click(u.contentLayout, "显示结业证");
			Activity e = exam(u, zipped, false);
			// The screen reopened from "显示结业证" carries examMode 8 and still offers "交卷".
			assertEquals(8, e.getIntent().getIntExtra("examMode", 0));
			assertNotNull(find(e.getWindow().getDecorView(), "交卷"));
			lacking(new UserTransList(u, new JSONObject().put("Name", "x").put("status", "已结业").put("statusType", 2),
					new String[][] { { "状态", "status", "statusType" } }, 24, u.wPTU.scaleMin, u.wPTU.scaleValue, u.ScreenWidth)
					.getContentLayout(), "显示结业证");
		}
	}

	/** 王五's exam-only plan 2, behind an exam code, photos with the camera. */
	@Test
	public void graduationExamWithCodeAndCamera() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			// Server settings for the camera path: ExamShootCheck off and Shoot set for all three
			// slots of paper 802.
			server.state().getJSONObject("camera").put("ExamShootCheck", false);
			paper("802").put("Shoot", new JSONArray("[true,true,true]"));
			graduation(1, "320102198803033456", "345678", "802", zipped, true);
		}
	}

	// ---- rules ----

	/** True/false, single and multiple choice scored on the device, saved; a score equal to the pass mark passes. */
	@Test
	public void scoringAndPassMark() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			// Both formats score 30. A pass mark of 30 passes the plain paper, and 31 fails the
			// zipped one.
			paper("711").put("TopicMode", zipped).put("PassPoint", zipped ? 31 : 30);
			StudyCenter_UserEduPlan c = contents();
			click(c.contentLayout, "测试");
			Activity e = exam(c, zipped, false);
			// pages 1-3 true/false, 4-6 single, 7-8 multiple choice: right, wrong or skipped
			for (char a : "RW-RW-RW".toCharArray()) {
				if (a == '-') page(e).findViewById(R.id.btn_next).performClick();
				else answer(e, a == 'R');
				idle(400);
			}
			// Six pages were answered or answered wrongly, and the two skipped pages count as not
			// done.
			assertEquals("共" + (zipped ? 9 : 10) + "题，已做6题，\r\n您确定要提交试卷？", handIn(e));
			assertEquals("及格分数为" + (zipped ? "31,您的得分为30！\r\n本次考试不合格！" : "30,您的得分为30！\r\n本次考试合格！"), message());
			settle();
			JSONObject r = server.state().getJSONArray("results").getJSONObject(0);
			// The stored result is 30/true for the plain paper and 30/false for the zipped one.
			assertEquals("30/" + !zipped, r.getInt("Point") + "/" + r.getBoolean("Passed"));
		}
	}

	/** "交卷" before the paper's MinCommitHour is refused with the minimum shown. */
	@Test
	public void minimumHandInTime() throws Exception {
		for (boolean zipped : FORMATS) {
			server.reset();
			// A MinCommitHour of 10 is reported as a minimum of 10 minutes.
			paper("711").put("TopicMode", zipped).put("MinCommitHour", 10);
			StudyCenter_UserEduPlan c = contents();
			// Timer threads are counted before the exam opens, so the later wait can prove its
			// countdown thread ended.
			long timers = timers();
			click(c.contentLayout, "测试");
			Activity e = exam(c, zipped, false);
			click(e.getWindow().getDecorView(), "交卷");
			assertEquals("未到交卷时间，最低考试时间为10分钟", message());
			press(AlertDialog.BUTTON_POSITIVE);
			// The back key asks for confirmation, and the positive button then finishes the exam.
			e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			press(AlertDialog.BUTTON_POSITIVE); // leaves the exam: its countdown thread ends
			assertTrue(e.isFinishing());
			waitFor(() -> timers() <= timers);
		}
	}

	/** The zip opens with MD5(LoginID + the serverTime characters at the reply's ContentID digits), whatever the digits. */
	@Test
	public void zippedPaperPassword() throws Exception {
		String id = "9876543210";
		// The copy of paper 611 is made through a toString round trip, so 611 itself keeps its
		// settings under the new ten-digit id.
		server.state().getJSONArray("papers").put(new JSONObject(paper("611").toString()).put("ContentID", id).put("TopicMode", true));
		// The first child of the first plan now points its practice at the copied paper.
		server.state().getJSONArray("plans").getJSONObject(0).getJSONArray("children").getJSONObject(0).put("ZjTestContentID", id);
		StudyCenter_UserEduPlan c = contents();
		click(c.contentLayout, "练习");
		Activity e = exam(c, true, false);
		assertEquals("1/8", pageNo(e));
		// A first page that shows its question type proves the zip was opened with the derived
		// password.
		assertEquals("题型:判断题", ((TextView) page(e).findViewById(R.id.contenttype)).getText().toString());
	}
}
