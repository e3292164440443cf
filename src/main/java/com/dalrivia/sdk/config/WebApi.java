/*
 * Builds every endpoint URL by putting a host in front of a fixed path, records an HTTP method for
 * each URL in a shared static map, and starts request threads. The host comes from the dzw.host
 * system property, with a built-in default. ApiResponseFactory.handleResponse compares its action
 * argument with these same constants, using equals, to choose a response parser.
 */
package com.dalrivia.sdk.config;

import com.dalrivia.sdk.http.ApiAsyncTask;
import com.dalrivia.sdk.http.ApiRequestListener;
import com.dalrivia.sdk.http.ApiTask;

import java.util.HashMap;
import java.util.Map;

public class WebApi {
	private static final String LOGTAG = "WebApi";
	// 服务器地址, set by the system property dzw.host
		public static final String HOST = System.getProperty("dzw.host", "http://sdk-api.example");

	/*-------------接口名称-------------*/
	/**
	 * 初始化接口
	 */
	public static final String ACTION_INIT = HOST + "/Api/Common/SdkInit";

	/**
	 * 版本更新
	 */
	public static final String ACTION_UPDATE = HOST + "/Api/Common/SdkUpdate";

	/**
	 * 获取验证码
	 */
	public static final String ACTION_SMS = HOST + "/Api/Common/RequestSMS";

	/**
	 * 注册接口
	 */
	public static final String ACTION_REGISTER = HOST + "/Api/Common/Register";
	/**
	 * Responses from this endpoint are parsed with the same parser as registration.
	 */
	public static final String ACTION_LOGON = HOST + "/Api/Common/Login";
	/**
	 * 创建角色
	 */
	public static final String ACTION_ROLEINFO = HOST + "/Api/Rolemember/Roleinfo";

	/**
	 * 游戏币充值
	 */
	public static final String ACTION_GETPAY = HOST + "/Api/Member/GetPay";
	/**
	 * 会员中心充值
	 */
	public static final String ACTION_CENTERTOPAY = HOST + "/Api/Member/CenterToPay";

	/**
	 * 注销上报
	 */
	public static final String ACTION_LOGINOUT = HOST + "/Api/Member/Loginout";
	
	public static final String ACTION_RESETPWD = HOST + "/Api/Common/ResetPwd";
	
	public static final String ACTION_REALNAME = HOST + "/Api/Member/truename_register";

 public static final String ACTION_CHECK_ORDER = HOST + "/Api/Member/check_order";
	
	public static final String ACTION_GOOGLE_CHECK = HOST + "/Api/PayBack/Google";
	/*-------------end-------------*/
	
	
	public static Map<String, String> HttpTypeMap = new HashMap<String, String>();
	static {
		// Runs after the URL constants above are set, because static initialisers run in textual
		// order.
		HttpTypeMap.put(ACTION_INIT, "post");
		HttpTypeMap.put(ACTION_UPDATE, "post");
		HttpTypeMap.put(ACTION_SMS, "post");
		HttpTypeMap.put(ACTION_REGISTER, "post");
		HttpTypeMap.put(ACTION_LOGON, "post");
		HttpTypeMap.put(ACTION_GETPAY, "post");
		HttpTypeMap.put(ACTION_CENTERTOPAY, "post");
		HttpTypeMap.put(ACTION_LOGINOUT, "post");
		HttpTypeMap.put(ACTION_RESETPWD, "post");
		HttpTypeMap.put(ACTION_ROLEINFO, "post");
		HttpTypeMap.put(ACTION_REALNAME, "post");
		HttpTypeMap.put(ACTION_CHECK_ORDER, "post");
		HttpTypeMap.put(ACTION_GOOGLE_CHECK, "post");
	}
	
	
	
	/**
	 * The returned task has already been started, so calling start() on it again throws
	 * IllegalThreadStateException. Use cancel to stop it.
	 */
	public static ApiAsyncTask startThreadRequest(String url,
			ApiRequestListener listener,Map<String, Object> map, String key) {

		ApiAsyncTask task = new ApiTask(url, listener, map, key);
		task.start();
		return task;
	}

}
