/*
 * Robolectric tests that walk the account screens through their views: the welcome screen, login,
 * the sign-up form and password meter, the About text and logging off. Each test reads the
 * resulting alert, started activity, toast or stored preference. Because service replies arrive
 * asynchronously, results are checked with waitUntil or nextAlert.
 */
package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.message;
import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.list.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public final ServiceStandIn service = new ServiceStandIn(false);

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Class<?> started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Consumes the next started intent, so a second call sees the one after it. Returns null
		// when nothing was started.
		return next == null ? null : shadowOf(next).getIntentClass();
	}

	@Test
	public void welcomeWithoutTokenShowsLinksAndContinueOpensLogin() {
		Welcome welcome = Robolectric.setupActivity(Welcome.class);
		assertEquals("Terms of Use", text(welcome, R.id.termsOfUse));
		assertEquals("Privacy Policy", text(welcome, R.id.privacyPolicy));
		welcome.findViewById(R.id.continueButton).performClick();
		assertEquals(Login.class, started(welcome));
	}

	@Test
	public void welcomeWithStoredTokenOpensInboxAtOnce() throws Exception {
		// Signing in the seeded user leaves a token and userID 1 in the preferences, which Welcome
		// then finds.
		Activity login = ServiceStandIn.signInSeededUser();
		assertEquals("1", Utils.getFromUserPreferences(login, "userID"));
		Welcome welcome = Robolectric.setupActivity(Welcome.class);
		assertEquals(Inbox.class, started(welcome));
		// Welcome must finish itself after forwarding to the inbox.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginWithWrongPasswordShowsTheServiceMessage() throws Exception {
		Login login = ServiceStandIn.signIn("demo@example.com", "wrong");
		AlertDialog alert = nextAlert(null);
		assertEquals("Invalid e-mail or password.", message(alert));
		// A failed login stores no token, so getToken still answers NOT_FOUND.
		assertEquals("NOT_FOUND", TokenDAO.getToken(login));
		login.findViewById(R.id.btSignUp).performClick();
		assertEquals(SignUp.class, started(login));
	}

	private static SignUp fillSignUp(String name, String email, String password, String confirm, boolean terms) {
		SignUp signUp = Robolectric.setupActivity(SignUp.class);
		((EditText) signUp.findViewById(R.id.txtNickname)).setText(name);
		((EditText) signUp.findViewById(R.id.txtUserName)).setText(email);
		((EditText) signUp.findViewById(R.id.txtPassword)).setText(password);
		((EditText) signUp.findViewById(R.id.txtConfirmPassword)).setText(confirm);
		((CheckBox) signUp.findViewById(R.id.cbxTermsOfUse)).setChecked(terms);
		// Submits whatever was typed, valid or not. The terms flag decides whether the last check
		// passes.
		signUp.findViewById(R.id.btSubmitForm).performClick();
		return signUp;
	}

	@Test
	public void signUpChecksTheFormInItsOrder() throws Exception {
		// Each row keeps every earlier rule valid, so its alert shows which check comes next. A
		// blank name wins over a bad e-mail, and with every field valid but terms unchecked, the
		// terms message comes last.
		String[][] cases = {
				{ " ", "bad", "", "", "Please enter with your name." },
				{ "Eve", "", "", "", "Please enter with your email." },
				{ "Eve", "eve@example", "secret1", "secret1", "Please enter a valid email address to continue." },
				{ "Eve", "eve@example.com", "", "", "Please enter with your password." },
				{ "Eve", "eve@example.com", "sec ret1", "sec ret1", "Password field must not contain spaces." },
				{ "Eve", "eve@example.com", "abc", "abc", "Password must have at least 6 characters." },
				{ "Eve", "eve@example.com", "secret1", "secret2", "Passwords do not match, please try again." },
				{ "Eve", "eve@example.com", "secret1", "secret1", "You must accept with 'Privacy and Policy' and 'Terms of Use' before continue." } };
		AlertDialog before = null;
		for (String[] c : cases) {
			fillSignUp(c[0], c[1], c[2], c[3], false);
			before = nextAlert(before);
			assertEquals(c[4], message(before));
		}
	}

	@Test
	public void passwordStrengthLabelFollowsTheScore() {
		SignUp signUp = Robolectric.setupActivity(SignUp.class);
		EditText password = (EditText) signUp.findViewById(R.id.txtPassword);
		// The label changes as the text changes, with no submit. Three letters rate Weak, six
		// letters plus a digit rate Good, mixed case with digits and a symbol rates Strong, and
		// empty text clears the label.
		String[][] cases = { { "abc", "Weak" }, { "abcdef1", "Good" }, { "Abcdef12!", "Strong" }, { "", "" } };
		for (String[] c : cases) {
			password.setText(c[0]);
			assertEquals(c[0], c[1], text(signUp, R.id.passwordForce));
		}
	}

	@Test
	public void signUpShowsActivationThenTheNewAccountSignsIn() throws Exception {
		SignUp signUp = fillSignUp("Eve", "eve@example.com", "secret1", "secret1", true);
		// Success is seen as the lblAlmostThere view turning up in the layout.
		waitUntil(() -> signUp.findViewById(R.id.lblAlmostThere) != null);
		signUp.findViewById(R.id.btSignIn).performClick();
		assertEquals(Login.class, started(signUp));

		// Registering the same e-mail a second time must be refused with the service's message.
		fillSignUp("Eve", "eve@example.com", "secret1", "secret1", true);
		assertEquals("This e-mail is already registered.", message(nextAlert(null)));

		Login login = ServiceStandIn.signIn("eve@example.com", "secret1");
		// A token appearing in the preferences marks the login reply as handled.
		waitUntil(() -> !TokenDAO.getToken(login).equals("NOT_FOUND"));
		assertEquals(Inbox.class, started(login));
	}

	@Test
	public void aboutShowsVersionAndBuild() {
		About about = Robolectric.setupActivity(About.class);
		String shown = text(about, R.id.aboutText);
		assertTrue(shown, shown.contains("Version Barcelona") && shown.contains("110,654"));
		// No leftover brace means every placeholder in the about text was filled in.
		assertFalse(shown.contains("{"));
		assertTrue(text(about, R.id.clickHereForFeedback).startsWith("Click here"));
	}

	@Test
	public void logOffDeletesTheTokenAndOpensLogin() throws Exception {
		ServiceStandIn.signInSeededUser();
		MyFeed feed = Robolectric.setupActivity(MyFeed.class);
		// Logging off must clear the token, open Login and show the log-off toast.
		shadowOf(feed).clickMenuItem(R.id.log_off);
		assertEquals("NOT_FOUND", TokenDAO.getToken(feed));
		assertEquals(Login.class, started(feed));
		assertEquals(feed.getString(R.string.log_off_toast), ShadowToast.getTextOfLatestToast());
	}
}
