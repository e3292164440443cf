package com.dalrivia.sdk.utils;

import android.app.Activity;

/**
 * The bridge object that the payment web page reaches as "AndroidWebView".
 */
public class JsInterface {
	private Activity activity;

	/**
	 * The activity is kept as given, not swapped for its application context.
	 */
	public JsInterface(Activity activity) {
		this.activity = activity;
	}
}
