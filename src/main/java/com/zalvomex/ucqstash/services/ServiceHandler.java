/*
 * Runs one HTTP call off the main thread and routes the reply to the screen that started it. A
 * caller builds it with the screen, a service code and an HTTP operation code. For a POST it adds
 * form parameters with addParameter, then calls execute with the URL as the first argument.
 * doInBackground returns the raw body, the marker "Offline", an error JSON object or null.
 * onPostExecute turns that into a JSONObject or null, passes it to the screen handler chosen by
 * the service code, then dismisses the screen's progress dialog.
 */
package com.zalvomex.ucqstash.services;

import android.os.AsyncTask;

import com.zalvomex.ucqstash.BasicScreen;
import com.zalvomex.ucqstash.CustomQueueList;
import com.zalvomex.ucqstash.CustomQueueView;
import com.zalvomex.ucqstash.Inbox;
import com.zalvomex.ucqstash.Login;
import com.zalvomex.ucqstash.MyFeed;
import com.zalvomex.ucqstash.MyFeedVideoPlayback;
import com.zalvomex.ucqstash.Search;
import com.zalvomex.ucqstash.SignUp;
import com.zalvomex.ucqstash.VideoPlayback;
import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.util.NetworkMonitor;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHandler extends AsyncTask<String, Integer, String> {

	private int httpOperation;
	private BasicScreen currentScreen;
	/**
	 * Picks which screen handler onPostExecute calls; REMOVE_PLAYLIST also stops the body from
	 * being parsed as JSON.
	 */
	private int service;

	/**
	 * Form pairs sent only by POST; filled by addParameter before execute and then read on the
	 * background thread.
	 */
	private ArrayList<BasicNameValuePair> parameters;

	public ServiceHandler(BasicScreen currentScreen, int service,
			int httpOperation) {
		this.currentScreen = currentScreen;
		this.httpOperation = httpOperation;
		this.service = service;
		this.parameters = new ArrayList<BasicNameValuePair>();
	}

	@Override
	protected String doInBackground(String... params) {

		String response = null;
		try {
			// Checked before each request. With no network the task returns "Offline" without
			// calling HTTPHandler, and onPostExecute shows the no-connection alert instead of
			// calling any handler.
			if (!NetworkMonitor.hasNetworkAvailable(currentScreen)) {
				response = "Offline";
			} else {
				// Call DivX Stash services

				String url = params[0];
				// The URL comes from params[0]; calling execute with no arguments throws inside
				// this try, so the screen gets a Connection Failed alert.
				switch (this.httpOperation) {
				// Any httpOperation other than GET, POST or DELETE sends nothing and returns null.
				case Constants.HTTP_GET:
					response = HTTPHandler.doGet(url);
					break;
				case Constants.HTTP_POST:

					// A POST with no parameters sends nothing and returns null, which reaches the
					// handler as a null JSONObject.
					if ((this.parameters != null) && (this.parameters.size() > 0)) {
						response = HTTPHandler.doPost(url, this.parameters);
					}
					break;
				case Constants.HTTP_DELETE:
					response = HTTPHandler.doDelete(url);
					break;
				}
			}

		} catch (Exception e) {
			// Any failure above, including one thrown by HTTPHandler, becomes {"error": message},
			// which onPostExecute shows as a Connection Failed alert.
			JSONObject obj = new JSONObject();
			try {
				// An exception without a message is named by its class instead.
				obj.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
				response = obj.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return response;

	}

	/**
	 * Runs on the main thread with doInBackground's result. A body that is literally "Offline" is
	 * treated the same as having no network.
	 */
	protected void onPostExecute(String result) {
		if (result != null && result.equals("Offline")) {
			this.currentScreen.showNoInternetConnectionAlert();
		} else {
			try {
				JSONObject jsonResponse = null;
				// The bare bodies true and false are wrapped as {"responseStatus": bool}. Null,
				// "null" and any other REMOVE_PLAYLIST body are not parsed, so those handlers
				// receive null.
				if (result == null || result.equals("null")
						|| result.equals("true") || result.equals("false")
						|| this.service == Constants.REMOVE_PLAYLIST) {
					if (result != null
							&& (result.equals("true") || result.equals("false"))) {
						jsonResponse = new JSONObject();
						jsonResponse.put("responseStatus",
								(Boolean.valueOf(result)));
					}
				} else {
					// A body that is not valid JSON throws here; the catch below then shows the
					// generic Error alert and no handler is called.
					jsonResponse = new JSONObject(result);
				}

				// Error replies skip every handler. The dialog is dismissed here and again after
				// the try.
				if (jsonResponse != null && jsonResponse.has("error")) {
					try {
						this.currentScreen.dismissProgressDialog();
						this.currentScreen.showAlert("Connection Failed",
								jsonResponse.getString("error"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Codes must match those the screens pass in. CUSTOM_QUEUES_LIST,
					// REMOVE_BOOKMARK, VIDEO_PLAYLISTS, ADD_VIDEO_TO_PLAYLIST and SEARCH check the
					// screen type first; the rest cast directly.
					switch (this.service) {
					// Sign up
					case Constants.SIGN_UP:
						((SignUp) this.currentScreen).handleSignUp(jsonResponse);
						break;

					// Login
					case Constants.LOGIN:
						((Login) this.currentScreen).handleLogin(jsonResponse);
						break;

					// Add playlist
					case Constants.ADD_PLAYLIST:
						this.currentScreen.handleAddPlaylist(jsonResponse);
						break;

					// Custom queues
					case Constants.CUSTOM_QUEUES_LIST:
						// These are separate checks, not else-if, so a screen that is an instance
						// of more than one of these types gets each matching handler.
						if (this.currentScreen instanceof CustomQueueList) {
							((CustomQueueList) currentScreen)
									.handleQueuesList(jsonResponse);
						}

						if (this.currentScreen instanceof CustomQueueView) {
							((CustomQueueView) currentScreen)
									.handleQueuesList(jsonResponse);
						}
						
						if (this.currentScreen instanceof VideoPlayback) {
							((VideoPlayback) currentScreen)
									.handleQueuesList(jsonResponse);
						}
						
						if (this.currentScreen instanceof Inbox) {
							((Inbox) currentScreen)
									.handleQueuesList(jsonResponse);
						}
						break;

					// Remove playlist
					case Constants.REMOVE_PLAYLIST:
						((CustomQueueList) currentScreen)
								.handleRemovePlaylist(jsonResponse);
						break;

					// Custom Queue View
					case Constants.VIDEOS_CUSTOM_QUEUE:
						((CustomQueueView) this.currentScreen)
								.handleVideoList(jsonResponse);
						break;

					// Remove bookmark
					case Constants.REMOVE_BOOKMARK:
						if (this.currentScreen instanceof CustomQueueView) {
							((CustomQueueView) currentScreen)
									.handleRemoveBookmark(jsonResponse);
						}

						if (this.currentScreen instanceof VideoPlayback) {
							((VideoPlayback) currentScreen)
									.handleRemoveBookmark(jsonResponse);
						}

						if (this.currentScreen instanceof Inbox) {
							((Inbox) currentScreen)
									.handleRemoveBookmark(jsonResponse);
						}
						break;

					// Playlists of a video
					case Constants.VIDEO_PLAYLISTS:
						if (this.currentScreen instanceof CustomQueueView) {
							((CustomQueueView) currentScreen)
									.handleVideoPlaylists(jsonResponse);
						}

						if (this.currentScreen instanceof VideoPlayback) {
							((VideoPlayback) currentScreen)
									.handleVideoPlaylists(jsonResponse);
						}

						if (this.currentScreen instanceof Inbox) {
							((Inbox) currentScreen)
									.handleVideoPlaylists(jsonResponse);
						}
						break;

					// Add video to playlists
					case Constants.ADD_VIDEO_TO_PLAYLIST:
						if (this.currentScreen instanceof CustomQueueView) {
							((CustomQueueView) currentScreen)
									.handleAddVideoToPlaylists(jsonResponse);
						}

						if (this.currentScreen instanceof VideoPlayback) {
							((VideoPlayback) currentScreen)
									.handleAddVideoToPlaylists(jsonResponse);
						}

						if (this.currentScreen instanceof Inbox) {
							((Inbox) currentScreen)
									.handleAddVideoToPlaylists(jsonResponse);
						}
						break;
					// Inbox
					case Constants.INBOX:
						((Inbox) this.currentScreen)
								.handleInboxList(jsonResponse);
						break;
					// Search
					case Constants.SEARCH:
						// A SEARCH reply to a screen that is not a Search is dropped silently,
						// though the dialog is still dismissed.
						if (this.currentScreen instanceof Search) {
							((Search) currentScreen)
									.handleSearchList(jsonResponse);
						}
						break;
					// Bookmark Detail
					case Constants.BOOKMARK_DETAILS:

						((VideoPlayback) currentScreen)
								.handleBookmarkDetails(jsonResponse);
						break;
					case Constants.MY_FEED_SERVICE:
						((MyFeed) currentScreen).handleMyFeedList(jsonResponse);
						break;
					case Constants.MY_FEED_VIDEO_INFO:
						// The reply goes to MyFeedVideoPlayback when that is the screen; otherwise
						// the screen must be a MyFeed.
						if(currentScreen instanceof MyFeedVideoPlayback){
							((MyFeedVideoPlayback) currentScreen).handleFeedDetails(jsonResponse);
						} else {
							((MyFeed) currentScreen).handleFeedDetails(jsonResponse);
						}
						break;
					case Constants.MY_FEED_STASH_IT:
						((MyFeedVideoPlayback) currentScreen).handleStashItService(jsonResponse);
						break;
					// GET_MORE_FEEDS and GET_NEW_FEEDS reuse the MY_FEED_SERVICE list handler. A
					// service code not listed in this switch calls no handler.
					case Constants.GET_MORE_FEEDS:
						((MyFeed) currentScreen).handleMyFeedList(jsonResponse);
						break;
					case Constants.GET_NEW_FEEDS:
						((MyFeed) currentScreen).handleMyFeedList(jsonResponse);
						break;
					}
				}
			} catch (Exception e) {
				// Catches invalid JSON, a failed cast when the screen does not match the service
				// code, and exceptions thrown by the handlers themselves.
				this.currentScreen.showAlert("Error",
						"Error while communicating with server");
				e.printStackTrace();
			}
			// Runs after every result except "Offline", whether a handler ran, an error alert was
			// shown or an exception was caught.
			this.currentScreen.dismissProgressDialog();
		}
	}

	/**
	 * Must be called before execute. Pairs keep the order they were added in, and a repeated name
	 * is kept as a separate pair.
	 */
	public void addParameter(String paramName, String param) {
		this.parameters.add(new BasicNameValuePair(paramName, param));
	}

}
