/*
 * Inflates the update layout by resource name, fills its content view with the text from the
 * constructor, and routes both buttons through one handler that passes the clicked View to the
 * listener. The coerce flag changes nothing but the second button's visibility.
 */
package com.dalrivia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivia.sdk.config.AppConfig;

/**
 * Offers a new version: "button_updata" updates; a forced update has no "next_button_updata".
 */
public class UpdataDialog extends Dialog {
	private String content;
	private boolean coerce;
	private UpdataListener listener;

	public interface UpdataListener {
		void onClick(View view);
	}

	public UpdataDialog(Context context, int theme, String content, boolean coerce, UpdataListener listener) {
		super(context, theme);
		this.content = content;
		this.coerce = coerce;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(AppConfig.resourceId(context, "dzwupdate_dialog", "layout"));
		((TextView) findViewById(AppConfig.resourceId(context, "dzw_update_content", "id"))).setText(content);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		};
		findViewById(AppConfig.resourceId(context, "button_updata", "id")).setOnClickListener(click);
		View next = findViewById(AppConfig.resourceId(context, "next_button_updata", "id"));
		// The handler is attached even when the button is then hidden. With coerce true the button
		// becomes GONE, taking no layout space and offering nothing to click; with false it stays
		// VISIBLE.
		next.setOnClickListener(click);
		next.setVisibility(coerce ? View.GONE : View.VISIBLE);
	}
}
