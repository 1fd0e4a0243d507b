/*
 * Process-wide registry of open screens, kept in a static stack. Activities push themselves,
 * finishActivity pops and finishes the newest, and finishAllActivity finishes every entry still
 * running and then empties the stack.
 */
package PublicFunction;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理：各界面在 onCreate 末尾登记，用于关闭当前界面或全部界面
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 登记 Activity
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 关闭当前（最后登记的）Activity
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// The entry is popped even when the activity is already finishing, so it leaves the
			// stack either way.
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭所有登记的 Activity（已关闭的跳过）
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
