/*
 * Lists the user's playlists and lets them open one, delete one, or move to another screen. Each
 * resume, options-menu selection, add or remove reloads the list by sending a GET for page 1
 * through ServiceHandler with the stored token. handleQueuesList rebuilds the adapter from a JSON
 * response's usersPlaylists field. Item clicks pass the chosen playlist's id and title to
 * CustomQueueView, and the context menu sends a DELETE for the long-pressed playlist. The
 * inherited progress dialog is shown while loading and hidden once a list response is handled.
 */
package com.zalvomex.ucqstash;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvomex.ucqstash.adapters.CustomQueueListAdapter;
import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.handlers.CustomQueuesListHandler;
import com.zalvomex.ucqstash.model.CustomQueue;
import com.zalvomex.ucqstash.services.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomQueueList extends BasicScreen implements AdapterView.OnItemClickListener {
	
	/**
	 * Recreated on each non-null playlists response and null before the first one; item clicks and
	 * context actions take positions from its list.
	 */
	private CustomQueuesListHandler customQueuesListHandler;
	private ListView customQueuesList;
	
	private Button popupMenuButton;
	private Dialog popupMenu;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_queue_list);
		
		//GA tracking
		tracker.trackPageView("/playlistsLists");
		
		

		// dialog and tracker come from BasicScreen; this dialog is hidden at the end of
		// handleQueuesList.
		dialog.setMessage(this.getString(R.string.loading_custom_queues));
		dialog.show();
		
		//Click on settings
		popupMenuButton = (Button) findViewById(R.id.popupMenuButton);
		popupMenuButton.setOnClickListener(viewClickListener);
		//Creates a popup
		popupMenu = new Dialog(this);
		popupMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupMenu.setContentView(R.layout.popup_menu);
		popupMenu.setCanceledOnTouchOutside(true);
		
		Button myFeedButton = (Button)popupMenu.findViewById(R.id.my_feed_button);
		Button myStashButton = (Button)popupMenu.findViewById(R.id.my_stash_button);
		Button playlistsButton = (Button)popupMenu.findViewById(R.id.playlists_button);
	
		myFeedButton.setOnClickListener(menuItemListener);
		myStashButton.setOnClickListener(menuItemListener);
		playlistsButton.setOnClickListener(menuItemListener);
		
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity window; any exception
		// from dismiss is swallowed so super.onDestroy still runs.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
	
			}
		}
		super.onDestroy();
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showPopupMenu(v);
		}
	};

	private View.OnClickListener menuItemListener = new View.OnClickListener() {
		public void onClick(View v){
			menuItemClick(v);
		}
	};

	/**
	 * The popup is dismissed before any branch so it is not left open over the next screen.
	 */
	public void menuItemClick(View v) {
		//Hide popup menu
		if(popupMenu != null) {
			popupMenu.dismiss();
		}
		
		Intent i;
		switch(v.getId()) {
		case R.id.my_feed_button:
			i = new Intent(this, MyFeed.class);
			startActivity(i);
			break;
			
		case R.id.playlists_button:
			//do nothing - it's already in this screen
			break;
	
		case R.id.my_stash_button:
			i = new Intent(this, Inbox.class);
			startActivity(i);
			break;
		}
		
	}


	private void showPopupMenu(View v) {
		popupMenu.show();
	}
	
	// method to listeners on the ListView
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Bundle b = new Bundle();
		parent.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// position indexes the handler's list, the same list given to the adapter, so the clicked
		// row and the playlist match.
		b.putString("id", customQueuesListHandler.getQueuesList().get(position).getId());
		b.putString("title",  customQueuesListHandler.getQueuesList().get(position).getTitle());
		Intent it = new Intent(getCurrentScreen(), CustomQueueView.class);
		// The id and title travel inside a nested Bundle under the extra key queue, so the
		// receiving screen must read that bundle rather than top-level extras.
		it.putExtra("queue", b);
		startActivity(it);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Any options item, whichever was chosen, triggers a reload and is reported as handled.
		getQueuesList();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume, not only at creation, refreshes the list when returning from
		// another screen.
		getQueuesList();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.queue_list_context_menu, menu);
	}
	

	   
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the long-pressed row and is used as an index into the handler's list.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	    
	    case R.id.delete_queue:
	        dialog.setMessage("Removing Playlist...");
	    	dialog.show();
			String playlistId = customQueuesListHandler.getQueuesList().get(info.position).getId();
	    	// With token abc and playlist id 7, the path ends in token/abc/customqueueid/7.
	    	String urlConnection = ServiceURL.getBaseURL(this) + "bookmark/remove-playlists/token/{token}/customqueueid/{playlistid}";
			String token=TokenDAO.getToken(this);
			// NOT_FOUND marks a missing stored token; in that case no request is sent.
			if (!token.equals("NOT_FOUND")) {
				urlConnection = urlConnection.replace("{token}", token).replace("{playlistid}", playlistId);
				ServiceHandler s = new ServiceHandler(CustomQueueList.this, Constants.REMOVE_PLAYLIST, Constants.HTTP_DELETE);
				s.execute(urlConnection);
			}
	    	
	        return true;
	    default:
	        return super.onContextItemSelected(item);
	    }
	}
	
	// Handled what happens after the service call
	// getQueuesList
	public void handleQueuesList(JSONObject jsonResponse) {

		
		try {
			customQueuesList = (ListView) findViewById(R.id.customqueueslist);
			if (jsonResponse.has("usersPlaylists") ) {
				// A JSON null value prints as the text null, so this catches an explicit null
				// field and shows an alert and an empty list instead of failing in getJSONObject.
				if(jsonResponse.get("usersPlaylists").toString().equals("null")){
					showAlert(getString(R.string.title_empty_playlists_list), getString(R.string.message_empty_playlists_list));
					customQueuesList.setAdapter(new CustomQueueListAdapter(this,
							new ArrayList<CustomQueue>()));
	
				}else{
				JSONObject usersPlaylists = jsonResponse.getJSONObject("usersPlaylists");
				customQueuesListHandler = new CustomQueuesListHandler();
				customQueuesListHandler.loadCustomQueuesList(usersPlaylists, null);
			
				// set the adapter
				customQueuesList.setAdapter(new CustomQueueListAdapter(this,
						customQueuesListHandler.getQueuesList()));
	
				// Click and context-menu listeners are attached only when playlists exist, so the
				// empty list gets neither.
				customQueuesList.setOnItemClickListener(this);
				this.registerForContextMenu(customQueuesList);
				
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Placed after the try so it also runs when a JSONException was caught, hiding the loading
		// dialog either way.
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}
	
	@Override 
	public void handleAddPlaylist(JSONObject jsonResponse){
		super.handleAddPlaylist(jsonResponse);
		getQueuesList();
	}
	
	/**
	 * After a removal the whole list is fetched again rather than the row being dropped locally.
	 */
	public void handleRemovePlaylist(JSONObject jsonResponse){
		getQueuesList();
	}
	
	
	/**
	 * The empty body makes this method do nothing on this screen; the dialog is hidden by
	 * handleQueuesList instead.
	 */
	@Override
	public void dismissProgressDialog() {
	
	}

	/**
	 * Page number and item count are both fixed to 1; with token abc the path ends in
	 * token/abc/customqueueid/0/pagenumber/1/numberofitems/1. Without a stored token nothing is
	 * sent and the list is not reloaded.
	 */
	private void getQueuesList() {

		String urlConnection = ServiceURL.getBaseURL(this)
				+ "bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}";

		String token = TokenDAO.getToken(this);

		if (!token.equals("NOT_FOUND")) {
			// Substitute the Values
			
			urlConnection = urlConnection.replace("{token}", token);
			
			urlConnection = urlConnection
			.replace("{pagenumber}", Integer.toString(1));
			
			urlConnection = urlConnection
			.replace("{numberofitems}", Integer.toString(1));
			
			// Calls the service handler with the
			// settings got from the URL

			ServiceHandler s = new ServiceHandler(this,
					Constants.CUSTOM_QUEUES_LIST, Constants.HTTP_GET);
			s.execute(urlConnection);

		}
	}
}
