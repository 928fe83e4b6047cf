/*
 * Feeds a ListView with Feed rows and inflates my_feed_item only when no recycled view is offered.
 * Each row's name and title are set directly, and its two images are requested from a single
 * ImageLoader built from the application context.
 */
package com.zalvomex.ucqstash.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.ucqstash.R;
import com.zalvomex.ucqstash.list.ImageLoader;
import com.zalvomex.ucqstash.model.Feed;

import java.util.ArrayList;

/**
 * Binds feed posts to my_feed_item rows: the poster's avatar and name, the title and the
 * thumbnail. Images load through the ImageLoader, keyed by the view tags.
 */
public class MyFeedLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Feed> feeds;
	public ImageLoader imageLoader;

	public MyFeedLazyAdapter(Activity activity, ArrayList<Feed> feeds) {
		this.activity = activity;
		this.feeds = feeds;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void setFeeds(ArrayList<Feed> feeds) {
		// Only the list is swapped. The ListView shows the new rows once notifyDataSetChanged is
		// called.
		this.feeds = feeds;
	}

	public int getCount() {
		return feeds.size();
	}

	public Object getItem(int position) {
		return feeds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = activity.getLayoutInflater().inflate(R.layout.my_feed_item, parent, false);
		}
		Feed feed = feeds.get(position);
		((TextView) vi.findViewById(R.id.name)).setText(feed.getName());
		((TextView) vi.findViewById(R.id.title)).setText(feed.getTitle());
		ImageView avatar = (ImageView) vi.findViewById(R.id.avatar);
		// The tag is set before the request because ImageLoader posts the bitmap only if the tag
		// still equals this URL when the download ends. A row rebound to another post therefore
		// ignores the old image.
		avatar.setTag(feed.getAvatarURL());
		imageLoader.displayImage(feed.getAvatarURL(), avatar);
		ImageView thumb = (ImageView) vi.findViewById(R.id.thumb);
		thumb.setTag(feed.getThumbnailURL());
		imageLoader.displayImage(feed.getThumbnailURL(), thumb);
		return vi;
	}
}
