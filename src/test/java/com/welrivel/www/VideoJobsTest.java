/*
 * Covers course videos reached from StudyEduPlan: downloads in VideoDownload, study in PlayVideo
 * from a chapter of StudyCenter_UserEduPlan, review, and identity photos. plans() runs before each
 * test, logs in the first account and opens StudyEduPlan, and the helpers downloads and chapter
 * click on from there by visible text. Study progress is read back from the account's Progress
 * object in server.state(), keyed by content ID, and camera() sets when photos are asked for. Some
 * tests hold the server's monitor with synchronized to stall its replies while the screen is
 * changed, and they move the looper's clock with idleFor to play videos without waiting in real
 * time.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import PublicFunction.FunctionCallBack;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.livedetect.LiveDetectActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12-14: download a course video, study it (study time reported), review it, identity photos. */
public class VideoJobsTest extends AppTestBase {
	/**
	 * Video titles as the download rows and the chapter show them.
	 */
	private static final String V111 = "1.1 机动车登记", V112 = "1.2 驾驶证申领", V121 = "2.1 安全车速";
	/**
	 * Set by plans() before each test.
	 */
	private StudyEduPlan plans;

	@Before
	public void plans() throws Exception {
		SelectPage select = login(0, "320102199001011234", "123456");
		select.findViewById(R.id.home_btn_studyLayout).performClick();
		plans = next(select, StudyEduPlan.class);
		// The download entry appearing means the plan screen has its data.
		waitFor(() -> find(plans, "课件下载") != null);
	}

