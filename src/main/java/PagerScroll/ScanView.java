/*
 * Three child views serve as a rolling window over the adapter's pages. setAdapter creates them,
 * showPage fills all three around a target index, and turnPage rotates the references so that only
 * the newly exposed page is refilled. Interception starts once checkMoveRL sees a mostly
 * horizontal drag past the touch slop; after that, onTouchEvent slides the pages and decides on
 * release whether to turn. Every change ends in pageChanged, which re-lays the pages, asks the
 * adapter to reset scrolling and reports the zero-based page to the callback.
 */
package PagerScroll;

import PublicFunction.ITopicCallBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 试题翻页控件：用 PageAdapter 生成前、当前、后三页，左右滑动或调用 NextQuestion/gotoIndex 翻页，
 * 翻页后通过 ITopicCallBack 报告页码。页码 index 从 1 开始。
 */
public class ScanView extends RelativeLayout {
	/** 正在左右滑动时为 true，试题页的 ScrollView 据此停止上下滚动 */
	public static boolean isMoveRL = false;

	private PageAdapter adapter;
	private ITopicCallBack callBack;
	private View prePage, currPage, nextPage;
	/**
	 * index is 1-based and stays within 1..adapter.getCount(), held there by the clamp in showPage
	 * and the guard in turnPage; the neighbour pages are still filled with index-1 and index+1 at
	 * the ends.
	 */
	private int index = 1;
	private float downX, downY, moveX;
	private int touchSlop;

	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum finger travel in pixels before a drag can count as a horizontal swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallBack(ITopicCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 建立三页并显示第 1 题
	 */
	public void setAdapter(PageAdapter adapter) throws Exception {
		this.adapter = adapter;
		removeAllViews();
		prePage = adapter.getView();
		nextPage = adapter.getView();
		currPage = adapter.getView();
		addView(prePage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(nextPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Because it is added last, currPage draws above the two neighbours, which occupy the same
		// bounds.
		addView(currPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showPage(1);
	}

	/**
	 * 跳到第 position 题（从 0 开始）
	 */
	public void gotoIndex(int position) throws Exception {
		if (adapter == null)
			return;
		// position is 0-based and index is 1-based, so position 4 means page 5. From index 4 or 6
		// that is a single turn; from index 1 all three pages are refilled.
		int page = position + 1;
		// 相邻页直接翻过去，不必重新填充三页
		if (page == index + 1 || page == index - 1)
			turnPage(page > index);
		else
			showPage(page);
	}

	/**
	 * timeLag 毫秒后翻到下一页（isNext）或上一页；在第一页/最后一页时不动。
	 * 各调用处的 position 含义不一（当前页或刚答的题），因此以当前页为准翻页。
	 */
	public void NextQuestion(int position, int timeLag, final boolean isNext) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				turnPage(isNext);
			}
		}, timeLag);
	}

	/**
	 * 重新填充三页，显示第 page 页
	 */
	private void showPage(int page) throws Exception {
		// Clamps the request: page 0 becomes 1, and page 12 with 10 pages becomes 10.
		index = Math.max(1, Math.min(page, adapter.getCount()));
		adapter.addContent(prePage, index - 1);
		adapter.addContent(currPage, index);
		adapter.addContent(nextPage, index + 1);
		pageChanged();
	}

	/**
	 * 翻一页：原有的页移位，只填充新进入的一页
	 */
	private void turnPage(boolean isNext) {
		// Checked before rotating, so the references and index never move past either end.
		if (adapter == null || (isNext ? index >= adapter.getCount() : index <= 1))
			return;
		View old;
		if (isNext) {
			old = prePage;
			prePage = currPage;
			currPage = nextPage;
			nextPage = old;
			index++;
		} else {
			old = nextPage;
			nextPage = currPage;
			currPage = prePage;
			prePage = old;
			index--;
		}
		try {
			// The view that left the window becomes the new far neighbour; after a forward turn to
			// index 5 it is refilled with page 6.
			adapter.addContent(old, isNext ? index + 1 : index - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageChanged();
	}

	private void pageChanged() {
		// Resets the translation so the new current page sits at 0 and both neighbours are hidden
		// again.
		layoutPages(0);
		adapter.initScroll(prePage, currPage, nextPage);
		if (callBack != null)
			callBack.onSetPageNum(index - 1, adapter.getCount());
	}

	/**
	 * 按滑动距离摆放三页：当前页偏移 dx，前后页紧挨两侧，只在滑动时显示
	 */
	private void layoutPages(float dx) {
		int w = getWidth();
		currPage.setTranslationX(dx);
		prePage.setTranslationX(dx - w);
		nextPage.setTranslationX(dx + w);
		currPage.setVisibility(View.VISIBLE);
		// With dx at 0 both neighbours are hidden; a right drag shows only the previous page and a
		// left drag only the next.
		prePage.setVisibility(dx > 0 ? View.VISIBLE : View.INVISIBLE);
		nextPage.setVisibility(dx < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				isMoveRL = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkMoveRL(ev);
				break;
		}
		// Once this returns true, the gesture is taken from the child page, which receives
		// ACTION_CANCEL, and the later moves go to onTouchEvent.
		return isMoveRL;
	}

	/**
	 * 横向移动超过 touchSlop 且大于纵向移动时开始左右滑动
	 */
	private void checkMoveRL(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (dx > touchSlop && dx > Math.abs(ev.getY() - downY))
			isMoveRL = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null)
			return false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				checkMoveRL(ev);
				if (!isMoveRL)
					break;
				moveX = ev.getX() - downX;
				// 第一页不能右滑，最后一页不能左滑
				if ((moveX > 0 && index <= 1) || (moveX < 0 && index >= adapter.getCount()))
					moveX = 0;
				layoutPages(moveX);
				break;
			// Example for a 1080-px view: the threshold is 270, so releasing after a 300-px left
			// drag (moveX -300) turns to the next page, while a 200-px drag springs back.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isMoveRL = false;
				// 滑过四分之一宽度才翻页
				if (Math.abs(moveX) > getWidth() / 4)
					turnPage(moveX < 0);
				else
					layoutPages(0);
				// Cleared so that a later tap, which reaches ACTION_UP without any move, measures
				// 0 and springs back instead of reusing the last drag.
				moveX = 0;
				break;
		}
		return true;
	}
}
