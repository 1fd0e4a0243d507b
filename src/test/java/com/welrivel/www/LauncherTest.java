/*
 * Launches MainPage and checks the first screen: five tabs, a banner WebView that has loaded a
 * page, and click listeners on all four login tiles.
 */
package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherShowsTabsBannerAndLoginTiles() throws Exception {
		final MainPage main;
		synchronized (server) { // no reply yet, so no page has registered its banner: a touch on its band goes through
			main = launch();
			main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		}
		// The application object must be the app's own App class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The first page's tiles appear only after the held reply has gone through, so the test
		// waits for them as well as the adapter.
		waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.default_xy) != null);
		TabPageIndicator indicator = (TabPageIndicator) main.findViewById(R.id.indicator);
		// The indicator's first child holds one view per tab.
		assertEquals(5, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
		WebView banner = (WebView) pager.findViewById(R.id.picWebView);
		assertNotNull(shadowOf(banner).getLastLoadedUrl());
		for (int id : new int[] { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf })
			assertTrue(pager.findViewById(id).hasOnClickListeners());
	}
}
