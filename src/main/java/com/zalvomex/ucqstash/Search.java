package com.zalvomex.ucqstash;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvomex.ucqstash.adapters.LazyAdapter;
import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.model.Video;
import com.zalvomex.ucqstash.services.ServiceHandler;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Main class for handle the search events
 * 
 */
public class Search extends BasicScreen implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// Adapter for the search list
	LazyAdapter adapter;
	// Search list
	ListView list;
	// Current page (default is the first page)
	private int currentPage = 1;
	// Search result
	private ArrayList<Video> searchResults;

	/**
	 * Shows alerts
	 */
	@Override
	public void showAlert(String title, String message) {
		// Plain dialog whose OK button only closes it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.setTitle(title);
		alert.setMessage(message);
		alert.show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Start the Google Analytics tracking
		tracker = GoogleAnalyticsTracker.getInstance();

		// Setting the view
		setContentView(R.layout.search);
		list = (ListView) findViewById(android.R.id.list);

		// Getting the intent from the searchable configuration
		Intent intent = getIntent();
		// Only a search intent starts a query. Any other launch leaves the list empty.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			// Putting feedback for the user
			dialog.setMessage("Searching " + query + "...");
			dialog.show();

			getVideos(query);
		}
	}

	@Override
	protected void onDestroy() {

		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {

			}
		}

		super.onDestroy();
	}

	/**
	 * Handles the video click.
	 * 
	 * @param adapter
	 *            The adapter where the click happened.
	 * @param view
	 *            The view
	 * @param position
	 *            Index of the video in the list
	 * @param id
	 *            Not used
	 */
	public void onItemClick(final AdapterView<?> adapter, final View view,
			final int position, final long id) {

		// Show what the user is doing
		dialog.setMessage(getString(R.string.loading_video_info));
		// The dialog is hidden again just before startActivity below, so it shows only briefly.
		dialog.show();
		// Add little haptic feedback
		list.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// Create bundle for extra values
		Bundle data = new Bundle();
		// The whole result list is passed so the playback screen can step through it from this
		// position.
		data.putInt("position", position);
		data.putSerializable("videosList", searchResults);

		// Go to the VideoPlayback class
		Intent it = new Intent(this, VideoPlayback.class);
		it.putExtras(data);

		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}

		// Run Intent
		startActivity(it);

	}

	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Retrieves the videos list from the JSONObject
	 * 
	 * @param json
	 */
	public void handleSearchList(JSONObject json) {
		try {
			// Handle video list
			if (json.has("message")) {
				JSONObject answerMessage = json.getJSONObject("message");

				// Code "2" gets a fixed message. Any other code shows the server's own text.
				if (answerMessage.getString("code").equals("2")) {
					showAlert("Alert", "Keyword must have at least 2 characters.");
				} else {
					showAlert("Alert", answerMessage.getString("message"));
				}
			} else {
				// Initialize the search result array
				if (searchResults == null) {
					// Results accumulate across calls. The list is created once and never cleared
					// here.
					searchResults = new ArrayList<Video>();
				}

				if (json.has("bookmarkList")) {
					JSONArray videosArray = json.getJSONArray("bookmarkList");
					for (int i = 0; i < videosArray.length(); i++) {
						JSONObject obj = videosArray.getJSONObject(i);

						// bookmarkId is read without a has() check. An entry lacking it throws,
						// and the catch then drops the rest of the list.
						Video video = new Video();

						// Find each field and assign it to the temporary
						// object.
						video.setBookmarkId(obj.getString("bookmarkId"));

						if (obj.has("title")) {
							video.setTitle(obj.getString("title"));
						}

						if (obj.has("length")) {
							video.setLength(obj.getString("length"));
						}

						if (obj.has("formatProviderName")) {
							video.setProvider(obj.getString("formatProviderName"));
						}

						if (obj.has("releaseDate")) {
							video.setReleaseDate(obj.getString("releaseDate"));
						}

						if (obj.has("urlThumbnail")) {
							video.setThumbnailURL(obj.getString("urlThumbnail"));
						}

						if (obj.has("shortProviderName")) {
							video.setShortProviderName(obj
									.getString("shortProviderName"));
						}

						if (obj.has("androidPlayable")) {
							video.setAndroidPlayable(obj.getString("androidPlayable"));
						}

						searchResults.add(video);
					}

					// Update the view
					adapter = new LazyAdapter(Search.this, searchResults);
					// A new adapter is built over the same accumulated list each time.
					adapter.notifyDataSetChanged();
					list.setAdapter(adapter);
				} else {
					// Steps the page back because the requested page returned nothing. currentPage
					// is only read when the URL is built.
					currentPage = currentPage - 1;

					// Warn user
					showAlert("No videos found",
							"It wasn't found any video for this keyword");
				}

				// Passing the ListView to the context menu
				registerForContextMenu(list);

				// Implementing the click listener
				list.setOnItemClickListener(Search.this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds up the service url and starts the service execution.
	 */
	private void getVideos(String query) {
		tracker.trackPageView("/search");

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));

		// Placeholders are filled below, with numberofitems fixed at 25 per page.
		url.append("bookmark/search/token/{token}/keywords/{keyword}/pagenumber/{pagenumber}/numberofitems/{numberofitems}");

		String urlConnection = url.toString();

		String token = TokenDAO.getToken(this);

		// Only if have a valid token
		if (!token.equals("NOT_FOUND")) {
			// With no stored token ("NOT_FOUND") no request is sent, and the dialog shown in
			// onCreate is hidden below. The keyword is encoded whole, so a space becomes %20 and
			// a slash %2F.
			urlConnection = urlConnection.replace("{token}", token);
			// Converting the keyword to URL format
			urlConnection = urlConnection.replace("{keyword}",
					Uri.encode(query));
			urlConnection = urlConnection.replace("{pagenumber}",
					String.valueOf(currentPage));
			urlConnection = urlConnection
					.replace(
							"{numberofitems}",
							String.valueOf(Constants.MAX_ELEMENTS_PER_PAGE));

			ServiceHandler s = new ServiceHandler(this, Constants.SEARCH, Constants.HTTP_GET);

			// Executing the service
			s.execute(urlConnection);
		} else {
			dismissProgressDialog();
		}
	}
}
