/*
 * Wraps a URL in an ACTION_VIEW intent, so whichever app handles it opens it.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.utils;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

	public static Intent newBrowserIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
