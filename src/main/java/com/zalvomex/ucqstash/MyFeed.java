/*
 * Shows the user's Facebook video feed in a list, loading it through a backend service that
 * receives the Facebook access token. Each of the three loaders (getMyFeeds, getMoreFeeds,
 * getNewFeeds) records its request kind in actualService. It then either calls its service
 * directly with an open session, or opens a session and resumes in SessionStatusCallback.
 * handleMyFeedList merges returned feeds into myFeeds, which the adapter shares and whose first
 * and last dates anchor the refresh and paging requests. Tapping a row fetches video details, and
 * handleFeedDetails then opens the playback screen with the whole list.
 */
package com.zalvomex.ucqstash;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvomex.ucqstash.adapters.MyFeedLazyAdapter;
import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.list.Utils;
import com.zalvomex.ucqstash.model.FacebookUser;
import com.zalvomex.ucqstash.model.Feed;
import com.zalvomex.ucqstash.model.FeedDetails;
import com.zalvomex.ucqstash.services.ServiceHandler;
import com.zalvomex.ucqstash.util.NetworkMonitor;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row click listener, but handleMyFeedList installs it only after a feed response
 * arrives, so rows do nothing before the first load completes.
 */
public class MyFeed extends BasicScreen implements
AdapterView.OnItemClickListener  {

	private ListView list;
	private View footer;
	/**
	 * Kept so the loaders, which run later than onCreate, can restore a saved Facebook session
	 * from it; it is null on a fresh start.
	 */
	private Bundle savedInstanceState;
	private MyFeedLazyAdapter adapter;
	private Button popupMenuButton;
	private Dialog popupMenu;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	//The action made after the facebook status callback
	private int actualService;

	/**
	 * Index of the tapped row, stored because handleFeedDetails runs only after the details
	 * request returns and must pass the same index to playback.
	 */
	private int selectedVideo;

	/**
	 * The same list object is given to the adapter, so adding to it and calling
	 * notifyDataSetChanged updates the screen; the paging requests read its first and last
	 * elements, so those need at least one entry.
	 */
	private ArrayList<Feed> myFeeds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.my_feed);

		list = (ListView) findViewById(R.id.VideoList);

		footer = View.inflate(MyFeed.this,R.layout.video_list_footer, null);

		myFeeds = new ArrayList<Feed>();
		adapter= new MyFeedLazyAdapter(MyFeed.this, myFeeds);

		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		addShowMoreFooter();
		list.setAdapter(adapter);

		//Making the ListView and its footer INVISIBLE for the time the service
		//is retrieving the videos of the user
		footer.setVisibility(View.GONE);
		// Both stay hidden until handleMyFeedList receives a response carrying a data key.
		list.setVisibility(View.GONE);

		popupMenuButton = (Button) findViewById(R.id.popupMenuButton);
		popupMenuButton.setOnClickListener(viewClickListener);

		popupMenu = new Dialog(MyFeed.this);
		popupMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupMenu.setContentView(R.layout.popup_menu);
		popupMenu.setCanceledOnTouchOutside(true);

		Button myFeedButton = (Button) popupMenu.findViewById(R.id.my_feed_button);
		Button myStashButton = (Button) popupMenu.findViewById(R.id.my_stash_button);
		Button playlistsButton = (Button) popupMenu.findViewById(R.id.playlists_button);

		myFeedButton.setOnClickListener(menuItemListener);
		myStashButton.setOnClickListener(menuItemListener);
		playlistsButton.setOnClickListener(menuItemListener);

		// start user session and load the feeds
		this.getMyFeeds();
	}

	@Override
	protected void onDestroy() {
		// Any exception from dismissing during teardown is swallowed so that super.onDestroy is
		// always reached.
		if(this.dialog != null) {
			try {
				this.dialog.dismiss();
			}
			catch(Exception e) {
			}
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_feed_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.log_off:
			// close facebook session
			Session session = Session.getActiveSession();
			if (session != null && !session.isClosed()) {
				// Clears the cached Facebook token as well as closing, so the next open needs a
				// fresh login; the locally stored token is deleted next.
				session.closeAndClearTokenInformation();
			}
			// DELETE token information and force log-off
			TokenDAO.deleteToken(MyFeed.this);

			Intent it = new Intent(this.getCurrentScreen(), com.zalvomex.ucqstash.Login.class);
			it.putExtra("logout_finished", true);
			this.startActivity(it);
			Toast.makeText(getApplicationContext(), R.string.log_off_toast, Toast.LENGTH_SHORT).show();
			break;
		case R.id.about:
			it = new Intent(this.getCurrentScreen(), com.zalvomex.ucqstash.About.class);
			startActivity(it);
			break;
		case R.id.feedback:

			it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.addCategory(Intent.CATEGORY_BROWSABLE);
			it.setData(Uri.parse("http://forums.example/topics/new?product=video_stash"));
			this.startActivity(it);
			break;
		case R.id.refresh:
			onRefreshRequested();
			break;
		}
		return true;
	}

	@Override
	public void onRefreshRequested() {
		// With items present only entries newer than the first one are requested; an empty list
		// falls back to a full load because callNewFeedsService reads myFeeds.get(0).
		if(myFeeds.size() > 0) {
			getNewFeeds();
		} else {
			getMyFeeds();
		}
	}

	/**
	 * When the user clicks on a selection item of Popup Menu
	 */
	private View.OnClickListener menuItemListener = new View.OnClickListener() {
		public void onClick(View v) {
			menuItemClick(v);
		}
	};

	public void menuItemClick(View v) {

		// The menu is closed first in every case; my_feed_button has no case, so choosing it only
		// closes the menu while staying on this screen.
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
		Intent i;
		switch (v.getId()) {

		case R.id.my_stash_button:
			i = new Intent(this, Inbox.class);
			startActivity(i);
			break;

		case R.id.playlists_button:
			i = new Intent(this, CustomQueueList.class);
			startActivity(i);
			break;
		}
	}

	//Listener for user selection on which video to play
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Offline taps show an alert and send no request, leaving selectedVideo unchanged.
		if(!NetworkMonitor.hasNetworkAvailable(this)) {
			this.showAlert(
					this.getString(R.string.error_no_internet_connection_title),
					this.getString(R.string.error_no_internet_connection_message));
		}
		else {

			selectedVideo = position;
			// position indexes myFeeds directly, so tapping the third row gives position 2 and
			// myFeeds.get(2).
			Feed feed = myFeeds.get(selectedVideo);
			String userID = Utils.getFromUserPreferences(MyFeed.this, "userID");
			String videoURL = feed.getVideoURL();

			//Retrieving details of the selected video
			this.getFeedDetails(userID, videoURL);

		}
	}

	/**
	 * Displays the Popup Menu
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			showPopupMenu(v);
		}
	};

	private void showPopupMenu(View v) {
		popupMenu.show();
	}

	/**
	 * Loads the feeds, opening a Facebook session first if needed
	 */
	public void getMyFeeds() {

		//Setting the action made after the Status Callback
		actualService = Constants.MY_FEED_SERVICE;

		// The dialog is shown before the session check so it covers both a login round trip and
		// the service call.
		dialog.setMessage(this.getString(R.string.loading_feeds));
		dialog.show();

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// start Facebook video feed service
			callFeedsService(session.getAccessToken());
		} else {
			// Restoring from the saved bundle lets a session survive recreation of the activity;
			// if nothing usable comes back, a new Session is created below.
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null || !session.isOpened()) {
				session = new Session(MyFeed.this);
			}
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setPermissions(Arrays.asList("read_stream", "read_friendlists", "user_about_me"));
				// openForRead returns at once; the outcome arrives through statusCallback, which
				// uses actualService to decide which request to send.
				session.openForRead(openRequest.setCallback(statusCallback));
			}
		}
	}	

	/**
	 * Receives every session state change and sends the pending request with whatever token the
	 * session holds at that moment.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			// Which request runs depends on the last value stored in actualService by getMyFeeds,
			// getMoreFeeds or getNewFeeds, so a callback always runs the most recently started
			// load. The codes match the request codes passed to ServiceHandler.
			switch(actualService) {

			case Constants.MY_FEED_SERVICE:
				callFeedsService(session.getAccessToken());
				break;

			case Constants.GET_MORE_FEEDS:
				callShowMoreFeedsService(session.getAccessToken());
				break;

			case Constants.GET_NEW_FEEDS:
				callNewFeedsService(session.getAccessToken());
				break;
			}
		}
	}

	private void callFeedsService (String accessToken) {

		StringBuilder url = new StringBuilder();
		// Every service call is a POST to the base URL plus a fixed path, carrying parameters
		// added through addParameter.
		url.append(ServiceURL.getBaseURL(this)).append("facebook/get-my-feed");
		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(this, Constants.MY_FEED_SERVICE, Constants.HTTP_POST);
		s.addParameter("tokenAccess", accessToken);

		s.execute(urlConnection);
	}

	/**
	 * Builds a lookup from user id to user; a missing field keeps its default, so two entries
	 * without an id both use key 0 and the later one replaces the earlier.
	 */
	private Map<Long, FacebookUser> parseFacebookUser(JSONArray usersArray) throws JSONException {

		Map<Long, FacebookUser> users = new HashMap<Long, FacebookUser>();

		for(int i=0; i < usersArray.length(); i++) {

			JSONObject obj = usersArray.getJSONObject(i);

			//Default values
			long userID = 0L;
			String name = "";
			String avatarURL = "";

			if(obj.has("id")) {
				userID = obj.getLong("id");
			}

			if(obj.has("name")) {
				name = obj.getString("name");
			}

			if(obj.has("pic")) {
				avatarURL = obj.getString("pic");
			}

			FacebookUser user = new FacebookUser(userID, name, avatarURL);
			users.put(userID, user);
		}

		return users;
	}

	/**
	 * Clicking the footer loads the next page; getMoreFeeds then sets its own dialog message
	 * before the request.
	 */
	private void addShowMoreFooter() {
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				dialog.setMessage(getString(R.string.loading_more_videos));
				dialog.show();
				getMoreFeeds();
			}
		});
		list.addFooterView(footer);
	}

	/**
	 * Same flow as getMyFeeds but records GET_MORE_FEEDS; here a restored session is reused even
	 * when it is not open, since only null triggers a new Session.
	 */
	private void getMoreFeeds() {
		//Setting the action made after the Status Callback
		actualService = Constants.GET_MORE_FEEDS;

		dialog.setMessage(this.getString(R.string.loading_feeds));
		dialog.show();

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// start Facebook video feed service
			callShowMoreFeedsService(session.getAccessToken());
		} else {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(MyFeed.this);
			}
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setPermissions(Arrays.asList("read_stream", "read_friendlists", "user_about_me"));
				session.openForRead(openRequest.setCallback(statusCallback));
			}
		}
	}

	private void callShowMoreFeedsService (String accessToken) {

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this)).append("facebook/get-more-feed");
		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(this, Constants.GET_MORE_FEEDS, Constants.HTTP_POST);
		s.addParameter("tokenAccess", accessToken);
		// The last list entry's date is sent as the boundary, so new results are merged behind
		// existing ones and the sort in handleMyFeedList reorders the whole list.
		s.addParameter("olderDate", myFeeds.get(myFeeds.size()-1).getBookmarkDate());

		s.execute(urlConnection);
	}

	private void getNewFeeds() {
		//Setting the action made after the Status Callback
		actualService = Constants.GET_NEW_FEEDS;

		dialog.setMessage(this.getString(R.string.loading_feeds));
		dialog.show();

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// start Facebook video feed service
			callNewFeedsService(session.getAccessToken());
		} else {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(MyFeed.this);
			}
			Session.setActiveSession(session);
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			if (openRequest != null) {
				openRequest.setPermissions(Arrays.asList("read_stream", "read_friendlists", "user_about_me"));
				session.openForRead(openRequest.setCallback(statusCallback));
			}
		}
	}

	private void callNewFeedsService (String accessToken) {

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this)).append("facebook/get-new-feed");
		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(this, Constants.GET_NEW_FEEDS, Constants.HTTP_POST);
		s.addParameter("tokenAccess", accessToken);
		// The first entry's date bounds the request; this relies on a non-empty list, which
		// onRefreshRequested checks before calling getNewFeeds.
		s.addParameter("newerDate", myFeeds.get(0).getBookmarkDate());

		s.execute(urlConnection);
	}

	/**
	 * Needs no Facebook session; it sends the stored user id and the feed's video URL, tagged
	 * MY_FEED_VIDEO_INFO.
	 */
	private void getFeedDetails(String userID, String videoURL) {
		dialog.setMessage(this.getString(R.string.loading_feed_info));
		dialog.show();

		//Making the service call with the supplied parameters
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this)).append("facebook/get-video-info");
		String urlConnection = url.toString();

		ServiceHandler s = new ServiceHandler(this, Constants.MY_FEED_VIDEO_INFO, Constants.HTTP_POST);
		s.addParameter("userID", userID);
		s.addParameter("URL", videoURL);

		s.execute(urlConnection);
	}

	/**
	 * Handles the details of the video selected by the user
	 */
	public void handleFeedDetails(JSONObject response) {

		try {

			// Hiding rather than dismissing keeps the shared dialog usable by the next request.
			if(dialog != null && dialog.isShowing())
				dialog.hide();

			// A null response shows an alert, while a response without metadataAdapter does
			// nothing and leaves the user on the list.
			if(response!=null) {

				if(response.has("metadataAdapter")) {

					FeedDetails feedDetails = new FeedDetails();

					JSONObject feedObj = response.getJSONObject("metadataAdapter");

					if(feedObj.has("title")) {
						feedDetails.setTitle(feedObj.getString("title"));
					}
					if(feedObj.has("description")) {
						feedDetails.setDescription(feedObj.getString("description"));
					}
					if(feedObj.has("bookmarkId")) {
						feedDetails.setBookmarkID(feedObj.getString("bookmarkId"));
					}
					if(feedObj.has("length")) {
						feedDetails.setVideoLength(feedObj.getString("length"));
					}
					if(feedObj.has("thumbnailUrl")) {
						feedDetails.setThumbnailURL(feedObj.getString("thumbnailUrl"));
					}
					if(feedObj.has("webPlayerURL")) {
						feedDetails.setVideoURL(feedObj.getString("webPlayerURL"));
					}
					if(feedObj.has("provider")) {
						feedDetails.setShortProviderName(feedObj.getString("provider"));
					}
					if(feedObj.has("stashed")) {
						feedDetails.setStashed(feedObj.getString("stashed"));
					}

					Bundle data = new Bundle();
					data.putSerializable("feedDetails", feedDetails);
					//Lets MyFeedVideoPlayback know which is the selected video
					data.putInt("selectedVideo", selectedVideo);
					//Inserting all the videos to allow swiping
					data.putSerializable("videosList", myFeeds);
					
					Intent it = new Intent(MyFeed.this, MyFeedVideoPlayback.class);
					it.putExtras(data);
					startActivity(it);
				}

			} else {
				this.showAlert("Unsupported Video", "Sorry! The video is currently unsupported. Please pick another one.");
			}
		}
		catch(Exception ex) {
			// Failures while building the details or starting playback are only printed; the user
			// sees no message.
			ex.printStackTrace();
		}

	}


	/**
	 * Handles the list of feed videos
	 */
	public void handleMyFeedList(JSONObject response) {

		try {
			if(dialog != null && dialog.isShowing())
				dialog.hide();

			//The user has some videos posted
			if (response!=null && response.has("data")) {

				//Showing the ListView and its footer
				list.setVisibility(View.VISIBLE);
				footer.setVisibility(View.VISIBLE);

				JSONArray data = response.getJSONArray("data");

				// Exactly two result sets are handled, the feeds first and the users second; any
				// other count leaves myFeeds unchanged, although the list is still shown.
				if(data.length() == 2) { //The first "fql_result_set" holds all the feeds
					//while the second "fql_result_set" holds a list of all unique users

					JSONObject feeds = data.getJSONObject(0);

					//Creating a list of the distinct facebook users that posted at least
					//one of the videos
					Map<Long, FacebookUser> fbUsers = this.parseFacebookUser(data.getJSONObject(1).getJSONArray("fql_result_set"));
					
					//Inserting all the videos posted on those facebook accounts
					myFeeds.addAll(this.parseFeeds(feeds.getJSONArray("fql_result_set"), fbUsers));
					
					//Sorting according to date
					Collections.sort(myFeeds);
				}

			}else { //If there is no more information to be loaded
				// A null response or one without data removes the footer from the list, so no
				// further paging is offered.
				footer.setVisibility(View.GONE);
				list.removeFooterView(footer);

			}

			adapter.setFeeds(myFeeds);
			adapter.notifyDataSetChanged();

			// Runs after every response; setting the same listener again has no further effect.
			registerForContextMenu(list);
			list.setOnItemClickListener(this);

		}
		catch(Exception ex) {
			showAlert("Error", "Error parsing JSON");
			ex.printStackTrace();
		}

	}

	/**
	 * actor_id, created_time, attachment and href are read with throwing getters, so one
	 * incomplete entry aborts the whole batch and handleMyFeedList shows its parse error; the
	 * title and thumbnail are optional.
	 */
	private ArrayList<Feed> parseFeeds(JSONArray feeds, Map<Long, FacebookUser> users) throws JSONException {
		ArrayList<Feed> myFeeds = new ArrayList<Feed>();

		for(int i=0; i < feeds.length(); i++) {
			JSONObject feed = feeds.getJSONObject(i);

			Feed myFeed = new Feed();
			myFeed.setActorId( feed.getLong("actor_id") );
			myFeed.setBookmarkDate( feed.getString("created_time") );
			// Name and avatar come from the user map, keyed by the post's actor id.
			myFeed.setAvatarURL( users.get(myFeed.getActorId()).getAvatarURL() );
			myFeed.setName(users.get(myFeed.getActorId()).getName());

			JSONObject attachment = feed.getJSONObject("attachment");
			if(attachment.has("name")) {
				myFeed.setTitle(attachment.getString("name"));
			}
			myFeed.setVideoURL(attachment.getString("href"));

			JSONArray media = attachment.optJSONArray("media");
			if(media != null && media.length() > 0) {
				// Only the first media item supplies the thumbnail.
				myFeed.setThumbnailURL( media.getJSONObject(0).getString("src") );
			}

			myFeeds.add(myFeed);
		}

		return myFeeds;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		if (session != null) {
			// Stores the session in outState so that a later load can restore it through
			// savedInstanceState.
			Session.saveSession(session, outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-attaches the callback before forwarding the login result, so a login finished in
		// another activity still triggers the pending load; an active session exists because the
		// loaders set one before openForRead.
		Session.getActiveSession().addCallback(statusCallback);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
}
