/*
 * Shows a list of Video objects as rows built from video_list_item and keeps each row's child
 * views in a ViewHolder stored as the row's tag, so a recycled row skips the view lookups.
 * getCount, getItem and getView all read the current list, which setVideosArray can swap for
 * another. Each bind resets the row's colours, label visibility and length text, because a
 * recycled row still carries the previous item's state. Thumbnails go through one ImageLoader per
 * adapter, and the ImageView is tagged with the URL it should show.
 */
package com.zalvomex.ucqstash.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.ucqstash.R;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.list.ImageLoader;
import com.zalvomex.ucqstash.model.Video;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter{
    private Activity activity;
    private ArrayList<Video> videosArray;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
  
    public LazyAdapter(Activity a, ArrayList<Video> videosArray) {
        activity = a;
        this.videosArray = videosArray;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built from the application context rather than from the Activity itself.
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
  
    public int getCount() {
        return videosArray.size();
    }
  
    public Object getItem(int position) {
        return videosArray.get(position);
    }
  
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }
    
    /**
     * Only the reference is replaced. The next getCount and getView calls read the new list.
     */
    public void setVideosArray(ArrayList<Video> videosArray) {
		this.videosArray = videosArray;
	}
    
    /**
     * Holds one row's child views. The holder is kept as the row's tag and recovered when the row
     * is recycled.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView provider;
        public ImageView thumb;
        public TextView length;
        public TextView unavaiableTxt;
    }
  
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        if(convertView==null) {
        	
            vi = inflater.inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();
            
            holder.title=(TextView)vi.findViewById(R.id.title);
            holder.thumb=(ImageView)vi.findViewById(R.id.thumb);
            holder.provider=(TextView)vi.findViewById(R.id.provider);
            holder.length=(TextView)vi.findViewById(R.id.length);
            holder.unavaiableTxt=(TextView)vi.findViewById(R.id.unavaiableTxt);
            
            // Without this tag, the recycled-row branch below would have no holder to read.
            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();
  
        // A failure while binding is printed and the row is still returned, bound only as far as
        // it got.
        try{
        	Video video = videosArray.get(position);
        	holder.title.setText(video.getTitle());
            // The tag records which URL this row expects. It is set again below if the URL is
            // replaced.
            holder.thumb.setTag(video.getThumbnailURL());
            holder.provider.setText(video.getProvider());
            // A playable flag of "N" greys the row and shows the unavailable label. Any other
            // value, or none, restores white text.
            if("N".equals(video.getAndroidPlayable())){
            	holder.unavaiableTxt.setVisibility(View.VISIBLE);
            	holder.title.setTextColor(Color.GRAY);
            	holder.provider.setTextColor(Color.GRAY);
            	holder.length.setTextColor(Color.GRAY);
            }else{
            	// Both branches set every style, so a grey row reused for a playable video turns
            	// white again.
            	holder.unavaiableTxt.setVisibility(View.GONE);
            	holder.title.setTextColor(Color.WHITE);
            	holder.provider.setTextColor(Color.WHITE);
            	holder.length.setTextColor(Color.WHITE);
            }
            // A length of "0" shows blank. For example, "3:42" is shown, while "0" clears any text
            // left by a recycled row.
            if(!"0".equals(video.getLength())){
	            holder.length.setText(video.getLength());
            }else{
            	holder.length.setText(null);
            }
            
            // An empty or missing thumbnail URL is replaced with the provider logo. For example,
            // short name "abc" gives LOGO_PROVIDERS + "abc.png". The change is written into the
            // Video, so later binds of the same item use the logo URL directly.
            if(video.getThumbnailURL() == null || video.getThumbnailURL().equals("")){
            	video.setThumbnailURL(ServiceURL.LOGO_PROVIDERS+video.getShortProviderName()+".png");
            	holder.thumb.setTag(video.getThumbnailURL());
            }
            // This runs for every bind, including the case where the URL was just replaced by the
            // logo.
            imageLoader.displayImage(video.getThumbnailURL(), holder.thumb);
        }catch (Exception e) {
			e.printStackTrace();
		}
        return vi;
    }
}
