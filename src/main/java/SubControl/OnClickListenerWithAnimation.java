/*
 * Click listener that plays an animation on the tapped view and only after it ends starts the
 * stored intent, optionally finishing the current activity. The animation resource is loaded anew
 * on each click, so repeated taps each schedule their own navigation.
 */
package SubControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OnClickListenerWithAnimation implements View.OnClickListener {
	private int animationId;
	private Intent intent;
	/**
	 * Set only by the four-argument constructor; when true, the context must be an Activity,
	 * because it is cast to one to finish it.
	 */
	private boolean finishAcitivity = false;
	private Context parentContext;
	
	public OnClickListenerWithAnimation(Context thisContext, int AnimationResulceId, Intent thisIntent){
		this.animationId = AnimationResulceId;
		this.intent = thisIntent;
		this.parentContext = thisContext;
	}
	
	public OnClickListenerWithAnimation
		(Context thisContext, int AnimationResulceId, Intent thisIntent, boolean ifNeedFinishActivity){
		this.animationId = AnimationResulceId;
		this.intent = thisIntent;
		this.parentContext = thisContext;
		this.finishAcitivity = ifNeedFinishActivity;
	}

	@Override
	public void onClick(View thisView) {
		Log.d("OnClickListenerWithAnimation", "按下按鈕了.....");
		
		Animation buttonAnimation = AnimationUtils.loadAnimation(parentContext, this.animationId);
		//实施动画时相应的动作
		buttonAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				//基本事后处理
				if (intent != null){
					Log.d("Change Content!!", "change!");
					
					// A null intent makes the click play the animation and do nothing else; the
					// new activity is started before the current one is finished.
					parentContext.startActivity(OnClickListenerWithAnimation.this.intent);
					if(OnClickListenerWithAnimation.this.finishAcitivity)//如果需要关闭当前的视图，执行此命令
						((Activity)parentContext).finish();
					
					
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		
		});
		
		//执行动画
		thisView.startAnimation(buttonAnimation);
	}

}
