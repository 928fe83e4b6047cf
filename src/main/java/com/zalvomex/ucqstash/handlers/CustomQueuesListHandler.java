/*
 * Parses a JSON "playlists" array into CustomQueue objects and a boolean array of the same length,
 * where index i of the list, of the flags and of the dialog items all mean the same queue.
 * loadCustomQueuesList must run first, because it creates the list and flags and stores the
 * listener. checkmarkQueues can then pre-check queues by id, and getCustomQueuesAlert builds a
 * multi-choice dialog that edits the flags and, on OK, passes them to the listener.
 */
package com.zalvomex.ucqstash.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvomex.ucqstash.R;
import com.zalvomex.ucqstash.interfaces.OnTransmitCustomQueuesListener;
import com.zalvomex.ucqstash.model.CustomQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomQueuesListHandler {
	private boolean[] customQueuesCheckBox;
	private ArrayList<CustomQueue> queuesList;
	private OnTransmitCustomQueuesListener listener;
	private String bookmarkSelected;
	
	/**
	 * For example, three playlists give three queues and {false, false, false}. If an entry fails
	 * to parse, the queues read so far stay and the flags keep their full length.
	 */
	public void loadCustomQueuesList(JSONObject jsonTmp, OnTransmitCustomQueuesListener listener) {
		try {
			JSONArray queuesArray = jsonTmp.getJSONArray("playlists");
				
			queuesList = new ArrayList<CustomQueue>();
			// A new array clears every check left by an earlier load.
			setCustomQueuesCheckBox(new boolean[queuesArray.length()]);
			for (int i = 0; i < queuesArray.length(); i++) {
				CustomQueue customQueue = new CustomQueue(((JSONObject) queuesArray.get(i))
						.getString("playlistId"),
						((JSONObject) queuesArray.get(i)).getString("name"));
				queuesList.add(customQueue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set after the try, so the listener is stored even when parsing fails.
		this.listener = listener;
	}
	
	private String[] getCustomQueueNames() {
		String[] customQueueNames = new String[queuesList.size()];
		for (int i = 0; i < queuesList.size(); i++){
			customQueueNames[i] = queuesList.get(i).getTitle(); 
		}
		return customQueueNames;
	}
	// ------------------------------------ Custom Queues Alert
		public AlertDialog.Builder getCustomQueuesAlert(String bookmarkId, Context screen){
			// Kept in a field for the OK callback. A later call replaces it.
			bookmarkSelected = bookmarkId;
			AlertDialog.Builder alert = new AlertDialog.Builder(screen);
			alert.setTitle(R.string.alert_dialog_multi_choice);
			
			DialogInterface.OnMultiChoiceClickListener dialogInterface = new DialogInterface.OnMultiChoiceClickListener(){
				public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
					// Each toggle writes straight into the flags array, which is the same array
					// handed to the dialog.
					getCustomQueuesCheckBox()[whichButton] = isChecked;
				}
			};
			
			alert.setMultiChoiceItems(getCustomQueueNames(), getCustomQueuesCheckBox(), dialogInterface);
			
			alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// Passes the live list and flags array, so the listener sees every toggle made
			    	// in the dialog.
			    	listener.updateVideoInfo(bookmarkSelected, queuesList, customQueuesCheckBox);
			    }
			});
	
			// Toggles were already written to the flags, so Cancel leaves them as the user set
			// them.
			alert.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// do nothing
			    }
			});
			
			return alert;
		}
		
		private void setCustomQueuesCheckBox(boolean[] customQueuesCheckBox) {
			this.customQueuesCheckBox = customQueuesCheckBox;
		}

		private boolean[] getCustomQueuesCheckBox() {
			return customQueuesCheckBox;
		}
		
		public ArrayList<CustomQueue> getQueuesList() {
			return queuesList;
		}

		public void setQueuesList(ArrayList<CustomQueue> queuesList) {
			this.queuesList = queuesList;
		}

		/**
		 * Matches queues by id. For example, stored ids [a, b, c] and argument [c] set flag 2 to
		 * true. Flags are only ever set, never cleared, and ids with no match are ignored.
		 */
		public void checkmarkQueues(ArrayList<CustomQueue> queuesList) {
			for(int i = 0; i < queuesList.size(); i++){
				for(int j = 0; j < this.queuesList.size(); j++){
					if(queuesList.get(i).getId().equals(this.queuesList.get(j).getId())){
						getCustomQueuesCheckBox()[j] = true;
						break;
					}
				}
			}
		}		
}
