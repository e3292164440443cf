/*
 * Builds the auto-login dialog from a layout looked up by name through AppConfig.resourceId, and
 * forwards clicks on its one cancel view to the listener passed in at construction.
 */
package com.dalrivia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalrivia.sdk.config.AppConfig;

/**
 * Shown while the saved account logs in by itself; its cancel button stops that.
 */
public class AutiLoginDialog extends Dialog {
	private CancelListener listener;

	public interface CancelListener {
		void onClick(View v);
	}

	public AutiLoginDialog(Context context, int theme, CancelListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(AppConfig.resourceId(context, "dzwauto_login_dialog", "layout"));
		// The id is resolved by name at runtime. If it matches no view in the layout, findViewById
		// returns null and onCreate throws here.
		findViewById(AppConfig.resourceId(context, "dzw_auto_cancel", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
