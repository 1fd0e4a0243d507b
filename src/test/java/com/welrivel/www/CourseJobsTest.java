/*
 * Drives the app's course screens under Robolectric against a replacement server. Each test logs
 * in, taps a tile on the SelectPage, waits until the started activity's list, card layout or web
 * view has filled, then checks the texts, colors, images, progress values and URLs it shows. The
 * helpers open, plans, leave and activate wrap two sequences from AppTestBase: click-then-next
 * going forward, and finish-then-back going back. This lets a test walk through activities and
 * return in the order a user would. After activation, server.state() is read to check what the
 * server kept.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Jobs 8-11, 21, 22, 24, 25: course activation, study plans and contents, records, web pages. */
@Config(qualifiers = "h1600dp") // a tall screen, so that every card of a list is laid out
public class CourseJobsTest extends AppTestBase {
	/**
	 * Login id shared by every test, always used with account index 0 and password "123456".
	 */
	private static final String ZHANG = "320102199001011234";

	/**
	 * next hands back the started activity only if the tile started one of class cls, so tile and
	 * class must match.
	 */
	private <T extends Activity> T open(SelectPage select, int tile, Class<T> cls) {
		select.findViewById(tile).performClick();
		return next(select, cls);
	}

	/**
	 * The list fills only after the server replies, so callers can read cards only after this
	 * wait.
	 */
	private StudyEduPlan plans(SelectPage select) throws Exception {
		final StudyEduPlan plans = open(select, R.id.home_btn_studyLayout, StudyEduPlan.class);
		waitFor(() -> plans.listview.getChildCount() > 0);
		return plans;
	}

	/** Leaves the child by its header's back button and hands its result to the parent. */
	private void leave(Activity child, Activity parent) {
		// The isFinishing check proves the header button closed the child before back delivers its
		// result to the parent.
		child.findViewById(R.id.iconBackHome).performClick();
		assertTrue(child.isFinishing());
		back(child, parent);
	}

	/**
	 * Both fields are set before the click, so a test can leave either empty to reach the matching
	 * refusal toast.
	 */
	private void activate(EduActive act, String no, String password) {
		((EditText) act.findViewById(R.id.active_CodeNo)).setText(no);
		((EditText) act.findViewById(R.id.active_Code)).setText(password);
		click(act.contentLayout, "激活");
		// Tests read the latest toast right after this call, so the looper must first run past the
		// animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button's animation
	}

