/*
 * Shows the signed-in user's saved videos as a paged list and lets them play, delete or file each
 * video into playlists. Each server call builds a URL from the base address and a path template,
 * fills in the stored token, and runs a ServiceHandler tagged with a request type; the matching
 * handle* method reads the JSON reply. The shared fields currentPage, isRefreshing and
 * bookmarkSelected carry state from a request to its reply handler. Filing a video into playlists
 * is a chain: showCustomQueues, then handleQueuesList, then handleVideoPlaylists, which shows the
 * checklist. A popup dialog opened from a header button switches to the other screens.
 */
package com.zalvomex.ucqstash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.zalvomex.ucqstash.util.NetworkMonitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox extends BasicScreen implements OnItemClickListener, OnTransmitCustomQueuesListener {

	/**
	 * Set only by onRefreshRequested and cleared by handleInboxList once it has started a fresh
	 * list, so the next page load appends again.
	 */
	boolean isRefreshing = false;
	/**
	 * The same list object is given to the adapter and, on item click, passed whole to the
	 * playback screen. It is replaced on refresh and emptied after a delete.
	 */
	private ArrayList<Video> inbox;
	ListView list;
    LazyAdapter adapter;
    /**
     * The highest page loaded so far, counting from 1. It rises on each "more videos" click, falls
     * back when a page comes back empty, and is reset to 1 after a delete.
     */
    private int currentPage = 1;
    View footer;
    TextView moreVideos;
    private CustomQueuesListHandler customQueuesListHandler;
    /**
     * Bookmark whose playlists are being edited. It is set before the playlist requests start and
     * read by their reply handlers, so only one such edit is tracked at a time.
     */
    private String bookmarkSelected;
    /**
     * Built once in onCreate and reused, so each tap on the menu button only shows it again.
     */
    private Dialog popupMenu;
    private Button popupMenuButton;
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
      
        // Created before the adapter and the first request, so a reply never finds the list null
        // here.
        inbox = new ArrayList<Video>();
        adapter = new LazyAdapter(this, inbox);
         
		if (tracker != null) {
			tracker.trackPageView("/myStash");
		}
      
      	list=(ListView)findViewById(R.id.VideoList);
      	// Inflated once and added to or removed from the list as needed, which lets the context
      	// menu recognise it by identity.
      	footer = View.inflate(this, R.layout.video_list_footer, null);
		moreVideos =(TextView) footer.findViewById(R.id.more_videos);
		
		dialog.setMessage(getString(R.string.loading_inbox));
		dialog.show();
      	// The footer is added before setAdapter. getVideos then removes it at once and leaves it
      	// to the reply handler to add back when more videos remain.
      	addShowMoreFooter();
      	list.setAdapter(adapter);
      	getVideos();
      	// The ad bar is hidden only in landscape. Since onCreate runs again after a rotation, the
      	// check is repeated for each new orientation.
      	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
   	     	((RelativeLayout) findViewById(R.id.AdBarInbox)).setVisibility(View.GONE);
        }
      	
      	popupMenuButton = (Button) this.findViewById(R.id.popupMenuButton);
		popupMenuButton.setOnClickListener(viewClickListener);
		// All three popup buttons share menuItemListener, which sorts them by view id in
		// menuItemClick.
		popupMenu = new Dialog(Inbox.this);
		popupMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupMenu.setContentView(R.layout.popup_menu);
		popupMenu.setCanceledOnTouchOutside(true);

		Button myFeedButton = (Button) popupMenu.findViewById(R.id.my_feed_button);
		Button myStashButton = (Button) popupMenu.findViewById(R.id.my_stash_button);
		Button playlistsButton = (Button) popupMenu.findViewById(R.id.playlists_button);

		myFeedButton.setOnClickListener(menuItemListener);
		myStashButton.setOnClickListener(menuItemListener);
		playlistsButton.setOnClickListener(menuItemListener);
   }
	
	@Override
	public void onDestroy() {
   	
		// Each step is in one try, so a failure stopping the image thread skips clearing the
		// adapter and dismissing the dialog. super.onDestroy still runs either way.
		try {
			adapter.imageLoader.stopThread();
			list.setAdapter(null);
			
			if (dialog != null) {
				dialog.dismiss();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
   
	/**
	 * Asks for page currentPage with a fixed page size. Nothing is sent when no token is stored,
	 * and in that case the loading dialog shown by the caller stays up.
	 */
	private void getVideos() {
		
		// Removing the footer first keeps it from being listed twice when handleInboxList adds it
		// again, and hides it when nothing more remains.
		list.removeFooterView(footer);

		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}");
		String urlConnection = url.toString();
		
		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
			// get inbox videos
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{pagenumber}", Integer.toString(currentPage));
			urlConnection = urlConnection.replace("{numberofitems}", Integer.toString(Constants.MAX_ELEMENTS_PER_PAGE));
			ServiceHandler serviceHandler = new ServiceHandler(this, Constants.INBOX, Constants.HTTP_GET);
			serviceHandler.execute(urlConnection);
		}
	}

	/**
	 * Starts the playlist-editing chain for one bookmark. It shows the loading dialog and sends a
	 * request tagged CUSTOM_QUEUES_LIST, whose reply is read by handleQueuesList.
	 */
	private void showCustomQueues(final String bookmarkId) {

		bookmarkSelected = bookmarkId;

		dialog.setMessage(getString(R.string.loading_custom_queues));
		dialog.show();
		
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}");
		String urlConnection = url.toString();
		
		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{pagenumber}", Integer.toString(1));
			// Only one item from the first page is asked for. The request type, not the item
			// count, decides how the reply is handled.
			urlConnection = urlConnection.replace("{numberofitems}", Integer.toString(1));
			ServiceHandler serviceHandler = new ServiceHandler(this, Constants.CUSTOM_QUEUES_LIST, Constants.HTTP_GET);
			serviceHandler.execute(urlConnection);
		}
	}
	
	/**
	 * Sends the full set of checked playlists for a bookmark in one call. The checkbox array is
	 * indexed like customQueues, so customQueues must hold at least as many entries as there are
	 * checkboxes.
	 */
	public void updateVideoInfo(final String bookmarkId, ArrayList<CustomQueue> customQueues, boolean[] customQueuesCheckBox){
		
		StringBuilder playlistsList = new StringBuilder();
		
		// Builds a comma list of checked ids. For example, ids "7", "9" and "12" with checks
		// [true, false, true] give "7,12".
		for (int i = 0; i < customQueuesCheckBox.length; i++) {
			boolean checked = customQueuesCheckBox[i];
			if (checked) {
				if (playlistsList.toString().equals("")) {
					playlistsList.append(customQueues.get(i).getId());
				} else {
					playlistsList.append("," + customQueues.get(i).getId());
				}
			}
		}
		
		// With nothing checked, an encoded space is sent so the playlist-id path segment is not
		// empty.
		if (playlistsList.toString().equals("")) {
			playlistsList.append("%20");
		}
	  	
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/add-associate-playlist/token/{token}/playlistname/%20/playlistid/{playlists}/bookmarkid/{bookmarkid}/deviceid/5");
		String urlConnection = url.toString();

		String token = TokenDAO.getToken(this);

		if (!token.equals("NOT_FOUND")) {
			// associate bookmark to playlists
			urlConnection = urlConnection.replace("{token}", token);
			// The ids and bookmark id are put in the path as they are, with no encoding, so they
			// must contain no URL-reserved characters.
			urlConnection = urlConnection.replace("{playlists}", playlistsList.toString()).replace("{bookmarkid}", bookmarkId);
			ServiceHandler serviceHandler = new ServiceHandler(this, Constants.ADD_VIDEO_TO_PLAYLIST, Constants.HTTP_GET);
			serviceHandler.execute(urlConnection);
		}
	}
		
	private void removeBookmark(String bookmarkId) {
		
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/delete-bookmark/token/{token}/bookmarkid/{bookmarkid}");
		String urlConnection = url.toString();

		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
			
			dialog.setMessage("Removing bookmark...");
			dialog.show();
			urlConnection = urlConnection.replace("{token}", token).replace("{bookmarkid}", bookmarkId);
			// Sent as an HTTP DELETE, unlike the other calls here. The loading dialog is shown
			// only once a token is known to exist.
			ServiceHandler serviceHandler = new ServiceHandler(this, Constants.REMOVE_BOOKMARK, Constants.HTTP_DELETE);
			serviceHandler.execute(urlConnection);
		}
	}
	
	/**
	 * Each call sets a new click listener on the same TextView, which replaces the old one, so
	 * repeated calls never stack handlers.
	 */
	private void addShowMoreFooter() {
		
		list.addFooterView(footer);
		
		moreVideos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				dialog.setMessage(getString(R.string.loading_more_videos));
				dialog.show();
				// The page is advanced before the request. handleInboxList undoes this if the page
				// comes back empty.
				currentPage++;
				getVideos();
			}
		});
	}
	
	
	/**
	 * The popup is closed whatever was tapped. my_stash_button has no case, so tapping it just
	 * closes the popup and stays on this screen.
	 */
	public void menuItemClick(View v) {
		
		if (popupMenu != null) {
			popupMenu.dismiss();
		}

		Intent i = null;
		
		switch (v.getId()) {

		case R.id.my_feed_button:
			i = new Intent(Inbox.this, MyFeed.class);
			startActivity(i);
			break;
		case R.id.playlists_button:
			i = new Intent(Inbox.this, CustomQueueList.class);
			startActivity(i);
			break;
		}
	}

	private void showPopupMenu(View v) {
		popupMenu.show();
	}
	
	private OnClickListener viewClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPopupMenu(v);
		} 
    };

	private OnClickListener menuItemListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			menuItemClick(v);
		}
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
		boolean ret = true;
		
		// Back sends the whole task to the background instead of finishing this activity, so the
		// loaded list survives. All other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			moveTaskToBack(true);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The "more videos" footer holds no video, so it gets no menu.
        if (((AdapterContextMenuInfo) menuInfo).targetView != footer) {
        	inflater.inflate(R.menu.video_list_context_menu, menu);
        }
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
    	boolean ret = true;
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // The position is taken from the list's own adapter, which counts the footer too. The
        // footer never gets a menu, so the item found here is always a Video.
        Video selectedVideo = (Video)list.getAdapter().getItem(info.position);
    	
    	switch (item.getItemId()) {
    	
		case R.id.manage_custom_queue:
			showCustomQueues(selectedVideo.getBookmarkId());
			break;
			
		case R.id.delete_video:
			getRemovingConfirmDialog(selectedVideo.getBookmarkId()).show();
			break;
			
		default:
            ret = super.onContextItemSelected(item);
			break;
		}
    	
    	return ret;
    }

    /**
     * The cancel listener does nothing, so the dialog only closes. OK starts the delete request
     * for the bookmark captured here.
     */
    private AlertDialog.Builder getRemovingConfirmDialog(final String bookmarkId) {
    	
    	AlertDialog.Builder alert = new AlertDialog.Builder(Inbox.this);
		
    	alert.setTitle(R.string.remove_bookmark);
		alert.setMessage("Do you really want to remove this video?");
		
		alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int whichButton) {
				removeBookmark(bookmarkId);
			}
		});

		alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
			}
		});

		return alert;
	}
    
    /**
     * Returning true makes the options menu appear. Its items are handled elsewhere, since this
     * class does not override onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.inbox_menu, menu);
        return true;
    }

	/**
	 * Reloads everything shown so far in one request: page 1 with currentPage * 25 items, e.g. 75
	 * items when currentPage is 3. isRefreshing makes handleInboxList start a new list instead of
	 * appending. The footer is removed first, as in getVideos, since handleInboxList adds it back.
	 */
	@Override
	public void onRefreshRequested() {
		
		isRefreshing = true;
		list.removeFooterView(footer);
		dialog.setMessage(getString(R.string.isrefreshing));
		dialog.show();
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}");
		String urlConnection = url.toString();

		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
		
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection = urlConnection.replace("{pagenumber}", Integer.toString(1));
			urlConnection = urlConnection.replace("{numberofitems}", Integer.toString(currentPage * Constants.MAX_ELEMENTS_PER_PAGE));
			ServiceHandler serviceHandler = new ServiceHandler(this, Constants.INBOX, Constants.HTTP_GET);
			serviceHandler.execute(urlConnection);
		}
	}
	
	/**
	 * Playback gets the whole current list plus the tapped position. The loading dialog shown here
	 * is hidden again in onRestart when the user returns.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (!NetworkMonitor.hasNetworkAvailable(this)) {
			showAlert(getString(R.string.error_no_internet_connection_title), getString(R.string.error_no_internet_connection_message));
			
		} else {
			dialog.setMessage(getString(R.string.loading_video_info));
			dialog.show();
			list.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			Bundle data = new Bundle();
			data.putInt("position", position);
	        // The position comes straight from the list and is not adjusted for the footer.
	        // Clicking the footer TextView is handled by its own listener.
	        data.putSerializable("videosList", inbox);
	        Intent intent = new Intent(Inbox.this, VideoPlayback.class);
	        intent.putExtras(data);
	        startActivity(intent);
		}
		
	}
	
	/**
	 * Hides any loading dialog left showing when another screen, such as playback, was opened from
	 * here.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		
		if (dialog != null) {
			if(dialog.isShowing()){
			 dialog.hide();	
			}
		}
		
		tracker.trackPageView("/myStash");
	}
	
	/**
	 * Reply to showCustomQueues. A "usersPlaylists" value that prints as null means the user has
	 * no playlists, and the chain stops with an alert. Otherwise the playlists are loaded and a
	 * second request asks which of them hold bookmarkSelected.
	 */
	public void handleQueuesList(JSONObject jsonResponse) {
		
    	try {
    		
        	if (jsonResponse.has("usersPlaylists")) {
        		
        		String playlists = jsonResponse.get("usersPlaylists").toString();
        		
        		if (playlists.equals("null")) {
        			showAlert(getString(R.string.title_empty_playlists_list), getString(R.string.message_empty_playlists_list));
        		} else {
        			
                	JSONObject usersPlaylists = jsonResponse.getJSONObject("usersPlaylists");
                	customQueuesListHandler = new CustomQueuesListHandler();
	        		// Creates the handler that handleVideoPlaylists later depends on. That step
	        		// must not run unless this branch has run first for the same edit.
	        		customQueuesListHandler.loadCustomQueuesList(usersPlaylists, Inbox.this);
	        		
	        		StringBuilder url = new StringBuilder();
	        		url.append(ServiceURL.getBaseURL(this));
	        		url.append("bookmark/find-playlists/token/{token}/bookmarkid/{bookmarkid}");
	        		String urlConnection = url.toString();

	        		String token = TokenDAO.getToken(this);

	        		if (!token.equals("NOT_FOUND")) {
	        			// find the playlists the selected bookmark belongs to
	        			urlConnection = urlConnection.replace("{token}", token);
	        			urlConnection = urlConnection.replace("{bookmarkid}", bookmarkSelected);
	        			ServiceHandler serviceHandler = new ServiceHandler(Inbox.this, Constants.VIDEO_PLAYLISTS, Constants.HTTP_GET);
	        			serviceHandler.execute(urlConnection);
	        		}
        		}
        	}
    	} catch(JSONException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Handles both page loads and refreshes. A top-level "message" object means an error text to
	 * show. Otherwise the bookmarks are appended to inbox, or to a fresh list while refreshing,
	 * and the footer comes back only if the server reports more than are shown.
	 */
	public void handleInboxList(JSONObject jsonResponse) {
		
    	try {
    		
        	
        	if (jsonResponse.has("message")) {
            	JSONObject answerMessage = jsonResponse.getJSONObject("message");
        	   	
            	showAlert("Alert", answerMessage.getString("message"));
            	
            } else {
            
            	
                // A refresh has asked for every loaded page at once, so its results replace the
                // list instead of adding duplicates.
                if (inbox == null || isRefreshing) {
                	inbox = new ArrayList<Video>();
                	isRefreshing = false;
                }
                
                if (jsonResponse.has("bookmarkList")) {
                	
            		// The total is read once as text for the title and again as an int for the
            		// footer check. A non-numeric value makes getInt throw, and the catch below
            		// then skips the footer and the refresh of the list view.
            		String bookmarksCount = jsonResponse.getString("bookmarksCount");
            		TextView title = (TextView) findViewById(R.id.TextView01);
            		title.setText(getString(R.string.inbox_title) + " " + "(" + bookmarksCount + ")");
            		
            		JSONArray videosArray = jsonResponse.getJSONArray("bookmarkList");

                    
                    for (int i = 0; i < videosArray.length(); i++) {
            			
                    	JSONObject obj = videosArray.getJSONObject(i);
                    	Video video = new Video();
                    	// bookmarkId is required. If it is missing the loop throws, the videos
                    	// already added stay in inbox, and the list view is not notified. Every
                    	// other field is optional and left unset when absent.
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
                    		video.setShortProviderName(obj.getString("shortProviderName"));
						}
                    	if (obj.has("androidPlayable")) {
                    		video.setAndroidPlayable(obj.getString("androidPlayable"));
                    	}
                    	inbox.add(video);
            		}
                    
                    adapter.setVideosArray(inbox);
                    
                    // check if we have more videos
    				int bookmarkCount = jsonResponse.getInt("bookmarksCount");
    				// This is an estimate of what is shown. For example, with bookmarksCount 40
    				// the footer returns at page 1 only if 40 is more than one page size, and at
    				// page 2 only if it is more than two.
    				int currentDisplaying = currentPage * Constants.MAX_ELEMENTS_PER_PAGE;
    				
    				if (bookmarkCount > currentDisplaying) {
    					addShowMoreFooter();
    				}
            		adapter.notifyDataSetChanged();
            		
                } else {
                	
                	if (dialog != null) {
                		if(dialog.isShowing()){
                			dialog.hide();	
                   		}
                	}
                	
                	// Undoes the increment made by the "more videos" click, so the next request
                	// asks for the same page again. The first page is never stepped below.
                	if (currentPage > 1) {
                		currentPage--;
                	}
                	showAlert("No more videos", "There are no more videos to show");
                }

        		// Runs after every non-error reply, including an empty one, so the list responds
        		// to clicks and long presses from the first load on.
        		registerForContextMenu(list);
        		list.setOnItemClickListener(this);
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * The reply content is not read. A delete is followed by a full reload from page 1, because
	 * the removed item may shift every later page.
	 */
	public void handleRemoveBookmark(JSONObject jsonResponse) {

		// Empties the list, then loads it again from the first page.
		inbox.clear();
		currentPage = 1;
		getVideos();
	}
	
	/**
	 * Checks the playlists that already hold bookmarkSelected, then shows the checklist. The alert
	 * is shown even when the reply is null or has no "playlists" key, in which case nothing is
	 * pre-checked.
	 */
	public void handleVideoPlaylists(JSONObject jsonResponse) {
		
    	if (jsonResponse != null && jsonResponse.has("playlists")) {
    		
    		try {
    			
    			JSONArray queuesArray = jsonResponse.getJSONArray("playlists");
    			ArrayList<CustomQueue> queuesList = new ArrayList<CustomQueue>();

        		for (int i = 0; i < queuesArray.length(); i++) {
        			// Each entry needs both "playlistId" and "name". If either is missing, the
        			// catch below skips the check marks and the alert is still shown.
        			CustomQueue customQueue = new CustomQueue(((JSONObject)queuesArray.get(i)).getString("playlistId"), ((JSONObject)queuesArray.get(i)).getString("name"));
        			queuesList.add(customQueue);
        		}
				customQueuesListHandler.checkmarkQueues(queuesList);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}          		
    	}
		customQueuesListHandler.getCustomQueuesAlert(bookmarkSelected, Inbox.this).show();
	}
	
	public void handleAddVideoToPlaylists(JSONObject jsonResponse) {

	}
}
