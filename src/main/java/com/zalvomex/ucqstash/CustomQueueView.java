package com.zalvomex.ucqstash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvomex.ucqstash.adapters.LazyAdapter;
import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.handlers.CustomQueuesListHandler;
import com.zalvomex.ucqstash.interfaces.OnTransmitCustomQueuesListener;
import com.zalvomex.ucqstash.model.CustomQueue;
import com.zalvomex.ucqstash.model.Video;
import com.zalvomex.ucqstash.services.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom queue view. It loads all the videos for a selected queue and allow the
 * user to play any video on the list. It shows by default 25 videos and add a
 * "more" button at the ending of the list, so the user can load more videos if
 * he wants. The loading is made in groups of 25 videos.
 * 
 * @see BasicScreen
 * @see OnTransmitCustomQueuesListener
 * @see OnItemClickListener
 * 
 */
public class CustomQueueView extends BasicScreen implements
		OnItemClickListener, OnTransmitCustomQueuesListener {
	private TextView moreVideos;
	private TextView txtCustomTitle;
	private ListView list;
	private ArrayList<Video> videos;
	private Bundle queue;
	private CustomQueuesListHandler customQueuesListHandler;
	private String bookmarkSelected;
	private int currentPage = 1;
	private String queueid = "";
	private LazyAdapter adapter;
	private View footer;
	private boolean isRefreshing = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalvomex.ucqstash.BasicScreen#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_queue);

		tracker.trackPageView("/playlist");
		this.queue = getIntent().getBundleExtra("queue");
		txtCustomTitle = (TextView) findViewById(R.id.txtCustomQueueTitle);
		txtCustomTitle.setText(queue.getString("title"));
		this.queueid = queue.getString("id");

		videos = new ArrayList<Video>();

		adapter = new LazyAdapter(this, videos);
		list = (ListView) findViewById(R.id.customQueueVideoList);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		footer = View.inflate(this, R.layout.video_list_footer, null);
		this.moreVideos = (TextView) footer.findViewById(R.id.more_videos);

		dialog.setMessage(getString(R.string.loading_playlist_videos));
		dialog.show();
		// The footer is attached before setAdapter, which older ListView versions require.
		// getVideos removes it again right away until the first response shows whether more pages
		// exist.
		addShowMoreFooter();
		list.setAdapter(adapter);
		getVideos(queueid);

		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((RelativeLayout) findViewById(R.id.AdBarInbox))
					.setVisibility(View.GONE);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			// dismiss can throw once the window is gone. The exception is ignored so
			// super.onDestroy still runs.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dialog.setMessage(getString(R.string.loading_video_info));
		dialog.show();

		list.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		// Playback receives the whole list plus the tapped index. The footer sits after the items,
		// so positions match list indices.
		Bundle extra = new Bundle();
		extra.putInt("position", position);
		extra.putSerializable("videosList", videos);
		Intent it = new Intent(this, VideoPlayback.class);
		it.putExtras(extra);
		startActivity(it);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		// The "more" footer holds no video, so it gets no menu.
		if (((AdapterContextMenuInfo) menuInfo).targetView != footer) {
			inflater.inflate(R.menu.video_list_context_menu, menu);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The item comes from the list's adapter, which wraps the LazyAdapter once a footer is
		// attached. With no headers, positions still line up.
		Video selectedVideo = (Video) list.getAdapter().getItem(info.position);

		switch (item.getItemId()) {
		case R.id.manage_custom_queue:
			showCustomQueues(selectedVideo.getBookmarkId());
			break;
		case R.id.delete_video:
			getRemovingConfirmDialog(selectedVideo.getBookmarkId()).show();
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.inbox_menu, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalvomex.ucqstash.BasicScreen#onRefreshRequested()
	 */
	@Override
	public void onRefreshRequested() {
		// This flag makes handleVideoList start a fresh list instead of appending to the current
		// one. It is cleared there once the response arrives.
		isRefreshing = true;
		// The footer is dropped as in getVideos, since handleVideoList adds it back.
		list.removeFooterView(this.footer);
		// Image loading is stopped before the list is reloaded.
		adapter.imageLoader.stopThread();
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this))
				.append("bookmark/get-bookmarks/token/{token}/"
						+ "customqueueid/" + queueid + "/pagenumber/{pagenumber}/numberofitems/{numberofitems}");

		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);

		// Without a stored token no request is sent, and any dialog already shown stays up.
		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{pagenumber}",
					Integer.toString(1));
			// One request for page 1 sized to everything loaded so far replaces the paged fetches.
			// For example, after two "more" clicks currentPage is 3, so 75 items are asked for at
			// once.
			urlConnection = urlConnection.replace("{numberofitems}",
					Integer.toString(this.currentPage * Constants.MAX_ELEMENTS_PER_PAGE));

			dialog.setMessage(getString(R.string.isrefreshing));
			dialog.show();

			ServiceHandler s = new ServiceHandler(this, Constants.VIDEOS_CUSTOM_QUEUE, Constants.HTTP_GET);

			s.execute(urlConnection);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();

		tracker.trackPageView("/playlist");

		// onItemClick leaves the loading dialog showing while playback opens. Coming back here
		// hides it.
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The ad bar is hidden in landscape and shown again in portrait. Other orientation values
		// leave it unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((RelativeLayout) findViewById(R.id.AdBarInbox))
					.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			((RelativeLayout) findViewById(R.id.AdBarInbox))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method triggered when a remove video request has done.
	 */
	public void handleRemoveBookmark(JSONObject jsonResponse) {
		// The list is emptied first and reloaded from the first page.
		videos.clear();
		currentPage = 1;
		getVideos(this.queueid);
	}

	/**
	 * Fills the video list with the bookmarks of the service response.
	 */
	public void handleVideoList(JSONObject jsonResponse) {
		try {
			if (jsonResponse.has("message")) {
				JSONObject answerMessage = jsonResponse
						.getJSONObject("message");

				// Code "10" is treated as an empty playlist. The title shows a count of 0, and the
				// listeners are still registered as on a normal load.
				if (answerMessage.getString("code").equals("10")) {
					showAlert("Empty Playlist", "This Playlist is empty");
					list.removeAllViewsInLayout();
					txtCustomTitle.setText(queue.getString("title") + " (0)");
					registerForContextMenu(list);
					list.setOnItemClickListener(CustomQueueView.this);
				} else {
					// Any other message code shows the service's own text and leaves the list as
					// it was.
					showAlert("Alert", answerMessage.getString("message"));
				}
			} else {

				// A pending refresh puts the incoming bookmarks into a new list, handed to the
				// adapter, and clears the flag, so later pages append as usual.
				if (videos == null || this.isRefreshing) {
					videos = new ArrayList<Video>();
					adapter.setVideosArray(videos);
					this.isRefreshing = false;
				}

				if (jsonResponse.has("bookmarkList")) {
					String bookmarksCount = jsonResponse
							.getString("bookmarksCount");
					txtCustomTitle.setText(queue.getString("title") + " "
							+ "(" + bookmarksCount + ")");
					JSONArray videosArray = jsonResponse
							.getJSONArray("bookmarkList");

					for (int i = 0; i < videosArray.length(); i++) {
						JSONObject obj = videosArray.getJSONObject(i);

						Video video = new Video();
						video.setBookmarkId(obj.getString("bookmarkId"));
						if (obj.has("title")) {
							video.setTitle(obj.getString("title"));
						}
						if (obj.has("length")) {
							video.setLength(obj.getString("length"));
						}
						if (obj.has("formatProviderName")) {
							video.setProvider(obj
									.getString("formatProviderName"));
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
							video.setAndroidPlayable(obj
									.getString("androidPlayable"));
						}
						videos.add(video);
					}

					int bookmarkCount = jsonResponse.getInt("bookmarksCount");
					// Each page holds 25 bookmarks, so this is the most that can be showing now.
					// For example, 60 bookmarks on page 2 gives 50, so the footer comes back. On
					// page 3 it gives 75, so the footer stays off.
					int currentDisplaying = Constants.MAX_ELEMENTS_PER_PAGE * currentPage;

					if (bookmarkCount > currentDisplaying) {
						addShowMoreFooter();
					}

					adapter.notifyDataSetChanged();
				} else {
					// A response without bookmarkList undoes the increment, so the next "more"
					// click asks for the same page again. The first page is never stepped below.
					if (currentPage > 1) {
						currentPage--;
					}
				}

				registerForContextMenu(list);
				list.setOnItemClickListener(CustomQueueView.this);
			}
		} catch (Exception e) {
			showAlert("Error", "Error parsing JSON");
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user's custom queues and requests the queues the selected
	 * bookmark belongs to.
	 */
	public void handleQueuesList(JSONObject jsonResponse) {
		String title, message;

		try {
			if (jsonResponse.has("usersPlaylists")) {
				// JSONObject.get returns JSONObject.NULL for a JSON null, and its toString is
				// "null". A user with no playlists therefore gets the empty-list message and no
				// further request.
				if (jsonResponse.get("usersPlaylists").toString().equals(
						"null")) {
					title = getString(R.string.title_empty_playlists_list);
					message = getString(R.string.message_empty_playlists_list);
					showAlert(title, message);
				} else {
					JSONObject usersPlaylists = jsonResponse
							.getJSONObject("usersPlaylists");

					customQueuesListHandler = new CustomQueuesListHandler();
					customQueuesListHandler.loadCustomQueuesList(usersPlaylists, this);

					StringBuilder url = new StringBuilder();
					url.append(ServiceURL.getBaseURL(this))
							.append("bookmark/find-playlists/token/{token}/"
									+ "bookmarkid/{bookmarkid}");

					String urlConnection = url.toString();
					String token = TokenDAO.getToken(this);

					// bookmarkSelected was set by showCustomQueues, which started this request
					// chain.
					if (!token.equals("NOT_FOUND")) {
						urlConnection = urlConnection.replace("{token}", token);
						if (bookmarkSelected != null) {
							urlConnection = urlConnection.replace(
									"{bookmarkid}", bookmarkSelected);
						}

						ServiceHandler s = new ServiceHandler(this, Constants.VIDEO_PLAYLISTS, Constants.HTTP_GET);
						s.execute(urlConnection);
					}
				}
			}
		} catch (Exception e) {
			showAlert("Error", "Error parsing JSON");
			e.printStackTrace();
		}
	}

	/**
	 * Checkmarks the queues the selected bookmark belongs to and shows the
	 * custom queues dialog.
	 */
	public void handleVideoPlaylists(JSONObject jsonResponse) {
		if (jsonResponse != null && jsonResponse.has("playlists")) {
			try {
				JSONArray queuesArray = jsonResponse.getJSONArray("playlists");
				ArrayList<CustomQueue> queuesList = new ArrayList<CustomQueue>();

				for (int i = 0; i < queuesArray.length(); i++) {
					CustomQueue customQueue = new CustomQueue(
							((JSONObject) queuesArray.get(i))
									.getString("playlistId"),
							((JSONObject) queuesArray.get(i)).getString("name"));

					queuesList.add(customQueue);
				}

				// This is the second step of the chain. customQueuesListHandler must already exist
				// from handleQueuesList.
				customQueuesListHandler.checkmarkQueues(queuesList);
			} catch (JSONException e) {
				showAlert("Error", "Error parsing JSON");
				e.printStackTrace();
			}
		}

		// The dialog is shown even when the response has no playlists or fails to parse; then no
		// queue is checkmarked.
		customQueuesListHandler.getCustomQueuesAlert(bookmarkSelected, this)
				.show();
	}

	public void handleAddVideoToPlaylists(JSONObject jsonResponse) {
	}

	/**
	 * Method that load all videos in a selected custom queue.
	 * 
	 * @param queueid
	 *            Queue ID to get videos from
	 */
	private void getVideos(String queueid) {

		// The footer is dropped before every load so addShowMoreFooter never stacks a second copy.
		// handleVideoList adds it back only when more bookmarks remain.
		list.removeFooterView(this.footer);

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this))
				.append("bookmark/get-bookmarks/token/{token}/customqueueid/{customqueueid}/"
						+ "pagenumber/{pagenumber}/numberofitems/{numberofitems}");

		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);

		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token).replace(
					"{customqueueid}", queueid);
			urlConnection = urlConnection.replace("{pagenumber}",
					Integer.toString(this.currentPage));
			urlConnection = urlConnection.replace("{numberofitems}",
					Integer.toString(Constants.MAX_ELEMENTS_PER_PAGE));

			ServiceHandler s = new ServiceHandler(this, Constants.VIDEOS_CUSTOM_QUEUE, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}

	/**
	 * Method used to show a dialog with the list of custom queues a bookmark
	 * belongs to. Before the alert is shown, this method connects to the
	 * service and get the list of custom queues, checkmarking the ones in which
	 * the bookmark belongs.
	 * 
	 * @param bookmarkId
	 *            A String object with the bookmark id which access to the list
	 */
	private void showCustomQueues(String bookmarkId) {
		// The id is kept for the later callbacks that build the find-playlists request and the
		// dialog.
		this.bookmarkSelected = bookmarkId;
		dialog.setMessage(getString(R.string.loading_custom_queues));
		dialog.show();

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this))
				.append("bookmark/get-bookmarks/token/{token}/"
						+ "customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}");

		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);

		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{pagenumber}",
					Integer.toString(1));
			urlConnection = urlConnection.replace("{numberofitems}",
					Integer.toString(1));

			ServiceHandler s = new ServiceHandler(this, Constants.CUSTOM_QUEUES_LIST, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}

	@Override
	public void updateVideoInfo(String bookmarkId,
			ArrayList<CustomQueue> customQueues, boolean[] customQueuesCheckBox) {
		StringBuilder playlistsList = new StringBuilder();

		// The checked ids are joined with commas. For example, boxes 0 and 2 checked with ids "4"
		// and "9" give "4,9". The checkbox array must not be longer than customQueues.
		for (int i = 0; i < customQueuesCheckBox.length; i++) {
			if (customQueuesCheckBox[i]) {
				if (playlistsList.toString().equals("")) {
					playlistsList.append(customQueues.get(i).getId());
				} else {
					playlistsList.append(","
							+ customQueues.get(i).getId());
				}
			}
		}

		// no playlist selected: send an encoded space
		if (playlistsList.toString().equals("")) {
			playlistsList.append("%20");
		}
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this))
				.append("bookmark/add-associate-playlist/token/{token}/"
						+ "playlistname/%20/playlistid/{playlists}/bookmarkid/{bookmarkid}/deviceid/5");

		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);

		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{playlists}",
					playlistsList.toString()).replace("{bookmarkid}",
					bookmarkId);

			ServiceHandler s = new ServiceHandler(this, Constants.ADD_VIDEO_TO_PLAYLIST, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}

	/**
	 * Method used to remove a bookmark from a custom queue
	 * 
	 * @param bookmarkId
	 *            Bookmark id to remove
	 */
	private void removeBookmark(String bookmarkId) {
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this))
				.append("bookmark/delete-bookmark/token/{token}/bookmarkid/{bookmarkid}");

		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);

		// The progress dialog appears only when a request will actually be sent.
		if (!token.equals("NOT_FOUND")) {
			dialog.setMessage("Removing bookmark...");
			dialog.show();

			urlConnection = urlConnection.replace("{token}", token);
			if (bookmarkId != null) {
				urlConnection = urlConnection.replace("{bookmarkid}",
						bookmarkId);
			}

			ServiceHandler s = new ServiceHandler(this, Constants.REMOVE_BOOKMARK, Constants.HTTP_DELETE);
			s.execute(urlConnection);
		}
	}

	/**
	 * Set up the footer of the custom queue list with the add "more" button
	 */
	private void addShowMoreFooter() {
		list.addFooterView(footer);

		moreVideos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				dialog.setMessage(getString(R.string.loading_more_videos));
				dialog.show();

				// The page number is raised before the request so getVideos asks for the next 25.
				currentPage++;

				getVideos(queueid);
			}
		});
	}

	/**
	 * Set up the confirm dialog for when the user attempts to remove a video
	 * 
	 * @param bookmarkId
	 *            A String with the bookmarkId
	 * @return A AlertDialog object with the confirm dialog
	 */
	private AlertDialog.Builder getRemovingConfirmDialog(
			final String bookmarkId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.remove_bookmark);
		alert
				.setMessage("Do you really want to remove this video?");

		alert.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The bookmark is removed only after the user confirms. Cancel does
						// nothing.
						removeBookmark(bookmarkId);
					}
				});

		alert.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		return alert;
	}
}
