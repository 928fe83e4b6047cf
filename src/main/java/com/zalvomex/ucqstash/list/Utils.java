package com.zalvomex.ucqstash.list;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here. A read or
	 * write error is thrown, so the caller knows the copy was cut short.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	public static void saveToUserPreferences(Context context, String key,
			String obj) {

		SharedPreferences settings = context.getSharedPreferences(
				"ipostal_user_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, obj);
		// commit writes to disk before returning.
		editor.commit();
	}

	public static String getFromUserPreferences(Context context, String pref) {
		SharedPreferences settings = context.getSharedPreferences(
				"ipostal_user_preferences", Context.MODE_PRIVATE);
		// A missing key returns the string NOT_FOUND, never null.
		String object = settings.getString(pref, "NOT_FOUND");
		return object;
	}

}
