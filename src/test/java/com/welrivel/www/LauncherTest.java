package com.welrivel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherShowsTabsBannerAndLoginTiles() throws Exception {
		final MainPage main = launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.default_xy) != null);
		TabPageIndicator indicator = (TabPageIndicator) main.findViewById(R.id.indicator);
		assertEquals(5, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
		WebView banner = (WebView) pager.findViewById(R.id.picWebView);
		assertNotNull(shadowOf(banner).getLastLoadedUrl());
		for (int id : new int[] { R.id.default_xy, R.id.default_cy, R.id.default_jxjy, R.id.default_zf })
			assertTrue(pager.findViewById(id).hasOnClickListeners());
	}
}
