/*
 * A WebChromeClient that only keeps a reference to its Help owner and overrides nothing.
 */
package com.qualenix.photomeasures;

import android.webkit.WebChromeClient;

class HelpChromeClient extends WebChromeClient {
    final Help help;

    HelpChromeClient(Help help) {
        super();
        this.help = help;
    }
}
