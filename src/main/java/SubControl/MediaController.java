/*
 * Extends the platform media controller by regrouping its view. After the superclass builds its
 * controls in setAnchorView, that child is taken out and placed in a vertical box under a
 * right-aligned row of two buttons. The board button reports the current orientation to
 * OnBoardChangeListener and leaves the actual rotation to the listener. The ratio button advances
 * videoLayout and reports the new value to OnVideoChangeListener.
 */
package SubControl;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 视频播放控制器：系统控制器（播放/暂停、进度）之外加两个按钮，
 * “全屏”切换横竖屏（OnBoardChangeListener），“画面”轮换画面比例（OnVideoChangeListener）。
 */
public class MediaController extends android.widget.MediaController {
	/** 画面比例：0 原始，1 缩放，2 拉伸，3 裁剪 */
	private int videoLayout = 2;
	private OnBoardChangeListener onBoardChangeListener;
	private OnVideoChangeListener onVideoChangeListener;

	public interface OnBoardChangeListener {
		/** 竖屏时按下，切到横屏 */
		void onPortrait();

		/** 横屏时按下，切回竖屏 */
		void onLandscape();
	}

	public interface OnVideoChangeListener {
		void onVideoChange(int layout);
	}

	/**
	 * isUsePreNext：是否显示快进/快退按钮
	 */
	public MediaController(Context context, boolean isUsePreNext) {
		super(context, isUsePreNext);
	}

	public void setOnBoardChangeListener(OnBoardChangeListener l) {
		onBoardChangeListener = l;
	}

	public void setOnVideoChangeListener(OnVideoChangeListener l) {
		onVideoChangeListener = l;
	}

	/**
	 * 系统控制器在此建立界面，随后在其上方加一行按钮
	 */
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		// Expects the superclass to have left its control layout as child 0; the child is detached
		// so it can be re-parented into box.
		View controls = getChildAt(0);
		removeView(controls);
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.RIGHT);
		row.setBackgroundColor(0xcc000000);
		Button board = new Button(getContext());
		board.setText("全屏");
		board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBoardChangeListener == null)
					return;
				// The orientation is read at press time, so the callback names the state being
				// left: a press in landscape calls onLandscape to go back to portrait.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					onBoardChangeListener.onLandscape();
				else
					onBoardChangeListener.onPortrait();
			}
		});
		Button ratio = new Button(getContext());
		ratio.setText("画面");
		ratio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 2 -> 3 -> 0 -> 1 -> 2, so the first press after creation reports 3.
				videoLayout = (videoLayout + 1) % 4;
				if (onVideoChangeListener != null)
					onVideoChangeListener.onVideoChange(videoLayout);
			}
		});
		row.addView(board);
		row.addView(ratio);
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(row);
		box.addView(controls, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}
}
