package com.zalvomex.ucqstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.zalvomex.ucqstash.dao.TokenDAO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test rule and helpers: runs the stand-in service (stubs/server) for each test, signs the seeded user in
 * through the Login screen, and drives the main looper until a screen shows the service's answer.
 */
public class ServiceStandIn extends ExternalResource {

	private final boolean signedIn;
	private Process server;

	public ServiceStandIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	@Override
	protected void before() throws Throwable {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/StashServer.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue("stand-in did not start: " + line, line != null && line.startsWith("Stand-in service"));
		if (signedIn) {
			signInSeededUser();
		}
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		server.destroy();
		try {
			server.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits for an alert newer than the one shown before the call, and returns it. */
	public static AlertDialog nextAlert(AlertDialog before) throws InterruptedException {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog alert) {
		return String.valueOf(shadowOf(alert).getMessage());
	}

	public static Login signIn(String email, String password) throws InterruptedException {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.txtUserName)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btSignIn).performClick();
		return login;
	}

	public static Activity signInSeededUser() throws InterruptedException {
		Login login = signIn("demo@example.com", "secret1");
		waitUntil(() -> !TokenDAO.getToken(login).equals("NOT_FOUND"));
		assertEquals(Inbox.class, shadowOf(shadowOf(login).getNextStartedActivity()).getIntentClass());
		return login;
	}
}
