/*
 * Posts the typed e-mail and password to the logon URL through a ServiceHandler while the progress
 * dialog is shown, and handleLogin acts on the JSON reply. A token in the reply is stored with the
 * user id, and the inbox replaces this screen. A message in the reply is shown in an alert. Sign
 * up opens its own screen.
 */
package com.zalvomex.ucqstash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.list.Utils;
import com.zalvomex.ucqstash.services.ServiceHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in. The service answers the token and the user id, or a message.
 */
public class Login extends BasicScreen implements View.OnClickListener {

	private EditText txtLogin;
	private EditText txtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		tracker.trackPageView("/loginMobile");

		txtLogin = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		((Button) findViewById(R.id.btSignIn)).setOnClickListener(this);
		((Button) findViewById(R.id.btSignUp)).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the inherited refresh, add playlist and search menu hidden before
		// anyone is signed in.
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSignIn:
			dialog.setMessage(getString(R.string.logging_in));
			dialog.show();
			ServiceHandler s = new ServiceHandler(this, Constants.LOGIN, Constants.HTTP_POST);
			s.addParameter("email", txtLogin.getText().toString());
			s.addParameter("password", txtPassword.getText().toString());
			s.execute(ServiceURL.getBaseURL(this) + ServiceURL.LOGON);
			break;
		case R.id.btSignUp:
			startActivity(new Intent(this, SignUp.class));
			break;
		}
	}

	public void handleLogin(JSONObject jsonResponse) {
		try {
			if (jsonResponse.has("token")) {
				// Token and user id are saved before Inbox starts, and finish drops Login from the
				// back stack.
				TokenDAO.saveToken(this, jsonResponse.getString("token"));
				Utils.saveToUserPreferences(this, "userID", jsonResponse.getString("userId"));
				startActivity(new Intent(this, Inbox.class));
				finish();
			} else if (jsonResponse.has("message")) {
				// The message arrives nested, as {"message":{"message":"..."}}. A reply with
				// neither key changes nothing.
				showAlert(getString(R.string.login_failed),
						jsonResponse.getJSONObject("message").getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
