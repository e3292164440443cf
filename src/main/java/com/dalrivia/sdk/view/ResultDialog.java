/*
 * Shows a message dialog: the text given to the constructor goes into the msg view when the dialog
 * is created. A click on the close view reports a fixed string to the listener rather than the
 * view itself.
 */
package com.dalrivia.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivia.sdk.config.AppConfig;

/**
 * Shows the outcome of a payment; its close button hands the listener "close".
 */
public class ResultDialog extends Dialog {
	/**
	 * Read only in onCreate, so the text must be known before the dialog is first shown.
	 */
	private String msg;
	private ResultListener listener;

	public interface ResultListener {
		void onClick(String str);
	}

	public ResultDialog(Context context, int theme, String msg, ResultListener listener) {
		super(context, theme);
		this.msg = msg;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		setContentView(AppConfig.resourceId(context, "dzwresult_dialog", "layout"));
		((TextView) findViewById(AppConfig.resourceId(context, "dzw_result_msg", "id"))).setText(msg);
		findViewById(AppConfig.resourceId(context, "dzw_result_close", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick("close");
			}
		});
	}
}