	private static TextView find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private void click(View v) {
		v.performClick();
		// Idles after the click so the handlers it posts run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the button of the dialog on top that shows the text. */
	private void press(String text) {
		click(find(dialog().getWindow().getDecorView(), text));
	}

	private VideoDownload downloads() throws Exception {
		click(find(plans, "课件下载"));
		VideoDownload dl = next(plans, VideoDownload.class);
		// Waits until the V121 row is listed.
		waitFor(() -> find(dl, V121) != null);
		return dl;
	}

	/** The download row of the video. */
	private static View row(VideoDownload dl, String name) {
		// The title's parent is the row that holds its buttons and progress bar.
		return (View) find(dl, name).getParent();
	}

	/** Downloads the video at the default quality and leaves the download screen. */
	private void download(String name) throws Exception {
		VideoDownload dl = downloads();
		View row = row(dl, name);
		click(row.findViewById(R.id.download));
		// Confirms the default quality.
		press("确定");
		// The play button showing marks a finished download.
		waitFor(() -> row.findViewById(R.id.playvideo).getVisibility() == View.VISIBLE);
		dl.finish();
	}

	/** The contents of chapter 1 (videos 111 and 112). */
	private StudyCenter_UserEduPlan chapter() throws Exception {
		// Two levels: the plan's study entry lists chapters, and its start button opens chapter
		// 1's videos in a second StudyCenter_UserEduPlan.
		click(find(plans, "学习"));
		StudyCenter_UserEduPlan plan = next(plans, StudyCenter_UserEduPlan.class);
		waitFor(() -> find(plan, "开始学习") != null);
		click(find(plan, "开始学习"));
		StudyCenter_UserEduPlan chapter = next(plan, StudyCenter_UserEduPlan.class);
		waitFor(() -> find(chapter, V112) != null);
		return chapter;
	}

	private PlayVideo open(Activity from) throws Exception {
		PlayVideo pv = started(from, PlayVideo.class);
		// A duration above zero means the player has prepared the file.
		waitFor(() -> player(pv).getDuration() > 0);
		return pv;
	}

	private static IjkVideoView player(PlayVideo pv) {
		return (IjkVideoView) pv.findViewById(R.id.videoview);
	}

	/** Plays on to the end; returns once the screen has closed. */
	private void playToEnd(PlayVideo pv) throws Exception {
		// 200 s of looper time runs past these videos' lengths, 90 s and 120 s by the assertions
		// below, so the end handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		waitFor(pv::isFinishing);
	}

	private JSONObject progress(String contentID) throws Exception {
		// optJSONObject gives null while the content has no progress entry.
		return server.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("Progress").optJSONObject(contentID);
	}

	/** PhotoIndex of every study photo the server has stored. */
	private String photos() throws Exception {
		// Concatenated in server order, so "123" means the before, during and after photos were
		// each stored once.
		String s = "";
		for (int i = 0; i < server.state().getJSONArray("photos").length(); i++)
			s += server.state().getJSONArray("photos").getJSONObject(i).getString("PhotoIndex");
		return s;
	}

	private void camera(boolean before, boolean during, boolean after, boolean live) throws Exception {
		// The Study flags are indexed before, during and after; ExamShootCheck takes the live
		// flag.
		server.state().getJSONObject("camera").put("ExamShootCheck", live).getJSONArray("Study")
				.put(0, before).put(1, during).put(2, after);
	}

	@Test
	public void downloadPauseContinueDeleteKeptAcrossScreens() throws Exception {
		VideoDownload dl = downloads();
		// Row texts: chapter, title, length, size, the download button and delete.
		assertEquals(java.util.Arrays.asList("第一章 道路交通安全法律法规", V112, "00:01:30", "0.03MB", "开始", "删除"),
				texts(row(dl, V112)));
		View row = row(dl, V112);
		TextView start = (TextView) row.findViewById(R.id.download);
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
		click(start);
		press("取消");
		// Cancelling the quality dialog leaves the row in its start state.
		assertEquals("开始", start.getText().toString());
		click(start);
		AlertDialog quality = dialog();
		assertNotNull("a cancelled choice asks again", quality);
		assertEquals("高清", quality.getListView().getAdapter().getItem(1));
		// Picks the quality at index 1.
		quality.getListView().performItemClick(null, 1, 1);
		// The server holds the size of the chosen quality until the screen stops idling, then the transfer while the user pauses.
		synchronized (server) {
			press("确定");
		}
		// The button reads pause while the transfer runs.
		assertEquals("暂停", start.getText().toString());
		// Waits up to 500 rounds of 10 ms, five seconds, for the app to post work to the main
		// looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		// Idling and clicking pause inside the lock keeps the transfer from moving between the two
		// steps.
		synchronized (server) {
			shadowOf(Looper.getMainLooper()).idle();
			click(start);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("继续", start.getText().toString());
		assertEquals(0, bar.getProgress());
		// Paused with nothing shown in the bar; the size shown is the chosen quality's, 24000
		// bytes being about 0.0229 MB, shown as 0.02MB.
		assertEquals("0.02MB", ((TextView) row.findViewById(R.id.tv_filesize)).getText().toString());
		dl.finish();
		dl = downloads();
		View again = row(dl, V112);
		// A new download screen still shows the row paused.
		assertEquals("继续", ((TextView) again.findViewById(R.id.download)).getText().toString());
		click(again.findViewById(R.id.download));
		waitFor(() -> again.findViewById(R.id.playvideo).getVisibility() == View.VISIBLE);
		assertEquals(100, ((ProgressBar) again.findViewById(R.id.progressBar)).getProgress());
		// The item chosen at index 1 is saved with the suffix _2.
		File file = new File(PolyvSDKClient.getInstance().getDownloadDir(), "v112_2.mp4");
		assertEquals(24000, file.length());
		dl.finish();
		// A second video, downloaded at the default quality, for playing in turn.
		download(V121);
		dl = downloads();
		View kept = row(dl, V112);
		// Played from its row for 20 s, then another video: that one opens at its own position.
		click(kept.findViewById(R.id.playvideo));
		PlayVideo first = open(dl);
		// 20 s of looper time, then a real pause and an idle so work posted from other threads
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		first.finish();
		back(first, dl);
		click(row(dl, V121).findViewById(R.id.playvideo));
		int at = player(open(dl)).getCurrentPosition();
		// Under 2000 ms: V121 did not take over V112's 20 s position.
		assertTrue("opens at its start: " + at, at < 2000);
		// A finished download hides its download button.
		assertEquals(View.GONE, kept.findViewById(R.id.download).getVisibility());
		click(kept.findViewById(R.id.delete));
		assertEquals("是否确定删除该视频？", message());
		press("删除");
		// Deleting removes the file and puts the row back to its not-downloaded state.
		assertFalse(file.exists());
		assertEquals(0, ((ProgressBar) kept.findViewById(R.id.progressBar)).getProgress());
		assertEquals("开始", ((TextView) kept.findViewById(R.id.download)).getText().toString());
		assertEquals(View.GONE, kept.findViewById(R.id.playvideo).getVisibility());
		dl.finish();
		dl = downloads();
		View fresh = row(dl, V112);
		assertNotNull(find(fresh, "开始"));
		// Deleted while its transfer waits on the server: the transfer stops, the row stays deleted.
		click(fresh.findViewById(R.id.download));
		synchronized (server) {
			press("确定");
		}
		// Waits up to five seconds, as above, for work on the main looper.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		synchronized (server) {
			shadowOf(Looper.getMainLooper()).idle();
			click(fresh.findViewById(R.id.delete));
			press("删除");
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The deleted row does not come back as downloaded once the stopped transfer ends.
		assertEquals(View.GONE, fresh.findViewById(R.id.playvideo).getVisibility());
		dl.finish();
		// A fresh screen still lists the video as not downloaded.
		assertNotNull(find(row(downloads(), V112), "开始"));
	}

	@Test
	public void studyResumesAtServerTimeAndEndsWithFinalReport() throws Exception {
		// Server progress of 60 s at position 60 for content 112, so study resumes there.
		server.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("Progress")
				.put("112", new JSONObject().put("sec", 60).put("pos", 60).put("first", "").put("last", ""));
		StudyCenter_UserEduPlan chapter = chapter();
		click(find(chapter, "看视频"));
		// Studying a video that is not downloaded sends the user to download it first.
		shows("学习前请先下载课件！");
		press("确定");
		VideoDownload dl = next(chapter, VideoDownload.class);
		waitFor(() -> find(dl, V112) != null);
		View row = row(dl, V112);
		click(row.findViewById(R.id.download));
		press("确定");
		waitFor(() -> row.findViewById(R.id.playvideo).getVisibility() == View.VISIBLE);
		click(row.findViewById(R.id.playvideo));
		PlayVideo fromRow = open(dl);
		fromRow.finish();
		dl.finish();
		back(dl, chapter);
		click(find(chapter, "看视频"));
		PlayVideo pv = open(chapter);
		int at = player(pv).getCurrentPosition();
		// Position in ms, within the first second after 60 s.
		assertTrue("resumes at 1 minute: " + at, at >= 60000 && at < 61000);
		assertTrue(player(pv).isPlaying());
		new Instrumentation().callActivityOnPause(pv); // the user leaves the screen and comes back: the study goes on
		new Instrumentation().callActivityOnResume(pv);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The player is still playing after the pause and resume.
		assertTrue(player(pv).isPlaying());
		playToEnd(pv);
		// No dialog is left showing at the end.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Total reported study time reaches 90 s, the video's full length.
		waitFor(() -> progress("112").getInt("sec") == 90);
		back(pv, chapter);
		// The chapter row shows the full 1 minute 30 seconds and the finished status.
		waitFor(() -> String.join(",", texts((View) find(chapter, V112).getParent())).contains("已完成学时：,1分钟30秒,状态：,已学完"));
	}

	@Test
	public void studyReportsEvery45SecondsWithCameraPhotosBeforeDuringAfter() throws Exception {
		// Photos before, during and after, with no live check.
		camera(true, true, true, false);
		download(V112);
		StudyCenter_UserEduPlan chapter = chapter();
		click(find(chapter, "看视频"));
		shows("学习前请先验证身份\n取消将不会开始学习");
		press("确定");
		photo(chapter);
		PlayVideo pv = open(chapter);
		// The report timer ticks each real second; the player's clock is moved on with it.
		for (int i = 0; i < 70 && progress("112").getInt("sec") == 0; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// About 45 s, allowing 2 s either way.
		assertTrue("45 s reported: " + progress("112"), Math.abs(progress("112").getInt("sec") - 45) <= 2);
		shows("学习中验证身份\n取消将中止学习");
		// The check during study pauses the player until the photo is taken.
		assertFalse(player(pv).isPlaying());
		press("确定");
		photo(pv);
		waitFor(() -> player(pv).isPlaying());
		// Another 60 s of looper time reaches the end, which asks for the after photo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		shows("学习结束验证身份\n取消将不会完成学习");
		press("确定");
		photo(pv);
		waitFor(() -> pv.isFinishing() && progress("112").getInt("sec") == 90);
		assertEquals("123", photos());
	}

	@Test
	public void refusedLivePhotoIsRetried() throws Exception {
		// Live check on, with photos only before and after.
		camera(true, false, true, true);
		download(V112);
		StudyCenter_UserEduPlan chapter = chapter();
		click(find(chapter, "看视频"));
		shows("学习前请先验证身份\n取消将不会开始学习");
		press("确定");
		// The next live check fails once, so the photo is refused and asked for again.
		LiveDetectActivity.nextPass = false;
		photo(chapter);
		shows("验证身份失败，请重新验证身份");
		press("确定");
		photo(chapter);
		PlayVideo pv = open(chapter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		shows("学习结束验证身份\n取消将不会完成学习");
		press("确定");
		LiveDetectActivity.nextPass = false;
		photo(pv);
		shows("身份验证失败，请重新验证");
		press("确定");
		photo(pv);
		waitFor(() -> pv.isFinishing() && progress("112").getInt("sec") == 90);
		// Only the accepted before and after photos are stored, with indices 1 and 3.
		assertEquals("13", photos());
	}

	@Test
	public void cancellingAPhotoStopsTheStudy() throws Exception {
		camera(true, false, true, true);
		download(V112);
		StudyCenter_UserEduPlan chapter = chapter();
		click(find(chapter, "看视频"));
		shows("学习前请先验证身份\n取消将不会开始学习");
		press("取消");
		// Cancelling the check before study starts no player.
		assertNull(shadowOf(chapter).peekNextStartedActivity());
		// Now only the after photo is asked for.
		camera(false, false, true, true);
		for (int i = 0; i < 2; i++) {
			click(find(chapter, "看视频"));
			PlayVideo pv = open(chapter);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
			shows("学习结束验证身份\n取消将不会完成学习");
			press("确定");
			// refused, then cancelled; or the user backs out of the check
			LiveDetectActivity.nextPass = i == 1;
			LiveDetectActivity.nextCancel = i == 1;
			photo(pv);
			if (i == 0) {
				shows("身份验证失败，请重新验证");
				press("取消");
			}
			// Either way the player closes without completing the study.
			assertTrue(pv.isFinishing());
			back(pv, chapter);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither run reported study time or stored a photo.
		assertEquals(0, progress("112").getInt("sec"));
		assertEquals("", photos());
	}

	/** A photo taken after the app lost the video it was for (ended while the check ran) leaves no spinner up. */
	@Test
	public void photoForAVideoTheAppLostLeavesNoSpinner() throws Exception {
		download(V112);
		for (int i = 0; i < 4; i++) {
			// Four runs: twice from the download row and twice from the chapter, each once with
			// and once without the live check.
			camera(true, false, false, i % 2 == 0);
			Activity from = i < 2 ? downloads() : chapter();
			click(i < 2 ? row((VideoDownload) from, V112).findViewById(R.id.playvideo) : find(from, "看视频"));
			shows("学习前请先验证身份\n取消将不会开始学习");
			press("确定");
			// Cleared so the photo arrives with no video data to go on to.
			FunctionCallBack.get_vod_Json = null;
			photo(from);
			assertNull(shadowOf(from).peekNextStartedActivity());
			from.finish();
		}
	}

	@Test
	public void reviewHasControlsAndReportsOnlyAtCompletion() throws Exception {
		download(V111);
		StudyCenter_UserEduPlan chapter = chapter();
		click(find(chapter, "复习"));
		PlayVideo pv = open(chapter);
		// The controller's pause button has the framework id android:id/pause and is looked up by
		// name.
		View pause = pv.mediaController.findViewById(android.content.res.Resources.getSystem().getIdentifier("pause", "id", "android"));
		click(pause);
		int at = player(pv).getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		// While paused, 200 s of looper time leaves the position unchanged.
		assertEquals(at, player(pv).getCurrentPosition());
		click(find(pv.mediaController, "全屏"));
		// The full-screen control asks for landscape.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pv.getRequestedOrientation());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing has been reported yet, so last keeps the value the server started with.
		assertEquals("2024-03-02 09:02", progress("111").getString("last"));
		click(pause);
		playToEnd(pv);
		// Completing the review changes last and sets sec to 120, the video's full length.
		waitFor(() -> !progress("111").getString("last").startsWith("2024"));
		assertEquals(120, progress("111").getInt("sec"));
	}
}
