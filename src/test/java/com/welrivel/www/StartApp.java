/*
 * Launches MainPage, waits for the first page's login tile, then prints the window's texts and the
 * URLs last loaded into the banner and news WebViews; it asserts nothing.
 */
package com.welrivel.www;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;

/** Not a test: starts the app's launcher activity against the replacement server and prints its first screen. */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		final MainPage main = launch();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The tile existing means the first page has been built.
		waitFor(() -> pager.findViewById(R.id.default_xy) != null);
		System.out.println("== " + main.getClass().getName() + " ==");
		for (String text : texts(main.getWindow().getDecorView()))
			System.out.println(text);
		System.out.println("banner page: " + shadowOf((WebView) pager.findViewById(R.id.picWebView)).getLastLoadedUrl());
		System.out.println("news page: " + shadowOf((WebView) pager.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
