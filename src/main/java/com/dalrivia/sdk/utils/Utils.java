/*
 * Reads app-level values: manifest meta-data, the distribution channel, string resources and the
 * version name. It also restores the session from the "game" preferences into AppConfig, and
 * writes a login reply's uid and game token into that same file through Seference.
 */
package com.dalrivia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrivia.sdk.config.AppConfig;
import com.dalrivia.sdk.model.LoginMessage;

public class Utils {

	/**
	 * A meta-data value of the game's manifest as text, or "" when it is not set.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest has none. A value of any type becomes text, so a
			// numeric 123 comes back as "123".
			if (metaData != null && metaData.get(name) != null) {
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getMetaData: " + e.getMessage());
		}
		return "";
	}

	public static String getMetaData(Context context, String name, String defaultValue) {
		String value = getMetaData(context, name);
		// An empty value counts as unset, so both "" and a missing key give defaultValue.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * The game's distribution channel, from the manifest meta-data YD_AGENT.
	 */
	public static String getAgent(Context context) {
		// With "" as the default, this returns the same as getMetaData(context, "YD_AGENT").
		return getMetaData(context, "YD_AGENT", "");
	}

	public static String getStr(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get "" when the package information cannot be read.
			return "";
		}
	}

	/**
	 * Restores the session that init saved when this process has none yet.
	 */
	public static void getSeferencegame(Context context) {
		Seference seference = new Seference(context);
		// Fills in only when Sessid is empty, so a session set earlier in this process is kept.
		// Token is restored under Sessid's check, not its own.
		if (TextUtils.isEmpty(AppConfig.Sessid)) {
			AppConfig.Sessid = seference.getPreferenceData("game", "sessid");
			AppConfig.Token = seference.getPreferenceData("game", "token");
		}
	}

	public static void saveSeferencegameuser(Context context, LoginMessage message) {
		Seference seference = new Seference(context);
		// uid and gametoken go into the same "game" file that getSeferencegame reads sessid and
		// token from.
		seference.savePreferenceData("game", "uid", message.getUid());
		seference.savePreferenceData("game", "gametoken", message.getGametoken());
	}
}
