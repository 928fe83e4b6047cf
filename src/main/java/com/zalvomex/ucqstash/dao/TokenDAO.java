package com.zalvomex.ucqstash.dao;

import android.content.Context;

import com.zalvomex.ucqstash.list.Utils;

/**
 * Keeps the service token in the user preferences. getToken answers "NOT_FOUND" when none is
 * stored.
 */
public class TokenDAO {

	private static final String TOKEN = "token";

	public static String getToken(Context context) {
		return Utils.getFromUserPreferences(context, TOKEN);
	}

	public static void saveToken(Context context, String token) {
		Utils.saveToUserPreferences(context, TOKEN, token);
	}

	public static void deleteToken(Context context) {
		context.getSharedPreferences("ipostal_user_preferences", Context.MODE_PRIVATE).edit()
				.remove(TOKEN).commit();
	}
}
