/*
 * Runs the account registration screen. It builds the form and shows a live password strength
 * label as the user types. On submit it checks the fields in a fixed order and posts them to the
 * registration service through a ServiceHandler built with this activity and the sign-up code.
 * handleSignUp reads the JSON reply: a flag of "1" swaps in an activation notice whose button
 * opens the login screen, and any other reply shows an alert. The tracker and progress dialog are
 * not declared here, so they come from the superclass.
 */
package com.zalvomex.ucqstash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.services.ServiceHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends BasicScreen implements View.OnClickListener {

	private EditText txtNickname;
	private EditText txtLogin;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private CheckBox termAgreement;
	private CheckBox subscribeNewsletter;
	private TextView lblTermsOfUse;
	private TextView passwordForce;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_up);

		txtNickname = (EditText) findViewById(R.id.txtNickname);
		txtLogin = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		passwordForce = (TextView) findViewById(R.id.passwordForce);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		termAgreement = (CheckBox) findViewById(R.id.cbxTermsOfUse);
		subscribeNewsletter = (CheckBox) findViewById(R.id.cbxSubscribeNews);
		lblTermsOfUse = (TextView) findViewById(R.id.lblTermsOfUse);

		/* Tracking: REGISTRATION - Form Loaded */
		tracker.trackEvent("Registrations", "Registration_Form_Loaded", "Android", 1);
		tracker.trackPageView("/createAccountFromMobile");

		TextWatcher passwordWatcher = new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the label on every edit, so it always matches the current password,
				// including after deletions.
				passwordStrength(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		};

		txtPassword.addTextChangedListener(passwordWatcher);
		// Starts checked, so "true" is sent for the newsletter unless the user unticks it.
		subscribeNewsletter.setChecked(true);
		Button continueButton = (Button) findViewById(R.id.btSubmitForm);
		continueButton.setOnClickListener(this);

		String text = "I agree to the <a href=\"http://stash.example/static/termsOfUse.do\">Terms of Use</a> and <a href=\"http://stash.example/static/privacyPolicy.do\">Privacy Policy</a>";
		lblTermsOfUse.setText(Html.fromHtml(text));
		// fromHtml only turns the anchors into link spans, and without LinkMovementMethod tapping
		// them would do nothing.
		lblTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());		
	}

	public void onRestart()
	{
		super.onRestart();
	}

	public void onResume()
	{
		super.onResume();
	}


	public void onClick(View v) {
		// Only the submit button is handled here, and clicks from any other view id fall through
		// with no effect.
		switch(v.getId()){
		case R.id.btSubmitForm:
			registerUser();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means this screen shows no options menu.
		return false;
	}

	public void handleSignUp(JSONObject jsonResponse){

		// A reply with "flag" is handled before "message", and a reply with neither key does
		// nothing and leaves the form as it is.
		if (jsonResponse.has("flag")) {
			try {
				if (jsonResponse.getString("flag").equals("1")) {
					// Replacing the content view discards the form, so the button and label below
					// must be looked up in the new layout.
					setContentView(R.layout.activate_account);
					tracker.trackPageView("/createAccountSuccessFromMobile");
					/* Tracking: REGISTRATION - Activation email. */
					tracker.trackEvent("Registrations", "Activation_Email_Sent", "Android", 1);
					Button login = (Button) findViewById(R.id.btSignIn);
					TextView lblAlmostThere = (TextView) findViewById(R.id.lblAlmostThere);
					lblAlmostThere.setText(Html.fromHtml("You’re almost there!<br><br>Please check your email for your DivX Stash account activation link.<br><br>If it feels like it’s taking too long, check your spam folder.<br><br>You can also register at <a href=\"http://stash.example\">http://stash.example</a>."));
					lblAlmostThere.setMovementMethod(LinkMovementMethod.getInstance());		
					login.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							gotoLogin();
						}
					});
				} else {
					showAlert("Fail", "Fail during Registration");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (jsonResponse.has("message")){
			try {
				// The error text sits one level down, inside a nested "message" object.
				showAlert("Registration Fail", jsonResponse.getJSONObject("message").getString("message"));				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

	}

	private Double passwordStrength(String pass)
	{

		Double returnValue;
		// Each band is a third of 100, so scores below 33.3 give 0, below 66.7 give 1, and the
		// rest give 2.
		Double partial = 100.0 / 3;
		Double partialStrength = passwordPartialStrength(pass);

		if (partialStrength >= 100) {
			returnValue = 2.0;
		}
		else {
			// For example, "Abc12345" scores 70, and floor(70 / 33.33) = 2 gives "Strong".
			returnValue = Math.floor(partialStrength / partial);
		}

		if (returnValue == 0) {
			passwordForce.setText("Weak");
		}else if (returnValue == 1){
			passwordForce.setText("Good");
		}else{
			passwordForce.setText("Strong");
		}

		// An empty password scores 0 and is first labelled "Weak", so this blanks the label
		// afterwards.
		if (pass.length() == 0) {
			passwordForce.setText("");
		}

		return returnValue;

	}

	private Double passwordPartialStrength(String partialPass)
	{

		final int length = partialPass.length();
		int letters = 0;
		int numbers = 0;
		int special = 0;
		int upperCase = 0;
		char[] chars = partialPass.toCharArray();

		for (int i=0; i< length; i++) {
			// Counts the characters with codes 48 to 57, which are the ASCII digits.
			if (chars[i] > 47 && chars[i] < 58) {
				numbers++;
			}
		}

		for (int i=0; i< length; i++) {
			// Codes 65 to 90 are upper case and 97 to 122 are lower case. Everything else counts
			// as special, including digits, which is why the digit count is subtracted from
			// special afterwards.
			if (chars[i] > 64 && chars[i] < 91) {
				upperCase++; 
			}else if ((chars[i] > 96) && chars[i] < 123) {
				// do nothing
			}else{
				special++;
			}
		}

		//special
		special = special - numbers;

		//length
		if (length < 4) {
			letters = 0;
		}else{
			// Passwords shorter than 4 get no length credit, which leaves the base score at -20
			// before bonuses.
			letters = length;
		}

		if (letters > 5) {letters = 5;}
		if (special > 3) {special = 3;}
		if (upperCase > 3) {upperCase = 3;}
		if (numbers > 3) {numbers = 3;}

		// "Abc12345" traced: length 8 caps at 5, giving 50 - 20 = 30. Five digits cap at 3 for
		// +30, one upper-case letter adds +10 and there are no specials, so the total is 70.
		Double returnValue = (double) ((letters * 10) - 20);
		returnValue = returnValue + (numbers * 10) + (special * 15) + (upperCase * 10);

		// Clamping keeps the score between 0 and 100, so short, plain passwords still land on 0.
		if (returnValue < 0) {
			returnValue = 0.0;
		}
		if (returnValue > 100) {
			returnValue = 100.0;
		}


		return returnValue;

	}

	/**
	 * The checks run in order and stop at the first failure, so the user sees exactly one alert
	 * per submit.
	 */
	private Boolean validateForm() {
		Boolean formIsValid = true;

		if (txtNickname.getText().toString().trim().equals("")) {
			showAlert("Blank Fields", "Please enter with your name.");
			formIsValid = false;
			tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);

		} else if (txtLogin.getText().toString().equals("")) {
			showAlert("Blank Fields", "Please enter with your email.");
			formIsValid = false;
			tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);

		} else {
			// matches() requires the whole text to fit, with an ending of at least 2 letters after
			// the last dot.
			Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
			Matcher matcher = pattern.matcher(txtLogin.getText().toString());
			// matches() must cover the whole text, so trailing characters after a valid address
			// make it fail.
			if(!matcher.matches()) {
				showAlert("Invalid Email", "Please enter a valid email address to continue.");
				formIsValid = false;
				tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);

			} else if (txtPassword.getText().toString().equals("")){
				showAlert("Blank Fields", "Please enter with your password.");
				formIsValid = false;
				tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);
			} else if (txtPassword.getText().toString().contains(" ")){
				showAlert("Invalid Password", "Password field must not contain spaces.");
				formIsValid = false;
				tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);
			} else if (!(txtPassword.getText().toString().length() >= 6 && txtPassword.getText().toString().length() <= 16)){
				showAlert("Invalid Password", "Password must have at least 6 characters.");
				formIsValid = false;
			} else if (!txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
				showAlert("Password doesn't match", "Passwords do not match, please try again.");
				formIsValid = false;
				tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);
			} else if (!termAgreement.isChecked()) {
				showAlert("Terms of Use and Privacy Policy", "You must accept with 'Privacy and Policy' and 'Terms of Use' before continue.");
				formIsValid = false;
				tracker.trackEvent("Registrations", "Registration_Form_Error", "Android", 1);
			}
		}
		return formIsValid;
	}
	private void registerUser() {
		if (validateForm()) {
			StringBuilder url = new StringBuilder();
			// The service path is appended to a base URL that is looked up with this context.
			url.append(ServiceURL.getBaseURL(this)).append("registration/register-user");
			String urlConnection = url.toString();

			try {
				// The fields are read as typed, and only the name was trimmed, during validation.
				ServiceHandler sh = new ServiceHandler(SignUp.this, Constants.SIGN_UP, Constants.HTTP_POST);
				sh.addParameter("deviceid", "5");
				sh.addParameter("email", txtLogin.getText().toString());
				sh.addParameter("name",txtNickname.getText().toString());
				sh.addParameter("password", txtPassword.getText().toString());					
				if (subscribeNewsletter.isChecked()) {
					sh.addParameter("newsletter", "true");	
				} else {
					sh.addParameter("newsletter", "false");	
				}
				
				// The dialog is shown before the request starts, so it stays up while the request
				// runs.
				dialog.setMessage("Registering...");
				dialog.show();
				
				sh.execute(urlConnection);	
				
			} catch (Exception e) {
				// Any exception while building or starting the request replaces the request with
				// this alert.
				showAlert("Connection Failed", "Fail during the connection to the server");
			}
		}
	}

	private void gotoLogin() {
		Intent intent = new Intent(SignUp.this, Login.class);
		// Starts the login screen on top of this one; this activity is not finished.
		startActivity(intent);
	}

}
