/*
 * Animation listener that, when the animation ends, sets the given view's background to the
 * resource passed first (EndResource); the second resource is only stored and returned by
 * getThisBackground.
 */
package SubControl;

import android.view.View;
import android.view.animation.Animation;

public class AnimetionTest implements Animation.AnimationListener {
	private int thisForground;
	private int thisBackground;
	private View useView;

	public AnimetionTest(int EndResource, int StartResource, View useView) {
		this.thisForground = EndResource;
		this.thisBackground = StartResource;
		this.useView = useView;
	}

	public int getForGround() {
		return thisForground;
	}

	public int getThisBackground() {
		return thisBackground;
	}

	public void onAnimationEnd(Animation animation) {
		this.useView.setBackgroundResource(this.thisForground);
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {
	}

}
