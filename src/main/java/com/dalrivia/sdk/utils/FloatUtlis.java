/*
 * Places one tappable image over the current Activity's content and switches its visibility.
 * intview removes any earlier image from its parent, builds a new one and attaches it at the start
 * edge, centred vertically. It is visible only if AppConfig.isShow is set at that moment.
 * showFloat and hideFloat act on the stored view and do nothing before intview has run.
 */
package com.dalrivia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrivia.sdk.activity.DZWUserinfoActivity;
import com.dalrivia.sdk.config.AppConfig;

/**
 * The float button on the game's window; tapping it opens the user centre.
 */
public class FloatUtlis {
	/**
	 * Static, so only the latest view is tracked, and it keeps its Activity referenced until
	 * intview replaces it.
	 */
	private static ImageView floatView;

	public static void intview(final Context context) {
		// Removing the old view first stops repeated calls from leaving a second button behind.
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = new ImageView(context);
		floatView.setImageResource(AppConfig.resourceId(context, "dzw_float", "drawable"));
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DZWUserinfoActivity.class);
				// USERURL is read when the button is tapped, not when it is built, so an address
				// set after login is used.
				intent.putExtra("url", AppConfig.USERURL);
				context.startActivity(intent);
			}
		});
		// context must be an Activity because it is cast for addContentView. START follows layout
		// direction, so in right-to-left locales the button sits on the right.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.START | Gravity.CENTER_VERTICAL);
		((Activity) context).addContentView(floatView, params);
		// Later changes to isShow have no effect until showFloat, hideFloat or another intview
		// runs.
		floatView.setVisibility(AppConfig.isShow ? View.VISIBLE : View.GONE);
	}

	public static void showFloat() {
		if (floatView != null) {
			floatView.setVisibility(View.VISIBLE);
		}
	}

	public static void hideFloat() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}
}
