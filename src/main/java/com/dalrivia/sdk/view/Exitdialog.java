/*
 * Inflates the exit layout by resource name and gives its exit and cancel views one shared click
 * handler. The handler passes the clicked View to the listener, which tells the two apart by the
 * view's id.
 */
package com.dalrivia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalrivia.sdk.config.AppConfig;

/**
 * Asks whether to leave the game: "dialog_exit" and "dialog_cancel" go to the listener.
 */
public class Exitdialog extends Dialog {
	private Exitdialoglistener listener;

	public interface Exitdialoglistener {
		void onClick(View v);
	}

	public Exitdialog(Context context, int theme, Exitdialoglistener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(AppConfig.resourceId(context, "dzwexit_dialog", "layout"));
		// Both buttons share this handler, so the View argument is the listener's only sign of
		// which one was pressed.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		};
		findViewById(AppConfig.resourceId(context, "dialog_exit", "id")).setOnClickListener(click);
		findViewById(AppConfig.resourceId(context, "dialog_cancel", "id")).setOnClickListener(click);
	}
}
