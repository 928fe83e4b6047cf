/*
 * Stand-in for the Facebook SDK's session (a sign-in service that is not rebuilt here). It has only
 * the members MyFeed calls: openForRead opens the session at once with a fresh access token and
 * calls the callback, so the screen's own code runs its whole path.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

public class Session {

	private static final String TOKEN_KEY = "com.facebook.Session.token";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Rebuilds a session saved by saveSession; null when the bundle holds none. */
	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		String token = bundle.getString(TOKEN_KEY);
		if (token == null) {
			return null;
		}
		Session session = new Session(context);
		session.accessToken = token;
		session.state = SessionState.OPENED;
		session.callback = callback;
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session.isOpened()) {
			bundle.putString(TOKEN_KEY, session.accessToken);
		}
	}

	public void openForRead(OpenRequest request) {
		callback = request.callback;
		accessToken = UUID.randomUUID().toString();
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
	}

	public void addCallback(StatusCallback callback) {
		this.callback = callback;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
