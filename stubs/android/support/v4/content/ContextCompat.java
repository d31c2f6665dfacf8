// Stand-in for the Android support library's ContextCompat: hands on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// Needs API 23, unlike the support library, whose checkPermission call works earlier.
		return context.checkSelfPermission(permission);
	}
}
