/*
 * Gives every screen that calls the services one analytics tracker, one shared ProgressDialog,
 * alert helpers and the options menu. Refresh calls onRefreshRequested, which subclasses override.
 * Add playlist opens a name prompt whose OK button builds the add-queue URL, shows the progress
 * dialog and runs a ServiceHandler GET. handleAddPlaylist then reports the outcome with a toast or
 * an alert. showNoInternetConnectionAlert replaces the progress dialog with an error alert.
 */
package com.zalvomex.ucqstash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.services.ServiceHandler;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.json.JSONObject;

/**
 * Base of every screen that talks to the services: the analytics tracker, the shared progress
 * dialog, the alerts ServiceHandler shows, and the options menu (refresh, add playlist, search).
 */
public class BasicScreen extends Activity {

	protected GoogleAnalyticsTracker tracker;
	protected ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		// One dialog per screen is reused by every call that shows progress, so
		// dismissProgressDialog closes whichever call last showed it.
		dialog = new ProgressDialog(this);
	}

	public BasicScreen getCurrentScreen() {
		return this;
	}

	public void showAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.alert_dialog_ok, null);
		alert.show();
	}

	public void showNoInternetConnectionAlert() {
		// Dismissed first so the spinner does not stay up behind the error alert.
		dismissProgressDialog();
		showAlert(getString(R.string.error_no_internet_connection_title),
				getString(R.string.error_no_internet_connection_message));
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Screens that show a list reload it here.
	 */
	public void onRefreshRequested() {
	}

	public void handleAddPlaylist(JSONObject jsonResponse) {
		// optBoolean yields false when the key is missing, so a reply without responseStatus
		// counts as a failure, just like a null reply.
		if (jsonResponse != null && jsonResponse.optBoolean("responseStatus")) {
			Toast.makeText(this, R.string.playlist_added, Toast.LENGTH_SHORT).show();
		} else {
			showAlert("Alert", getString(R.string.playlist_not_added));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// Every subclass that does not override this gets the same inbox_menu, and returning true
		// makes it show.
		inflater.inflate(R.menu.inbox_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			onRefreshRequested();
			return true;
		case R.id.add_playlist:
			getAddPlaylistDialog().show();
			return true;
		case R.id.search:
			onSearchRequested();
			return true;
		default:
			// Items this class does not know fall through, so the framework or a subclass can
			// handle them.
			return super.onOptionsItemSelected(item);
		}
	}

	private AlertDialog.Builder getAddPlaylistDialog() {
		// Final because the OK listener reads the typed name when the button is pressed, after
		// this method has returned.
		final EditText name = new EditText(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.add_playlist);
		alert.setMessage(R.string.playlist_name);
		alert.setView(name);
		alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				addPlaylist(name.getText().toString());
			}
		});
		alert.setNegativeButton(R.string.alert_dialog_cancel, null);
		return alert;
	}

	private void addPlaylist(String playlistName) {
		String token = TokenDAO.getToken(this);
		// Without a stored token nothing is sent and no dialog appears.
		if (!token.equals("NOT_FOUND")) {
			String urlConnection = ServiceURL.getBaseURL(this) + ServiceURL.ADD_QUEUE;
			urlConnection = urlConnection.replace("{token}", token)
					.replace("{playlistname}", Uri.encode(playlistName));
			dialog.setMessage(getString(R.string.adding_playlist));
			dialog.show();
			ServiceHandler s = new ServiceHandler(this, Constants.ADD_PLAYLIST, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}
}
