/*
 * Static entry point a game calls for init, login, payment, account switching, real-name checks,
 * sharing, exit and role reporting, plus lifecycle hooks forwarded from its activity. Most calls
 * store the caller's listener in a static field and open an SDK activity or dialog; results come
 * back through the shared handler, whose message code selects which stored listener to call.
 * initInterface creates the Facebook callback manager and onCreate creates the Google Play
 * purchase task, so those must run before share, onActivityResult and onResume use them.
 */
package com.dalrivia.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalrivia.sdk.activity.DZWLoginActivity;
import com.dalrivia.sdk.activity.DZWPaymentActivity;
import com.dalrivia.sdk.activity.RealNameDialog;
import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.event.SendEvent;
import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.listener.ChangeAccountListener;
import com.dalrivia.sdk.listener.InitializeListener;
import com.dalrivia.sdk.listener.QuitListener;
import com.dalrivia.sdk.listener.RealNameListener;
import com.dalrivia.sdk.listener.ShareListener;
import com.dalrivia.sdk.listener.UsrePlatFormListener;
import com.dalrivia.sdk.model.PayInfo;
import com.dalrivia.sdk.pay.GooglePayTask;
import com.dalrivia.sdk.sdk.InitData;
import com.dalrivia.sdk.sdk.Loginout;
import com.dalrivia.sdk.sdk.RequestContent;
import com.dalrivia.sdk.utils.FloatUtlis;
import com.dalrivia.sdk.utils.LogUtil;
import com.dalrivia.sdk.utils.Seference;
import com.dalrivia.sdk.utils.UserInfo;
import com.dalrivia.sdk.utils.Utils;
import com.dalrivia.sdk.view.Exitdialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tapdb.sdk.TapDB;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class DZWSDK {

	private static Exitdialog exitdialog;

	public static Timer timer;

	public static boolean isShow = true;

	private static ApiAsyncTask RoleinfoTask;

	public static boolean iswelcom = true;

	public static UsrePlatFormListener apiListenerInfo;
	public static ChangeAccountListener userlistenerinfo;

	private static QuitListener mExitListener;

	public static RealNameListener realNameListener;

	private static GooglePayTask mGooglePayTask;

	private static CallbackManager mCallbackManager;
	private static ShareListener mShareListener;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * initialises this class. Codes 1 and 2 go to the login/payment listener, 3 to the account
	 * listener, 11 and 20 to the exit listener, 21 and 22 to the real-name listener with the
	 * message object as text; other codes do nothing.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
					case 1:

						apiListenerInfo.onSuccess(msg.obj);


						break;
					case 2:

						apiListenerInfo.onSuccess(msg.obj);

						break;
					case 3:

						userlistenerinfo.onLogout(msg.obj);

						break;

					case 11:
					case 20:
						mExitListener.ExitSuccess("exit");
						break;

					case 21:

						realNameListener.onSuccess(msg.obj.toString());
						break;
					case 22:
						realNameListener.onFail(msg.obj.toString());
						break;


				}
			} catch (Exception e) {

			}

		}
	};

	/**
	 * 初始化
	 *
	 * @param context
	 */
	public static void initInterface(Context context, int gameid, String gamekey,
									 InitializeListener initializeListener) {
		try {
			// The callback manager must exist before share registers with it and before
			// onActivityResult forwards results to it.
			mCallbackManager = CallbackManager.Factory.create();
			AppConfig.appId = gameid;
			AppConfig.appKey = gamekey;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				initSDK(context, initializeListener);
			} else {
				initSDK(context, initializeListener);
			}
		} catch (Exception e) {
			Log.e("dzw", "initInterface: " + e.getMessage());
		}
	}

	private static void initSDK(Context context, InitializeListener initializeListener) {
		// TapDB starts only when YD_TAB_ID meta-data is non-empty, with tab_default passed as the
		// fallback channel.
		if(!TextUtils.isEmpty(Utils.getMetaData(context, "YD_TAB_ID"))){
			TapDB.init(context, Utils.getMetaData(context, "YD_TAB_ID"),
					Utils.getMetaData(context, "YD_TAB_Channel", "tab_default"), "");
		} else{
			Log.e("dzw", "未获取到tab参数！！");
		}
		String agent = Utils.getAgent(context);
		new InitData(context, agent, true, initializeListener);
	}

	/**
	 * 登陆
	 *
	 * @param context
	 * @param gameid
	 * @param gamekey
	 * @param apiListener
	 */
	public static void login(Activity context, int gameid, String gamekey,
							 UsrePlatFormListener apiListener) {
		try {
			AppConfig.appId = gameid;
			AppConfig.appKey = gamekey;
			Intent intent = new Intent(context, DZWLoginActivity.class);
			// The listener is stored before the activity starts so the handler can deliver the
			// result; a later login or payment call replaces it.
			apiListenerInfo = apiListener;
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}


	/**
	 * 切换账号
	 */
	public static void switchAccount() {
		Log.i("dzw", "触发切换账号");
		// Does nothing until setUserListener has been called. Otherwise it notifies the listener,
		// clears AppConfig.isShow so onResume stops showing the floating view, and hides it now.
		if (userlistenerinfo == null) {
			return;
		} else {
			userlistenerinfo.onLogout("logout");
			AppConfig.isShow = false;
			FloatUtlis.hideFloat();
		}

		return;
	}

	/**
	 * 实名认证
	 *
	 * @param context
	 * @param callback
	 */
	public static void realName(Activity context, RealNameListener callback) {
		try {
			// The dialog opens only when AppConfig.nameCertify is 1; otherwise the callback is
			// neither stored nor called. The dialog receives the shared handler, whose codes 21
			// and 22 call the stored listener.
			if (AppConfig.nameCertify == 1) {
				realNameListener = callback;
				RealNameDialog realNameDialog = new RealNameDialog(context, handler);
				realNameDialog.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 分享
	 */
	public static void share(Activity activity, String shareurl, ShareListener callback) {
		mShareListener = callback;
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(shareurl))
				.build();
		ShareDialog dialog = new ShareDialog(activity);
		dialog.show(content, ShareDialog.Mode.AUTOMATIC);
		// Results reach the callback only if the host activity forwards onActivityResult to this
		// class, since the callback is registered on mCallbackManager.
		dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				mShareListener.onSuccess();
			}

			@Override
			public void onCancel() {
				mShareListener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				mShareListener.onFail();
			}
		});
	}

	/**
	 * 充值
	 */
	public static void payment(Activity context, PayInfo info,
							   UsrePlatFormListener apiListener) {
		try {
			// App id and key come from the PayInfo, overwriting any values set by init or login.
			AppConfig.appId = info.getAppid();
			AppConfig.appKey = info.getAppKey();
			// The agent is cleared and then refilled from Utils.getAgent, so any agent the caller
			// set on the PayInfo is always replaced.
			info.setAgent("");
			if ("".equals(info.getAgent())) {
				info.setAgent(Utils.getAgent(context));
			}


			LogUtil.d("sada:" + info.getProductId());

			Intent intent = new Intent(context, DZWPaymentActivity.class);
			Bundle bundle = new Bundle();
			// The PayInfo reaches the payment activity as a Parcelable under the key dzw_pay_info.
			bundle.putParcelable("dzw_pay_info", info);
			intent.putExtras(bundle);
			apiListenerInfo = apiListener;
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onCreate(Activity context) {
		Log.i("dzw", "onCreate");
		// The purchase task is created here and queried once; onResume uses the same field, so
		// onCreate must run first.
		mGooglePayTask = new GooglePayTask(context, null);
		mGooglePayTask.queryPurchase();
	}

	public static void onStop(Activity context) {
		Log.i("dzw", "onstop");
		TapDB.onStop(context);
	}

	public static void onDestroy(Activity context) {
		Log.i("dzw", "onDestroy");
	}

	public static void onResume(Activity context) {
		Log.i("dzw", "onResume");
		TapDB.onResume(context);
		// The floating view comes back on resume unless switchAccount has cleared
		// AppConfig.isShow; onPause hides it again.
		if (AppConfig.isShow) {
			FloatUtlis.showFloat();
		}
		mGooglePayTask.queryPurchase();
		mGooglePayTask.queryPurchaseHistory();
	}

	public static void onPause(Activity context) {
		Log.i("dzw", "onPause");
		FloatUtlis.hideFloat();
	}

	public static void onRestart(Activity context) {
		Log.i("dzw", "onRestart");
	}

	public static void onNewIntent(Intent intent) {
		Log.i("dzw", "onNewIntent");
	}

	public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		Log.i("dzw", "onActivityResult");
		// Forwards activity results to the Facebook callback manager, which passes share outcomes
		// to the callback registered in share.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static void setUserListener(ChangeAccountListener userlistenerinfo) {
		DZWSDK.userlistenerinfo = userlistenerinfo;
	}

	/**
	 * 保存账号列表
	 */
	public static void saveUserToSd(Context context) {
		//创建Preferences类的对象，并获取密码册的内容
		Seference seference = new Seference(context);
		UserInfo user = new UserInfo();
		List<HashMap<String, String>> users = seference.getContentList();
		if (users == null)
			return;
		// Joins every saved entry as account:password:uid followed by #, so two entries give
		// a:p:1#b:q:2#. A null list stores nothing; an empty list stores an empty string.
		String content = "";
		for (int i = 0; i < users.size(); ++i) {
			//把要写的内容变成字符串
			content += users.get(i).get("account") + ":" +
					users.get(i).get("password") + ":" +
					users.get(i).get("uid") + "#";//每一条帐号密码信息后有个井号，用以分隔
		}
		user.saveUserInfo("", "", "", content);
	}

	/**
	 * 角色信息
	 */
	public static void setExtData(Context context, String serviceid, String servicename, String userrole, String rolename, String roleid, String createroletime, String rolelevel, String gender, String logintime, String serviceornumber, String extraData) {
		getRoleinfo(context, serviceid, servicename, userrole, rolename, roleid, createroletime, rolelevel, gender, logintime, serviceornumber, extraData);
	}

	public static void applicationInit(Context context) {
		Log.i("dzw", "applicationInit");
	}

	/**
	 * 退出游戏
	 */
	public static void exit(final Activity context, final QuitListener exitlistener) {
		Log.i("dzw", "---exit--");
		mExitListener = exitlistener;
		// The exit button hands the shared handler to Loginout.ExitLoginout, whose codes 11 and 20
		// call ExitSuccess on the stored listener; the cancel button calls fail with the text
		// fail. Both close the dialog.
		exitdialog = new Exitdialog(
				context,
				AppConfig.resourceId(context, "dzw_MyDialog", "style"),
				new Exitdialog.Exitdialoglistener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == AppConfig
								.resourceId(context, "dialog_exit", "id")) {
							Loginout.ExitLoginout(context, handler);

							exitdialog.dismiss();
						} else if (v.getId() == AppConfig.resourceId(context,
								"dialog_cancel", "id")) {

							exitlistener.fail("fail");

							exitdialog.dismiss();

						}
					}
				});
		exitdialog.show();
	}


	private static void getRoleinfo(Context context, String serviceid, String servicename, String userrole, String rolename, String roleid, String createroletime, String rolelevel, String gender, String logintime, String serviceornumber, String extraData) {
		try {
			String agent = Utils.getAgent(context);
			// Sends the server, role and level details with AppConfig.appId, appKey and uid; both
			// callbacks are empty, so success and error alike have no effect here.
			RoleinfoTask = RequestContent.get().startRoleinfo(context, AppConfig.appId, AppConfig.appKey, agent, AppConfig.uid, serviceid, servicename, roleid, rolename, rolelevel, new ApiRequestListener() {

				@Override
				public void onSuccess(Object obj) {

				}

				@Override
				public void onError(int errCode) {
				}
			});


		} catch (Exception e) {
		}

	}

	// SDK自定义添加事件
	public static void customEvent(Context context, String eventName) {
		SendEvent.customEvent(context.getApplicationContext(), eventName);
	}

}
