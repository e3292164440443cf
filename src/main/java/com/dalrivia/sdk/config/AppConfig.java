package com.dalrivia.sdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide SDK state: the game's id and key, the session from init, the logged-in account
 * and the addresses the server hands out.
 */
public class AppConfig {
	/**
	 * Every field is static and mutable and is shared by all screens; a new process starts them
	 * empty again.
	 */
	public static int appId;
	public static String appKey = "";
	public static String uid = "";
	public static String userName = "";
	public static String Token = "";
	public static String Sessid = "";
	public static String gametoken = "";
	public static String time = "";
	public static String USERURL = "";
	public static String ORDERURL = "";
	public static String libaourl = "";
	public static String FPWD = "";
	public static String QQ = "";
	public static int nameCertify = 0;
	public static String nameCertifyMsg = "";
	public static String nameCertifyUrl = "";
	public static String order_id = "";
	public static String payType = "";
	public static String lang = "";
	public static boolean showFbLogin = false;
	public static boolean isShow = false;
	public static boolean isFirst = false;
	public static boolean isApkCacheExit = false;
	public static Map<String, String> initMap = new HashMap<String, String>();
	// account and password of a just-registered account, logged in when the login screen resumes
	public static Map<String, String> tempMap = new HashMap<String, String>();
	// the account last shown or logged in on the login screen
	public static Map<String, String> loginMap = new HashMap<String, String>();

	/**
	 * The same three keys are overwritten each time, so loginMap holds one account at a time.
	 */
	public static void saveMap(String user, String pwd, String uid) {
		loginMap.put("user", user);
		loginMap.put("pwd", pwd);
		loginMap.put("uid", uid);
	}

	/**
	 * This returns 0 when the host package has no resource of that name and type, and callers pass
	 * the 0 on unchecked.
	 */
	public static int resourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
