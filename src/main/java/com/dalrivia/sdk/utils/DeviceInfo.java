package com.dalrivia.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device fields that the SDK's requests carry. Hardware ids (IMEI, IMSI, serial, phone
 * number, MAC) are withheld from apps by Android and are sent empty.
 */
public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		// The application context is kept rather than the given one, so a DeviceInfo holds no
		// screen alive.
		this.context = context.getApplicationContext();
	}

	public String getUuid() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, and "" keeps every field of this class a non-null string.
		return id == null ? "" : id;
	}

	public String getImei() {
		return "";
	}

	public String getImsi() {
		return "";
	}

	public String getSerialId() {
		return "";
	}

	public String getNativePhoneNumber() {
		return "";
	}

	public String getMac() {
		return "";
	}

	public String getDeviceScreen() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, "1080*2340". Width comes first as DisplayMetrics reports it, so the numbers
		// follow the current orientation.
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public String getSystemInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getSystemId() {
		return Build.ID;
	}

	public String getSystemVer() {
		return Build.VERSION.RELEASE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getAppVersion() {
		return Utils.getVersion(context);
	}
}
