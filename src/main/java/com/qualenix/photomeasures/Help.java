/*
 * Shows the bundled HTML help from the app assets in a WebView that has a HelpChromeClient set.
 */
package com.qualenix.photomeasures;

import android.os.Bundle;
import android.webkit.WebView;

public class Help extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		WebView web = findViewById(R.id.help_web);
		web.setWebChromeClient(new HelpChromeClient(this));
		web.loadUrl("file:///android_asset/help/index.html");
	}
}
