package com.zalvomex.ucqstash.conf;

import android.content.Context;
import android.util.Log;

import com.zalvomex.ucqstash.util.PropertiesReader;

import java.io.IOException;

/**
 * All Web Services URL
 *
 */
public class ServiceURL {
	/**
	 * Fallback used when the stash.services.base.url property is missing or unreadable. It ends
	 * with a slash and the relative paths below start without one, so concatenation yields exactly
	 * one separator.
	 */
	public final static String BASE_URL = "https://video-queue.example/ucq-services/";
	/* Fixed URLs for the terms of use and privacy policy */
	public final static String TERMS_OF_USE = "http://video-queue.example/static/termsOfUse.do";
	public final static String PRIVACY_POLICY = "http://video-queue.example/static/privacyPolicy.do";

	public final static String LOGON = "security/log-on";
	public final static String SIGNUP = "registration/register-user";
	public final static String LOGON_FB = "security/log-on-fb";
	public final static String MY_FEED = "facebook/get-my-feed";
	public final static String MY_FEED_VIDEO_INFO = "facebook/get-video-info";
	/* Create a new customQueue for this user with these titles*/
	public static final String ADD_QUEUE = "bookmark/add-associate-playlist/token/{token}/playlistname/{playlistname}/playlistid/0/bookmarkid/0/deviceid/5";
	public static final String QUEUES_LIST = "bookmark/customqueues/token/{token}";
	public static final String FIND_QUEUES_ASSOCIATED = "bookmark/find-playlists/token/{token}/bookmarkid/{bookmarkid}";
	public static final String REMOVE_PLAYLIST = "bookmark/remove-playlists/token/{token}/customqueueid/{playlistid}";	
	/**
	 * Segments in braces are placeholders that must be replaced before a request is made.
	 */
	public static final String VIDEOS_IN_QUEUE  = "bookmark/get-bookmarks/token/{token}/customqueueid/{customqueueid}/pagenumber/{pagenumber}/numberofitems/{numberofitems}";
	public static final String DELETE_BOOKMARK = "bookmark/delete-bookmark/token/{token}/bookmarkid/{bookmarkid}";
	
	public static final String BOOKMARK_DETAILS = "bookmark/get-bookmark-details/token/{token}/bookmarkid/{bookmarkid}";
	
	/**
	 * The playlistname segment holds an already URL-encoded space. Encoding this path again would
	 * turn it into %2520.
	 */
	public static final String ADD_VIDEO_TO_QUEUES = "bookmark/add-associate-playlist/token/{token}/playlistname/%20/playlistid/{playlists}/bookmarkid/{bookmarkid}/deviceid/5";
	public final static String INBOX = "bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}";
	public final static String SEARCH = "bookmark/search/token/{token}/keywords/{keyword}/pagenumber/{pagenumber}/numberofitems/{numberofitems}";

	/**
	 * Absolute, not relative to the base URL. LazyAdapter appends the short provider name plus
	 * ".png".
	 */
	public final static String LOGO_PROVIDERS = "https://provider-images.example/ucq/static/images/providers/120x90/";
	public static final String MY_FEED_STASH_IT = "facebook/stash-bookmark";
	public static final String GET_MORE_FEEDS = "facebook/get-more-feed";
	public static final String GET_NEW_FEEDS = "facebook/get-new-feed";
	public static final String DIVX_USER_FEEDBACK = "http://feedback-board.example/topics/new?product=video_queue_app";
	
	
	/**
	 * Returns the base URL to be used in webservices calls.
	 * It tries to read the property stash.services.base.url
	 * from the app properties and falls back to BASE_URL.
	 *  @param context main activity context
	 * @return base URL to be used in webservices calls.
	 */
	public static String getBaseURL(Context context) {
		// Any non-null property value wins. An IOException is logged and the compiled-in BASE_URL
		// is used instead, so callers always get a URL.
		try {
			PropertiesReader props = PropertiesReader.getInstance(context); 
			String url = props.getProperty("stash.services.base.url");
			if (url != null) {
				return url;
			}
		} catch (IOException ioe) {
			Log.e("[STASH]", "Not able to load app properties.", ioe);
		}
		return BASE_URL;
		
	}

}
