/*
 * Shows a web page full screen with no title bar. The address is taken from the "url" extra of the
 * intent that started it, and the activity closes when the back view is tapped.
 */
package com.dalrivia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrivia.sdk.config.AppConfig;

/**
 * A web page of the SDK's server (user centre, forgotten password) on the "url" extra.
 */
public class DZWUserinfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android refuses them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name at run time through AppConfig.resourceId, so
		// the game's resources must contain dzwuserinfo, dzw_userinfo_web and dzw_userinfo_back.
		setContentView(AppConfig.resourceId(this, "dzwuserinfo", "layout"));
		WebView webView = (WebView) findViewById(AppConfig.resourceId(this, "dzw_userinfo_web", "id"));
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this WebView instead of passing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(AppConfig.resourceId(this, "dzw_userinfo_back", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
