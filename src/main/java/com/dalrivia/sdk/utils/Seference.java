package com.dalrivia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saved accounts in SharedPreferences: account_N, password_N and uid_N in the file
 * "account_file_name", the newest as N = 1.
 */
public class Seference {
	/**
	 * Holds the numbered account_N, password_N and uid_N keys; saveAccount rewrites the whole
	 * file.
	 */
	private static final String ACCOUNT_FILE = "account_file_name";
	private Context context;

	public Seference(Context context) {
		this.context = context;
	}

	public String getPreferenceData(String file, String key) {
		// A missing key reads as "", which isExitData and getContentList treat as absent.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void savePreferenceData(String file, String key, String value) {
		// commit writes before it returns, so a read right after sees the new value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public boolean isExitData() {
		// Checks only account_1. saveAccount numbers the slots from 1 with no gaps, so an empty
		// first slot means no saved accounts.
		return !"".equals(getPreferenceData(ACCOUNT_FILE, "account_1"));
	}

	public String getContentPW(String key) {
		return getPreferenceData(ACCOUNT_FILE, key);
	}

	/**
	 * Saves the account as the newest one; an account saved before moves to the front.
	 */
	public void saveAccount(String account, String password, String uid) {
		List<HashMap<String, String>> list = getContentList();
		if (list == null) {
			list = new ArrayList<HashMap<String, String>>();
		}
		// Walks backwards so that remove(i) does not shift entries still to be checked, and every
		// earlier copy of the account is dropped. For example, [b, a, c] with a saved again
		// becomes [b, c] and then [a, b, c].
		for (int i = list.size() - 1; i >= 0; i--) {
			if (account.equals(list.get(i).get("account"))) {
				list.remove(i);
			}
		}
		HashMap<String, String> newest = new HashMap<String, String>();
		newest.put("account", account);
		newest.put("password", password);
		newest.put("uid", uid);
		list.add(0, newest);
		SharedPreferences.Editor editor = context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE).edit();
		// clear() removes every key in the file, including slots beyond the new end, so the
		// numbering restarts at 1 with no leftovers.
		editor.clear();
		for (int i = 0; i < list.size(); i++) {
			editor.putString("account_" + (i + 1), list.get(i).get("account"));
			editor.putString("password_" + (i + 1), list.get(i).get("password"));
			editor.putString("uid_" + (i + 1), list.get(i).get("uid"));
		}
		editor.commit();
	}

	/**
	 * The saved accounts, newest first, or null when there are none.
	 */
	public List<HashMap<String, String>> getContentList() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Reading stops at the first empty account_N, so any slot after a gap is not read.
		for (int i = 1; !"".equals(getPreferenceData(ACCOUNT_FILE, "account_" + i)); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("account", getPreferenceData(ACCOUNT_FILE, "account_" + i));
			map.put("password", getPreferenceData(ACCOUNT_FILE, "password_" + i));
			map.put("uid", getPreferenceData(ACCOUNT_FILE, "uid_" + i));
			list.add(map);
		}
		// Returns null rather than an empty list, which saveAccount tests for.
		return list.isEmpty() ? null : list;
	}
}