	@Test
	public void activateCourse() throws Exception {
		SelectPage select = login(0, ZHANG, "123456");
		final EduActive act = open(select, R.id.home_btn_activationLayout, EduActive.class);
		// The form is built from the server's reply, so its texts are checked only once children
		// exist.
		waitFor(() -> act.contentLayout.getChildCount() > 0);
		assertEquals(Arrays.asList("安全教育管理培训", "激活"), texts(act.contentLayout));
		final ImageView img = (ImageView) act.findViewById(R.id.active_eduPlanImg);
		waitFor(() -> img.getDrawable() != null);
		activate(act, "KC0001", "800001");
		// Successful activation finishes the screen, and reopening the plan list then shows the
		// activated course.
		waitFor(() -> act.isFinishing());
		assertEquals("课程激活成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(plans(select).listview).contains("安全教育管理培训"));
	}

	@Test
	public void activationRefusesEmptyFieldsAndWrongCards() throws Exception {
		SelectPage select = login(0, ZHANG, "123456");
		final EduActive act = open(select, R.id.home_btn_activationLayout, EduActive.class);
		waitFor(() -> act.contentLayout.getChildCount() > 0);
		activate(act, "", "800001");
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		activate(act, "KC0001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		activate(act, "KC0001", "800002");
		// A wrong card password leaves the screen open, and account 0 still has exactly its three
		// plans, so nothing was added.
		toast("卡密码错误");
		assertFalse(act.isFinishing());
		assertEquals(3, server.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("Plans").length());
	}

	@Test
	public void studyPlansShowCardsAndReload() throws Exception {
		SelectPage select = login(0, ZHANG, "123456");
		final StudyEduPlan plans = open(select, R.id.home_btn_downloadLayout, StudyEduPlan.class);
		// The downloads tile opens the same StudyEduPlan list, which should show three cards.
		waitFor(() -> plans.listview.getChildCount() == 3);
		assertEquals(Arrays.asList("机动车驾驶人理论培训", "课程学时:4分钟30秒", "完成学时:2分钟", "提示：学时达标后方可参加结业考试",
				"学习", "课件下载"), texts(plans.listview.getChildAt(0)));
		assertEquals(Arrays.asList("从业资格考前培训", "学习", "模拟考试"), texts(plans.listview.getChildAt(1)));
		assertEquals("学习", texts(plans.listview.getChildAt(2)).get(4));
		// Each card loads its plan image separately, so all three are waited for.
		for (int i = 0; i < 3; i++) {
			final ImageView img = (ImageView) plans.listview.getChildAt(i).findViewById(R.id.study_eduPlanImg);
			waitFor(() -> img.getDrawable() != null);
		}
		ListAdapter first = plans.listview.getAdapter();
		plans.findViewById(R.id.rightButton).performClick();
		// The right header button reloads, which shows as a new adapter object with three cards
		// again.
		waitFor(() -> plans.listview.getAdapter() != first && plans.listview.getChildCount() == 3);
	}

	@Test
	public void planContentsAndChapters() throws Exception {
		StudyEduPlan plans = plans(login(0, ZHANG, "123456"));
		click(plans.listview.getChildAt(0), "学习");
		final StudyCenter_UserEduPlan plan = next(plans, StudyCenter_UserEduPlan.class);
		// Two chapter rows: the first is in progress and shown in red, the second opened chapter
		// has a finished row in blue.
		waitFor(() -> plan.contentLayout.getChildCount() == 2);
		assertEquals(Arrays.asList("课程：", "第一章 道路交通安全法律法规", "达标学时：", "3分钟30秒", "已完成学时：", "2分钟",
				"状态：", "学习中", "开始学习"), texts(plan.contentLayout.getChildAt(0)));
		assertEquals(Color.RED, find(plan.contentLayout, "学习中").getCurrentTextColor());
		click(plan.contentLayout.getChildAt(0), "开始学习");
		final StudyCenter_UserEduPlan chapter = next(plan, StudyCenter_UserEduPlan.class);
		waitFor(() -> chapter.contentLayout.getChildCount() == 2);
		// subList(6, 11) skips the three label/value pairs before the status and action buttons.
		assertEquals(Arrays.asList("状态：", "已学完", "复习", "练习", "测试"), texts(chapter.contentLayout.getChildAt(0)).subList(6, 11));
		assertEquals(Color.BLUE, find(chapter.contentLayout, "已学完").getCurrentTextColor());
		assertEquals("看视频", texts(chapter.contentLayout.getChildAt(1)).get(8));
		// Back out through both content levels to the plan list, so the second card's contents can
		// be opened.
		leave(chapter, plan);
		leave(plan, plans);
		click(plans.listview.getChildAt(1), "学习");
		final StudyCenter_UserEduPlan exams = next(plans, StudyCenter_UserEduPlan.class);
		waitFor(() -> exams.contentLayout.getChildCount() == 1);
		assertEquals(Arrays.asList("课程：", "从业资格考试大纲", "开始学习"), texts(exams.contentLayout));
	}

	@Test
	public void comingBackUnchangedKeepsThePlanImages() throws Exception {
		StudyEduPlan plans = plans(login(0, ZHANG, "123456"));
		final ImageView img = (ImageView) plans.listview.getChildAt(0).findViewById(R.id.study_eduPlanImg);
		waitFor(() -> img.getDrawable() != null);
		ListAdapter shown = plans.listview.getAdapter();
		click(plans.listview.getChildAt(0), "学习");
		StudyCenter_UserEduPlan plan = next(plans, StudyCenter_UserEduPlan.class);
		leave(plan, plans);
		// Runs any pending result handling on the main looper before the adapter identity is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, plans.listview.getAdapter());
		assertFalse(((BitmapDrawable) img.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void chinaCPCourseOpensItsPageAndReloadsPlans() throws Exception {
		final StudyEduPlan plans = plans(login(0, ZHANG, "123456"));
		click(plans.listview.getChildAt(2), "学习");
		ChinaCPStudy cp = next(plans, ChinaCPStudy.class);
		// The third card opens a web view whose URL carries that plan's EduPlanID and the
		// account's LoginID.
		assertEquals(ReplacementServer.BASE + "page/chinacp.html?EduPlanID=3&LoginID=10001",
				shadowOf(find(cp.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
		final ListAdapter shown = plans.listview.getAdapter();
		leave(cp, plans);
		// Leaving the web page, unlike leaving unchanged contents, reloads the plan list with a
		// fresh adapter.
		waitFor(() -> plans.listview.getAdapter() != shown && plans.listview.getChildCount() == 3);
	}

	@Test
	public void studyRecordsAndDetails() throws Exception {
		final StudyInfo info = open(login(0, ZHANG, "123456"), R.id.home_btn_recodeLayout, StudyInfo.class);
		waitFor(() -> info.contentLayout.getChildCount() == 3);
		View card = info.contentLayout.getChildAt(0);
		assertEquals(Arrays.asList("名称：", "机动车驾驶人理论培训", "时间：", "2024-03-01 08:00~2024-03-02 09:02", "完成进度：",
				"查看详细"), texts(card));
		// The record card's progress bar reads 44 for the first record, and 100 for the detail
		// below.
		assertEquals(44, find(card, ProgressBar.class, null).getProgress());
		click(card, "查看详细");
		final StudyInfo detail = next(info, StudyInfo.class);
		waitFor(() -> detail.contentLayout.getChildCount() == 3);
		assertEquals(Arrays.asList("名称：", "1.1 机动车登记", "时间：", "2024-03-02 09:00~2024-03-02 09:02", "完成进度："),
				texts(detail.contentLayout.getChildAt(0)));
		assertEquals(100, find(detail.contentLayout.getChildAt(0), ProgressBar.class, null).getProgress());
	}

	@Test
	public void profileHelpAndNoticePagesLoadForTheAccount() throws Exception {
		SelectPage select = login(0, ZHANG, "123456");
		// Parallel arrays: entry i of tiles, screens and pages belong together.
		int[] tiles = { R.id.home_btn_userLayout, R.id.home_btn_questionLayout, R.id.home_btnLayout };
		Class<?>[] screens = { PersonInfo.class, Instructions.class, ExamInfo.class };
		String[] pages = { "profile", "help", "notice" };
		for (int i = 0; i < 3; i++) {
			Activity a = open(select, tiles[i], screens[i].asSubclass(Activity.class));
			final WebView web = (WebView) a.findViewById(R.id.webView);
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			// Only the prefix is compared, because the r= value after it differs between loads.
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ReplacementServer.BASE + "page/" + pages[i] + ".html?LoginID=10001&r="));
			View refresh = a.findViewById(R.id.rightButton);
			// Screens without a visible refresh button are skipped; where it shows, one click must
			// trigger exactly one reload.
			if (refresh.getVisibility() == View.VISIBLE) {
				refresh.performClick();
				assertEquals(1, shadowOf(web).getReloadInvocations());
			}
		}
	}
}
