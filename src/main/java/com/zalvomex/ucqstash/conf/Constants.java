/*
 * Holds the app's shared constants in groups: options-menu indices, HTTP method codes, page size,
 * codes for messages passed between activities, swipe thresholds and video behaviours. Values are
 * unique only within a group. For example, 0 is MY_STASH_MENU_ITEM, HTTP_GET, SIGN_UP and
 * PLAY_ON_BROWSER, so a value means something only next to its group.
 */
package com.zalvomex.ucqstash.conf;

/**
 * All the application's constants
 *
 */
public class Constants {
	
	public static final String VERSION = "Version Barcelona";
	public static final String BUILD_NUMBER = "110,654";
	
	// Playlist options menu
	public static final int MY_STASH_MENU_ITEM 	= 0;
	public static final int MY_FEED_MENU_ITEM 	= 1;
	public static final int PLAYLISTS_MENU_ITEM = 2;
	
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	public static final int HTTP_PUT = 2;
	public static final int HTTP_DELETE = 3;
	
	/**
	 * Number of elements in one page.
	 */
	public static final int MAX_ELEMENTS_PER_PAGE = 25;		// lazyloading...
	
	// Messages to share data between Activities
	public static final int SIGN_UP = 0;
	public static final int LOGIN = 1;
	public static final int ADD_PLAYLIST = 2;
	public static final int CUSTOM_QUEUES_LIST = 3;
	public static final int REMOVE_PLAYLIST = 4;
	public static final int VIDEOS_CUSTOM_QUEUE = 5;
	public static final int REMOVE_BOOKMARK = 6;
	public static final int VIDEO_PLAYLISTS = 7;
	public static final int ADD_VIDEO_TO_PLAYLIST = 8;
	public static final int INBOX = 9;
	public static final int SEARCH = 10;
	public static final int BOOKMARK_DETAILS = 11;
	public static final int MY_FEED_SERVICE = 12;
	public static final int MY_FEED_VIDEO_INFO = 13;
	public static final int MY_FEED_STASH_IT = 14;
	public static final int GET_MORE_FEEDS = 15;
	public static final int GET_NEW_FEEDS = 16;
	
	public static final int SWIPE_MIN_DISTANCE = 120;
	public static final int SWIPE_MAX_OFF_PATH = 250;
	public static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	// Video Behaviors
	public static final int PLAY_ON_BROWSER = 0;
	public static final int PLAY_ON_PLAYER = 1;
	public static final int DONT_PLAY = 2;
	public static final int PLAY_VIDEO = 3;
	
}
