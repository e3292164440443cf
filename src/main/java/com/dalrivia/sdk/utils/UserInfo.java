package com.dalrivia.sdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The account file on external storage, kept so that the accounts outlive a reinstall: records
 * "account:password:uid", each followed by "#".
 */
public class UserInfo {

	private File getFile() {
		// The path is rebuilt on each call. saveUserInfo creates the dzwsdk directory when it is
		// missing.
		return new File(Environment.getExternalStorageDirectory(), "dzwsdk/user.txt");
	}

	public boolean isFile() {
		return getFile().isFile();
	}

	/**
	 * The records as "user0".."userN", in the order of the file.
	 */
	public Map<String, String> userMap() {
		Map<String, String> map = new HashMap<String, String>();
		try (FileInputStream in = new FileInputStream(getFile())) {
			// The file length is cast to int, and a single read can fill less than the buffer;
			// only the bytes actually read are decoded.
			byte[] bytes = new byte[(int) getFile().length()];
			int read = in.read(bytes);
			String[] records = new String(bytes, 0, Math.max(read, 0), "UTF-8").split("#");
			for (int i = 0; i < records.length; i++) {
				if (!records[i].isEmpty()) {
					// Keys count only the records kept, so "a:1:9##b:2:8#" gives user0 and user1
					// with no gap.
					map.put("user" + map.size(), records[i]);
				}
			}
		} catch (IOException e) {
			LogUtil.e("userMap: " + e.getMessage());
		}
		return map;
	}

	public void saveUserInfo(String user, String password, String uid, String content) {
		File file = getFile();
		file.getParentFile().mkdirs();
		// This overwrites the whole file with content exactly as given, so the caller must supply
		// every record with its "#".
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.e("saveUserInfo: " + e.getMessage());
		}
	}
}
