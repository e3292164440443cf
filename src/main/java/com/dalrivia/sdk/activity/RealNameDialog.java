/*
 * Modal dialog that collects a real name and an ID card number and submits them for real-name
 * verification. The confirm handler rejects an empty field with a toast, then calls startRealName.
 * The reply goes through Loginout.sendData to the Handler passed to the constructor: code 21 with
 * the server message on success, and 22 with an error text otherwise. Success also sets
 * AppConfig.nameCertify to 0 and closes the dialog.
 */
package com.dalrivia.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivia.sdk.R;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.model.Msg;
import com.dalrivia.sdk.sdk.Loginout;
import com.dalrivia.sdk.sdk.RequestContent;

public class RealNameDialog extends Dialog {
	private Context context;
	/**
	 * Supplied by the creator; receives the 21 and 22 results.
	 */
	private Handler handler;

	public RealNameDialog(Context context,Handler handler) {
		super(context, R.style.dzw_MyDialogStyle);
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built in onCreate, so init runs when the dialog is first shown, not when it is
		// constructed.
		init();
	}

	public void init() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View v = mInflater.inflate(R.layout.dzwrealname_dialog, null);
		setContentView(v);
		Button mButton = (Button) v.findViewById(R.id.dzw_confirm);
		ImageView mgvclose=(ImageView)v.findViewById(R.id.dzw_close_dialog);
		TextView mtextview=(TextView)v.findViewById(R.id.dzw_message);
		mtextview.setText(Html.fromHtml("根据<font color='#FF0000'>"+"《网络游戏管理暂行办法》"+"</font>要求，游戏用户需要登记如下个人信息:"));
		final EditText edit_id_card = (EditText) v.findViewById(R.id.dzw_id_card);
		final EditText edit_id_name = (EditText) v.findViewById(R.id.dzw_id_name);
		mgvclose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 RealNameDialog.this.dismiss();
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The name is checked before the ID number, so when both are empty only the name
				// prompt appears.
				if (TextUtils.isEmpty(edit_id_name.getText().toString())) {
					Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();

				} else if (TextUtils.isEmpty(edit_id_card.getText().toString())) {
					Toast.makeText(context, "请输入身份证号", Toast.LENGTH_SHORT).show();
				} else {
					try {
						final String idNumber=edit_id_card.getText().toString().trim();
						final String realName=edit_id_name.getText().toString().trim();
						RequestContent.get().startRealName(context, AppConfig.appId, AppConfig.appKey, realName, idNumber, new ApiRequestListener() {
							
							@Override
							public void onSuccess(Object result) {
								if (result != null) {
									Msg msg = (Msg)result;
									if (msg.getResult()) {
										AppConfig.nameCertify = 0;
										Loginout.sendData(21, msg.getMsg(), handler);
										RealNameDialog.this.dismiss();
									}else {
										// A rejected submission leaves the dialog open for another
										// attempt.
										Loginout.sendData(22, msg.getMsg(), handler);
									}
								}else {
									Loginout.sendData(22, "网络连接失败，请检查您的网络连接!", handler);
								}
							}
							
							@Override
							public void onError(int error) {
								Loginout.sendData(22, "网络连接失败，请检查您的网络连接!", handler);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Width is fixed at 320 dp converted to pixels, with 0.5 added so the cast rounds; at
		// density 2.0 that is 640.5, cast to 640.
		lParams.width = (int) (320 * d.density + 0.5f);
		dialogWindow.setAttributes(lParams);
	}

}
