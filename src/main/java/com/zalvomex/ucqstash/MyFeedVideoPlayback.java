/*
 * Shows one video from a list passed in the launching intent's extras (selected index, a
 * FeedDetails object and a list of Feed), and lets the user step to the previous or next video,
 * stash the current one, or open it in an external viewer. Previous and Next change actualVideo,
 * then loadVideoInfo posts a video-info request through ServiceHandler. handleFeedDetails rebuilds
 * feedDetails and the labels from a JSON response, and handleStashItService updates the stash
 * button. The current index and details are written back into the intent extras, and button
 * enablement keeps actualVideo inside the list.
 */
package com.zalvomex.ucqstash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.list.ImageLoader;
import com.zalvomex.ucqstash.list.Utils;
import com.zalvomex.ucqstash.model.Feed;
import com.zalvomex.ucqstash.model.FeedDetails;
import com.zalvomex.ucqstash.services.ServiceHandler;
import com.zalvomex.ucqstash.util.NetworkMonitor;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFeedVideoPlayback extends BasicScreen implements
		View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult when the external player is opened.
	 */
	private static final int PLAY_VIDEO = 1;

	private ArrayList<Feed> myFeeds;

	private Button btPrevious;
	private Button btNext;

	/**
	 * Index into myFeeds of the video on screen; Previous is disabled at 0 and Next at the last
	 * index, which keeps it in range.
	 */
	private int actualVideo;

	private ImageView thumbnail;
	private TextView description;
	private Button stashIt;
	private TextView feedTitle;

	/**
	 * Details of the video on screen; replaced wholesale by handleFeedDetails and copied back into
	 * the intent.
	 */
	private FeedDetails feedDetails;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_feed_video_playback);

		stashIt = (Button) findViewById(R.id.stash_it);
		description = (TextView) findViewById(R.id.description);
		thumbnail = (ImageView) findViewById(R.id.imgThumbnail);
		feedTitle = (TextView) findViewById(R.id.lblTitle);

		Bundle bundle = getIntent().getExtras();

		// getInt yields 0 when the extra is absent, so the first video is assumed.
		actualVideo = bundle.getInt("selectedVideo");
		feedDetails = (FeedDetails) bundle.getSerializable("feedDetails");

		ImageLoader imgLoader = new ImageLoader(MyFeedVideoPlayback.this);
		thumbnail.setTag(feedDetails.getThumbnailURL());
		imgLoader.displayImage(feedDetails.getThumbnailURL(), thumbnail);

		myFeeds = (ArrayList<Feed>) bundle.getSerializable("videosList");

		btPrevious = (Button) findViewById(R.id.btPrevious);
		btPrevious.setOnClickListener(this);

		btNext = (Button) findViewById(R.id.btNext);
		btNext.setOnClickListener(this);

		// Example: index 0 disables Previous here; with a list of 5 videos, index 4 disables Next
		// below.
		if (actualVideo <= 0) {
			btPrevious.setEnabled(false);
			btPrevious.setClickable(false);
		}

		// If no list was passed, the last-index check is skipped and Next stays enabled.
		if (myFeeds != null) {
			if (actualVideo == myFeeds.size() - 1) {
				btNext.setEnabled(false);
				btNext.setClickable(false);
			}
		}

		feedTitle.setText(feedDetails.getTitle());
		if (!feedDetails.getDescription().equals("")) {
			this.description.setText("Description: "
					+ feedDetails.getDescription());
		}

		// Boolean.valueOf is true only for "true" in any letter case, so any other value, null
		// included, leaves Stash It enabled.
		stashIt.setClickable(!Boolean.valueOf(feedDetails.getStashed()));
		stashIt.setEnabled(!Boolean.valueOf(feedDetails.getStashed()));
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		// Errors from dismissing are swallowed so super.onDestroy still runs.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {

			}
		}

		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the enabled state saved under the same key in onSaveInstanceState.
		stashIt.setEnabled(savedInstanceState.getBoolean("stashItButtonState"));
		stashIt.setClickable(savedInstanceState
				.getBoolean("stashItButtonState"));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putInt("position", actualVideo);
		savedInstanceState
				.putBoolean("stashItButtonState", stashIt.isEnabled());

		super.onSaveInstanceState(savedInstanceState);
	}

	public void handleFeedDetails(JSONObject json) {

		try {
			// Hides the progress dialog shown by getFeedDetails before the response is applied.
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}

			// Handle video details
			if (json != null) {
				// A response without metadataAdapter leaves the screen and feedDetails as they
				// were.
				if (json.has("metadataAdapter")) {
					// A fresh object means fields missing from the response stay unset instead of
					// carrying over from the previous video.
					feedDetails = new FeedDetails();

					JSONObject feedObj = json.getJSONObject("metadataAdapter");

					if (feedObj.has("title")) {
						feedDetails.setTitle(feedObj.getString("title"));
						feedTitle.setText(feedDetails.getTitle());
					}

					// Cleared first so a video without a description does not keep the previous
					// video's text.
					this.description.setText("");
					if (feedObj.has("description")) {
						feedDetails
								.setDescription(feedObj.getString("description"));
						if (!feedDetails.getDescription().equals("")) {
							this.description.setText("Description: "
									+ feedDetails.getDescription());
						}
					}

					if (feedObj.has("bookmarkId")) {
						feedDetails
								.setBookmarkID(feedObj.getString("bookmarkId"));
					}

					if (feedObj.has("length")) {
						feedDetails.setVideoLength(feedObj.getString("length"));
					}

					if (feedObj.has("thumbnailUrl")) {
						feedDetails.setThumbnailURL(feedObj
								.getString("thumbnailUrl"));
					}

					if (feedObj.has("webPlayerURL")) {
						feedDetails.setVideoURL(feedObj
								.getString("webPlayerURL"));
					}

					if (feedObj.has("provider")) {
						feedDetails.setShortProviderName(feedObj
								.getString("provider"));
					}

					// The button is only updated when the response carries stashed; otherwise it
					// keeps its earlier state.
					if (feedObj.has("stashed")) {
						feedDetails.setStashed(feedObj.getString("stashed"));
						stashIt.setClickable(!Boolean.valueOf(feedDetails
								.getStashed()));
						stashIt.setEnabled(!Boolean.valueOf(feedDetails
								.getStashed()));
					}

					ImageLoader imgLoader = new ImageLoader(
							MyFeedVideoPlayback.this);
					thumbnail.setTag(feedDetails.getThumbnailURL());
					imgLoader.displayImage(feedDetails.getThumbnailURL(),
							thumbnail);

					// Keeps the intent's extras in step with the video now shown.
					getIntent().putExtra("feedDetails", feedDetails);
				}
			} else {
				// A null response is reported to the user as an unsupported video.
				showAlert("Unsupported Video",
						"Sorry! The video is currently unsupported. Please pick another one.");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void handleStashItService(JSONObject json) {

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.hide();
			}

			// Handle response
			if (json != null) {
				// getBoolean throws if the key is missing, which the catch below absorbs; a false
				// status leaves the button enabled.
				if (json.getBoolean("responseStatus")) {
					feedDetails.setStashed("true");

					stashIt.setClickable(false);
					stashIt.setEnabled(false);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts the current bookmark ID to the stash endpoint, with a progress dialog shown while it
	 * runs.
	 */
	public void stashItClick(View v) {
		dialog.setMessage(getString(R.string.stashing_video));
		dialog.show();

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));

		url.append("facebook/stash-bookmark");

		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(MyFeedVideoPlayback.this,
				Constants.MY_FEED_STASH_IT, Constants.HTTP_POST);

		s.addParameter("bookmarkID", feedDetails.getBookmarkID());

		s.execute(urlConnection);
	}

	public void playButtonClick(View v) {
		Intent videoClient = new Intent(Intent.ACTION_VIEW);
		if (feedDetails.getShortProviderName().equals("youtube")) {
			videoClient.setData(Uri.parse(feedDetails.getVideoURL()));
		} else {
			videoClient.setDataAndType(Uri.parse(feedDetails.getVideoURL()),
					"video/*");
		}
		startActivityForResult(videoClient, PLAY_VIDEO);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btPrevious:
			// Both directions check connectivity before changing the index.
			if (!NetworkMonitor.hasNetworkAvailable(this)) {
				showAlert(
						getString(R.string.error_no_internet_connection_title),
						getString(R.string.error_no_internet_connection_message));
			} else {
				goPrev();
			}
			break;

		case R.id.btNext:
			if (!NetworkMonitor.hasNetworkAvailable(this)) {
				showAlert(
						getString(R.string.error_no_internet_connection_title),
						getString(R.string.error_no_internet_connection_message));
			} else {
				goNext();
			}
			break;

		default:
			break;
		}
	}

	private void goNext() {

		// No bound check here; the range is kept by Next being disabled at the last index.
		actualVideo++;
		loadVideoInfo(actualVideo);

		// Moving forward always leaves an earlier video, e.g. going from 0 to 1 re-enables
		// Previous.
		if (!btPrevious.isEnabled()) {
			btPrevious.setEnabled(true);
			btPrevious.setClickable(true);
		}

		// Example: with 3 videos, reaching index 2 disables Next.
		if (actualVideo == myFeeds.size() - 1) {
			btNext.setEnabled(false);
			btNext.setClickable(false);
		}

		getIntent().putExtra("selectedVideo", actualVideo);
	}

	private void goPrev() {

		// The index changes even if loadVideoInfo falls back to its no-network alert.
		actualVideo--;
		loadVideoInfo(actualVideo);

		// Moving back always leaves a later video, so Next is re-enabled.
		if (!btNext.isEnabled()) {
			btNext.setEnabled(true);
			btNext.setClickable(true);
		}

		// Reaching the first video disables Previous.
		if (actualVideo == 0) {
			btPrevious.setEnabled(false);
			btPrevious.setClickable(false);
		}

		getIntent().putExtra("selectedVideo", actualVideo);
	}

	/**
	 * Builds the base URL plus the video-info path and posts the user ID and video URL, tagged
	 * MY_FEED_VIDEO_INFO.
	 */
	private void getFeedDetails(String userID, String videoURL) {

		dialog.setMessage(getString(R.string.loading_feed_info));
		dialog.show();

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));

		url.append("facebook/get-video-info");

		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(MyFeedVideoPlayback.this,
				Constants.MY_FEED_VIDEO_INFO, Constants.HTTP_POST);

		s.addParameter("userID", userID);
		s.addParameter("URL", videoURL);

		s.execute(urlConnection);
	}

	private void loadVideoInfo(int selectedVideo) {

		if (!NetworkMonitor.hasNetworkAvailable(this)) {
			showAlert(getString(R.string.error_no_internet_connection_title),
					getString(R.string.error_no_internet_connection_message));
		} else {

			// The index must be within myFeeds, or get throws.
			Feed feed = myFeeds.get(selectedVideo);
			// User ID comes from stored preferences, not from the intent.
			String userID = Utils.getFromUserPreferences(this, "userID");
			String videoURL = feed.getVideoURL();

			getFeedDetails(userID, videoURL);
		}
	}

}
