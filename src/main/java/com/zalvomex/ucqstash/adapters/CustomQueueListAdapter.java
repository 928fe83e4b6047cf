/*
 * Adapts a list of CustomQueue objects for a ListView, one row per queue showing its title. The
 * item id is simply the position.
 */
package com.zalvomex.ucqstash.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvomex.ucqstash.R;
import com.zalvomex.ucqstash.model.CustomQueue;

import java.util.ArrayList;

/**
 * Binds the user's playlists to rows holding their titles.
 */
public class CustomQueueListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CustomQueue> queues;

	public CustomQueueListAdapter(Activity activity, ArrayList<CustomQueue> queues) {
		this.activity = activity;
		this.queues = queues;
	}

	public int getCount() {
		return queues.size();
	}

	public Object getItem(int position) {
		return queues.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.custom_queue_item, parent, false);
		}
		((TextView) vi).setText(queues.get(position).getTitle());
		return vi;
	}
}
