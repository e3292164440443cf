package com.dalrivia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalrivia.sdk.config.AppConfig;

public class DZWBaseActivity extends Activity {

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The message is delivered on the handler's own thread, so a worker thread can use this to
	 * reach the screen.
	 */
	public void sendData(int what, Object obj, Handler handler) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.sendToTarget();
	}

	/**
	 * A login reply whose valid is "1" asks the player to complete the account in the user
	 * centre.
	 */
	public void turnToIntent(String valid) {
		// The constant comes first so that a null valid skips the redirect and does not throw.
		if ("1".equals(valid)) {
			Intent intent = new Intent(this, DZWUserinfoActivity.class);
			intent.putExtra("url", AppConfig.USERURL);
			startActivity(intent);
		}
	}
}
