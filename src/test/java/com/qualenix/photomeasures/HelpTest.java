/*
 * Checks that Help loads its index page from the app's assets into its WebView, with a
 * HelpChromeClient installed. It then reads the same asset to confirm the page has its Search and
 * Restoring deleted photos sections.
 */
package com.qualenix.photomeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpShowsItsPageFromTheAssets() throws Exception {
		Device.prepare();
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		WebView web = help.findViewById(R.id.help_web);

		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/index.html", url);
		assertTrue(shadowOf(web).getWebChromeClient() instanceof HelpChromeClient);
		try (InputStream page = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("<h2>Search</h2>") && html.contains("<h2>Restoring deleted photos</h2>"));
		}
	}
}
