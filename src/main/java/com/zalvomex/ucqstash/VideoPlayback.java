/*
 * Shows one video from a list passed in the launching intent and lets the user step through that
 * list, play the video, remove its bookmark or change which custom queues hold it. Each action
 * builds a service URL from the base URL and the stored token and runs it through a
 * ServiceHandler. Nothing is sent when the token is "NOT_FOUND". The handle methods take JSON
 * objects, write into the entry at actualVideo and refresh the screen, so actualVideo must already
 * point at the intended entry when a request starts. For queues, handleQueuesList builds the queue
 * handler and sends the VIDEO_PLAYLISTS request, and handleVideoPlaylists then uses that handler,
 * so it depends on handleQueuesList having run first.
 */
package com.zalvomex.ucqstash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.ucqstash.conf.Constants;
import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.handlers.CustomQueuesListHandler;
import com.zalvomex.ucqstash.interfaces.OnTransmitCustomQueuesListener;
import com.zalvomex.ucqstash.list.ImageLoader;
import com.zalvomex.ucqstash.model.CustomQueue;
import com.zalvomex.ucqstash.model.Video;
import com.zalvomex.ucqstash.services.ServiceHandler;
import com.zalvomex.ucqstash.util.NetworkMonitor;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* The Video Playback screen
*/

public class VideoPlayback extends BasicScreen implements View.OnClickListener, OnTransmitCustomQueuesListener, GestureOverlayView.OnGestureListener, GestureDetector.OnGestureListener{
	
	private ImageView thumbnail, playButton;
	private Button btPrevious, btNext , watchOnBrowser;
	/**
	 * txtUnavaiable carries the message shown when the video cannot go straight to the player.
	 */
	private TextView txtTitle, txtMetadata, txtUnavaiable;
	
	/**
	 * Entries come from the intent extra "videosList", and the handle methods fill in their
	 * details in place.
	 */
	private ArrayList<Video> videos;
	/**
	 * Index of the shown entry in videos. It is taken from the intent, then from saved state, and
	 * moved by one at a time by goNext and goPrev.
	 */
	private int actualVideo;
	/**
	 * Outcomes of howToPlayVideo. Each one selects which of the play button, the browser button
	 * and the unavailable text handleBookmarkDetails shows.
	 */
	private static final int DONT_PLAY = 0, PLAY_ON_BROWSER = 1, PLAY_ON_PLAYER = 2;
	/**
	 * Used both as the request code when starting the player or browser and as the value sent with
	 * the analytics event.
	 */
	private static final int PLAY_VIDEO = 1;
	/**
	 * Null until handleQueuesList builds it from the user's queues. handleVideoPlaylists
	 * dereferences it.
	 */
	private CustomQueuesListHandler customQueuesListHandler;
	
	/**
	 * Receives every touch through onTouchEvent and calls the GestureDetector callbacks below, of
	 * which only onFling acts.
	 */
	private GestureDetector gestureScanner;
	/**
	 * Swipe limits in pixels and pixels per second, as MotionEvent and GestureDetector report
	 * them. A fling counts only if it moves more than 120 horizontally, drifts no more than 250
	 * vertically and moves faster than 200 horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       GoogleAnalyticsTracker.getInstance().trackPageView("/playback");
       // The no-title feature has to be requested before setContentView, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       this.setContentView(R.layout.videoplayback);
       
       //Gesture detection
       gestureScanner = new GestureDetector(this);
        
       //Get reference to UI widgets
       Bundle bundle = this.getIntent().getExtras();
       // The intent's position is only a default. A saved state from a recreated activity
       // overrides it just below, so the video on screen is kept.
       actualVideo = bundle.getInt("position");
       
       if (savedInstanceState != null) {
   		actualVideo = savedInstanceState.getInt("position");
       }
		
       // actualVideo indexes into this list and must be a valid position in it, because the end of
       // onCreate reads that entry directly.
       videos =  (ArrayList<Video>)bundle.get("videosList");

       thumbnail = (ImageView)this.findViewById(R.id.imgThumbnail);
       txtTitle = (TextView)this.findViewById(R.id.lblTitle);
       txtMetadata = (TextView)this.findViewById(R.id.lblMetadata);
       txtUnavaiable = (TextView)this.findViewById(R.id.txtUnavaiable);

       btPrevious = (Button)this.findViewById(R.id.btPrevious);
	   btPrevious.setOnClickListener(this);
	   
	   btNext = (Button)this.findViewById(R.id.btNext);
	   btNext.setOnClickListener(this);

	   // Buttons start disabled at either end of the list, and goNext and goPrev re-enable them as
	   // the index moves. With three videos and position 2, Next is disabled and Previous stays
	   // enabled.
	   if(actualVideo <=0) {
		   btPrevious.setClickable(false);
		   btPrevious.setEnabled(false);
	   }
	   
	   if(videos != null) {
		   if (actualVideo == videos.size() - 1) {
			   btNext.setClickable(false);
			   btNext.setEnabled(false);
		   }
	   }
	   
  	   Button btManageCustomQueues = (Button)this.findViewById(R.id.btManageCustomQueues);
	   btManageCustomQueues.setOnClickListener(this);
	   
	   Button btDeleteVideo = (Button)this.findViewById(R.id.btDeleteVideo);
	   btDeleteVideo.setOnClickListener(this);
       
       playButton = (ImageView)this.findViewById(R.id.play_button);
       playButton.setOnClickListener(this);
       watchOnBrowser = (Button)this.findViewById(R.id.watch_on_button);
       watchOnBrowser.setOnClickListener(this);
       
       // Starts the details request for the current entry. Title, metadata, thumbnail and play
       // controls stay empty until handleBookmarkDetails fills them.
       loadVideoInfoById(videos.get(actualVideo).getBookmarkId());
    }
    
    @Override
    protected void onDestroy() {
     // Dismisses the inherited progress dialog before the window goes away. Any exception from
     // that is ignored, so super.onDestroy still runs.
     if(dialog!=null){
        try {
         dialog.dismiss();
        }catch(Exception e) {
         
        }
       }
     
     super.onDestroy();
    }
    
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	 	// Written under the same key onCreate reads back, where it takes precedence over the
    	 	// intent extra.
    	 	savedInstanceState.putInt("position", this.actualVideo);
    	   super.onSaveInstanceState(savedInstanceState);
      	}
    
    @Override
   	public void onRestart() {
   		super.onRestart();
   		// Counts a page view again each time the user comes back to this screen from another
   		// activity.
   		tracker.trackPageView("/playback");
    }
    
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch on the activity goes to the gesture detector, so swipes reach onFling. The
        // detector's result is returned as the touch result.
        return gestureScanner.onTouchEvent(me);
    }
    
    public void onClick(View v) {
		// Built up front, but only the two play cases use it.
		Intent videoClient = new Intent(Intent.ACTION_VIEW); 
		switch(v.getId()) {
			case R.id.btPrevious:
				// Previous and Next need the network because each move starts a details request.
				// Without it only an alert is shown, and the index stays where it is.
				if(!NetworkMonitor.hasNetworkAvailable(this)) {
					showAlert(getString(R.string.error_no_internet_connection_title), getString(R.string.error_no_internet_connection_message));
				}else{
				this.goPrev();
				}
				break;
			case R.id.btNext:
				if(!NetworkMonitor.hasNetworkAvailable(this)) {
					showAlert(getString(R.string.error_no_internet_connection_title), getString(R.string.error_no_internet_connection_message));
				}else{
				this.goNext();
				}
				break;
			case R.id.play_button:
				tracker.trackEvent("Videos", "Played_on_Mobile", videos.get(actualVideo).getShortProviderName(), PLAY_VIDEO);
				if( videos.get(actualVideo).getShortProviderName().equals("youtube")) {
					videoClient.setData(Uri.parse(videos.get(actualVideo).getWebpageURL()));
				}else{
					videoClient.setDataAndType(Uri.parse(videos.get(actualVideo).getWebplayerURL()),"video/*");
				}
				this.startActivityForResult(videoClient, PLAY_VIDEO);
				break;
			case R.id.watch_on_button:
				tracker.trackEvent("Videos", "Played_on_Mobile", videos.get(actualVideo).getShortProviderName(), PLAY_VIDEO);
				// Always opens the page URL, which is the target for the PLAY_ON_BROWSER case.
				videoClient.setData(Uri.parse(videos.get(actualVideo).getWebpageURL()));
				this.startActivityForResult(videoClient, PLAY_VIDEO);
				break;
			case R.id.btManageCustomQueues:
					this.showCustomQueues();
				break;
			case R.id.btDeleteVideo:
				   // Nothing is deleted until OK is pressed in the confirmation dialog.
				   this.getRemovingConfirmDialog(videos.get(actualVideo).getBookmarkId()).show();
				break;
				
		}

		// Runs after every click, including ids that no case handles.
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
    
    /**
     * These callbacks return false and do nothing, so only onFling reports an event as handled.
     */
    public boolean onDown(MotionEvent e) {
		return false;
      }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// With no start event, no swipe is judged, but the method still returns true and consumes
    	// the fling.
    	if(e1!=null) {
	    	// Any exception while moving is swallowed, and the fling still counts as handled.
	    	try {
	            // A path that drifts too far vertically is rejected before any horizontal test.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // Example: a fling from (400,300) to (250,320) at -800 px/s drifts 20, moves
	                // 150 left (more than 120) and has speed 800 (more than 200), so goNext runs.
	                // The mirrored swipe runs goPrev.
	                this.goNext();
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	this.goPrev();
	            }
	    	}catch (Exception e) {
	        } 
    	}
		return true;
    }
    
    public void onLongPress(MotionEvent e) {}
    
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
    }

	public void onShowPress(MotionEvent e) {}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Required by GestureOverlayView.OnGestureListener. None of these callbacks act.
	 */
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {}

	public void onGestureCancelled(GestureOverlayView overlay,MotionEvent event) {}

	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {}

	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {}
	
	/**
	 * Checkbox i marks customQueues.get(i), and the ids of checked queues are joined with commas.
	 * For ids 7, 8 and 9 with checks true, false, true, the result is "7,9".
	 */
	public void updateVideoInfo(String bookmarkId, ArrayList<CustomQueue> customQueues, boolean[] customQueuesCheckBox){
	  	 StringBuilder playlistsList = new StringBuilder();
	  	 for(int i=0; i < customQueuesCheckBox.length; i++) {
	    	 if(customQueuesCheckBox[i]) {
	    		 // An empty builder means this is the first id, so it gets no leading comma.
	    		 if (playlistsList.toString().equals("")) {
	    			 playlistsList.append(customQueues.get(i).getId());
	    		 }else{
	    			 playlistsList.append("," + customQueues.get(i).getId()); 
	    		 }
	    	 }
	     }
	     
	     // When nothing is checked, the playlist segment becomes "%20", an encoded space, so that
	     // path segment is never empty.
	     if(playlistsList.toString().equals("")) {
	    	 playlistsList.append("%20");
	     }
	
	     StringBuilder url = new StringBuilder();
		 url.append(ServiceURL.getBaseURL(this));
		 // The placeholders are filled below. The playlist name segment is always an encoded
		 // space.
		 url.append("bookmark/add-associate-playlist/token/{token}/playlistname/%20/playlistid/{playlists}/bookmarkid/{bookmarkid}/deviceid/5");		 
		 String urlConnection = url.toString();
		 String token = TokenDAO.getToken(this);
		 
	     // Without a stored token no request is made, and the selection is not sent.
	     if(!token.equals("NOT_FOUND")) {
	          urlConnection = urlConnection.replace("{token}", token);
	          urlConnection=urlConnection.replace("{playlists}", playlistsList);
	          urlConnection=urlConnection.replace("{bookmarkid}", bookmarkId);
	     
	          ServiceHandler s = new ServiceHandler(this, Constants.ADD_VIDEO_TO_PLAYLIST, Constants.HTTP_GET);
		      s.execute(urlConnection);
	     }
	}
	
	/**
	 * Every key is optional. Only the keys present overwrite the current entry's fields, so values
	 * the entry already had survive when the reply omits them.
	 */
	public void handleBookmarkDetails(JSONObject jsonResponse) {
		
		try {
			if(jsonResponse.has("title")) {
				videos.get(actualVideo).setTitle(jsonResponse.getString("title"));
			}
			
			if(jsonResponse.has("description")) {
				videos.get(actualVideo).setDescription(jsonResponse.getString("description"));
			}
			
			if(jsonResponse.has("embedCode")) {
                videos.get(actualVideo).setEmbeddedCode(jsonResponse.getString("embedCode"));
            }
			
            if(jsonResponse.has("videoUrl")) {
                  videos.get(actualVideo).setWebplayerURL(jsonResponse.getString("videoUrl"));
            }

            if(jsonResponse.has("pageUrl")) {
                videos.get(actualVideo).setWebpageURL(jsonResponse.getString("pageUrl"));
            }

            if(jsonResponse.has("isAvailable")) {
                videos.get(actualVideo).setIsAvailable(jsonResponse.getString("isAvailable"));
            }

			if(jsonResponse.has("keyword")) {
                videos.get(actualVideo).setKeyWords(jsonResponse.getString("keyword"));
            }
			
			if(jsonResponse.has("releaseDate")) {
                videos.get(actualVideo).setReleaseDate(jsonResponse.getString("releaseDate"));
            }
			
			// A missing next or previous id only disables that button. The entry's stored id is
			// left as it was.
			if(jsonResponse.has("next")) {
                videos.get(actualVideo).setNext(jsonResponse.getString("next"));
            }else{
            	btNext.setEnabled(false);
            }
			
			if(jsonResponse.has("previous")) {
                videos.get(actualVideo).setPrevious(jsonResponse.getString("previous"));
            }else{
            	btPrevious.setEnabled(false);
            }

            txtMetadata.setText(videos.get(actualVideo).getMetadata());
        	// A new scrolling method is set on each load and the view is scrolled back to the top,
        	// so a new video's text starts at its first line.
        	txtMetadata.setMovementMethod(new ScrollingMovementMethod());
        	txtMetadata.scrollTo(0,0);
        		
            txtTitle.setText(videos.get(actualVideo).getTitle());
        	// The play mode selects one of three states: the unavailable text alone, that text
        	// plus a browser button naming the provider, or the play button alone.
        	switch(this.howToPlayVideo(videos.get(actualVideo))) {
            	case DONT_PLAY:
            		txtUnavaiable.setText(getString(R.string.video_dont_play));
            		txtUnavaiable.setVisibility(View.VISIBLE);
            		playButton.setVisibility(View.GONE);
            		watchOnBrowser.setVisibility(View.GONE);
            		break;
            	case PLAY_ON_BROWSER:
            		txtUnavaiable.setText(getString(R.string.video_open_in_browser));
            		txtUnavaiable.setVisibility(View.VISIBLE);
            		playButton.setVisibility(View.GONE);
            		watchOnBrowser.setText("Watch on " + videos.get(actualVideo).getProvider());
            		watchOnBrowser.setVisibility(View.VISIBLE);
            		break;
            	case PLAY_ON_PLAYER:
            		txtUnavaiable.setVisibility(View.GONE);
            		playButton.setVisibility(View.VISIBLE);
            		watchOnBrowser.setVisibility(View.GONE);
            		break;
            }
        	
        	ImageLoader imgLoader = new ImageLoader(this);
    		thumbnail.setTag(videos.get(actualVideo).getThumbnailURL());
            imgLoader.displayImage(videos.get(actualVideo).getThumbnailURL(), thumbnail);
            
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Reached even when filling failed, so the loading dialog shown by loadVideoInfoById is
    	// hidden either way.
    	if(dialog != null && dialog.isShowing()){
    		dialog.hide();
    	}
	}
	
	/**
	 * Parses each element of "playlists" into a CustomQueue from its playlistId and name, then
	 * passes the list to the handler so it ticks those queues.
	 */
	public void handleVideoPlaylists(JSONObject jsonResponse) {
		if (jsonResponse != null) {
			if(jsonResponse.has("playlists")) {
				JSONArray queuesArray;
				try {
					queuesArray = jsonResponse.getJSONArray("playlists");
					ArrayList<CustomQueue> queuesList = new ArrayList<CustomQueue>();

		            for(int i=0; i < queuesArray.length(); i++)
		            {
		               CustomQueue customQueue = new CustomQueue(((JSONObject)queuesArray.get(i)).getString("playlistId"),((JSONObject)queuesArray.get(i)).getString("name"));
		               queuesList.add(customQueue);
		            }

		            customQueuesListHandler.checkmarkQueues(queuesList);
				} catch (JSONException e) {	
					e.printStackTrace();
				}
			}
		}
		
        // The queue dialog is shown in every case, including a null reply or a parse error; it
        // then just has no ticks added.
        customQueuesListHandler.getCustomQueuesAlert(this.videos.get(this.actualVideo).getBookmarkId(),this).show();		
	}	
	
	public void handleRemoveBookmark(JSONObject jsonResponse) {
		// Opens the inbox without reading the reply. This screen is not finished, so it stays on
		// the back stack.
		Intent it = new Intent(this.getCurrentScreen(), Inbox.class);
		startActivity(it);
	}

	public void handleQueuesList(JSONObject jsonResponse) {
		try {
			 if(jsonResponse.has("usersPlaylists")) {
				 // A JSON null reads back as the string "null", meaning the user has no queues.
				 // Only an alert is shown and nothing further is requested. If the key is missing,
				 // nothing happens at all.
				 if(jsonResponse.get("usersPlaylists").toString().equals("null")) {
					 this.showAlert(getString(R.string.title_empty_playlists_list), getString(R.string.message_empty_playlists_list));
				 }else{
					 JSONObject usersPlaylists = jsonResponse.getJSONObject("usersPlaylists");
					 // A new handler is built on every call and replaces any earlier one, so the
					 // ticks apply to the freshly loaded list.
					 customQueuesListHandler = new CustomQueuesListHandler();
					 customQueuesListHandler.loadCustomQueuesList(usersPlaylists, this);
					 
					 StringBuilder url = new StringBuilder();
					 url.append(ServiceURL.getBaseURL(this));
					 url.append("bookmark/find-playlists/token/{token}/bookmarkid/{bookmarkid}");		 
					 String urlConnection = url.toString();
					 String token = TokenDAO.getToken(this);
					 
				     // Asks which queues already hold the current bookmark, tagging the request
				     // VIDEO_PLAYLISTS.
				     if(!token.equals("NOT_FOUND")) {
				     	  urlConnection = urlConnection.replace("{token}", token);
				     	  urlConnection=urlConnection.replace("{bookmarkid}", videos.get(actualVideo).getBookmarkId());
	    				  ServiceHandler s = new ServiceHandler(this, Constants.VIDEO_PLAYLISTS, Constants.HTTP_GET);
	    				  s.execute(urlConnection);
				     }
				    }
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void handleAddVideoToPlaylists(JSONObject jsonResponse) {
		
	}
		
	/**
    * Determines whether a video can be played in the browser, in the player, or not at all
    * @param specificVideo the video to check
    * @return DONT_PLAY, PLAY_ON_BROWSER or PLAY_ON_PLAYER
    * **/
	private int howToPlayVideo(Video specificVideo) {
		// Checks the code in order. "W" always goes to the browser. "B" goes to the player when
		// available and to the browser otherwise. "M" goes to the player only when available. "M"
		// when unavailable, a null code, or any other code stays DONT_PLAY. Calling equals on the
		// literal keeps a null code from throwing.
		int result = DONT_PLAY;
		
		if("W".equals(specificVideo.getAndroidPlayable())){
			result = PLAY_ON_BROWSER;
		}else if ("B".equals(specificVideo.getAndroidPlayable()) && !specificVideo.getIsAvailable()) {
			result = PLAY_ON_BROWSER;
		}else if ("B".equals(specificVideo.getAndroidPlayable()) && specificVideo.getIsAvailable()){
			result = PLAY_ON_PLAYER;
		}else if ("M".equals(specificVideo.getAndroidPlayable()) && specificVideo.getIsAvailable()){
			result = PLAY_ON_PLAYER;
		}
		
	return result;
	}
	
	private AlertDialog.Builder getRemovingConfirmDialog(final String bookmarkId) {
        // Returns the builder and lets the caller show it. OK passes the captured bookmarkId to
        // removeBookmark; Cancel only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.remove_bookmark);
        alert.setMessage("Do you really want to remove this video?");
        alert.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                	  removeBookmark(bookmarkId);
                  }
        });

        alert.setNegativeButton(R.string.alert_dialog_cancel,
                  new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                        	  //Cancelled
                          }
                  });

        return alert;
	}
	
	private void removeBookmark(String bookmarkId) {
		StringBuilder url = new StringBuilder();

		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/delete-bookmark/token/{token}/bookmarkid/{bookmarkid}");
		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);
		
		// With a token, shows a cancelable progress dialog and then sends an HTTP DELETE for the
		// entry at actualVideo. Without one, nothing happens.
		if (!token.equals("NOT_FOUND")) {
			this.dialog.setCancelable(true);
			this.dialog.setMessage("Removing bookmark...");
			this.dialog.show();
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection=urlConnection.replace("{bookmarkid}", this.videos.get(this.actualVideo).getBookmarkId());
			ServiceHandler s = new ServiceHandler(this, Constants.REMOVE_BOOKMARK, Constants.HTTP_DELETE);
			s.execute(urlConnection);
		}
	}
	
	private void goNext() {
		// A swipe reaches here even when Next is disabled, so the list's end is checked as well.
		if(this.actualVideo < this.videos.size() - 1 && this.videos.get(this.actualVideo).getNext() != null) {
            // The post-increment reads the next id from the current entry and moves the index
            // before loadVideoInfoById runs, so handleBookmarkDetails writes into the new entry.
            // Example: with three videos at index 1, entry 1's next id is requested and the index
            // becomes 2, the last one, so Next is disabled.
            this.loadVideoInfoById(this.videos.get(this.actualVideo++).getNext());
            txtMetadata.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            btPrevious.setEnabled(true);
            btPrevious.setClickable(true);
            if (actualVideo == videos.size() - 1) {
			   btNext.setEnabled(false);
			   btNext.setClickable(false);
			}
		}else{
			// At the end of the list, or when the entry has no next id, the move is refused and
			// Next is disabled.
			btNext.setEnabled(false);
			btNext.setClickable(false);
		}
	}
	
	private void goPrev() {
		if(this.actualVideo > 0 && this.videos.get(this.actualVideo).getPrevious() != null) {
            // Mirrors goNext. The entry's previous id is requested and the index drops by one
            // before the load, and reaching 0 disables Previous.
            this.loadVideoInfoById(this.videos.get(this.actualVideo--).getPrevious());
            txtMetadata.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            btNext.setEnabled(true);
            btNext.setClickable(true);
            if (actualVideo == 0) {
			   btPrevious.setEnabled(false);
			   btPrevious.setClickable(false);
			}
		}else{
			btPrevious.setEnabled(false);
			btPrevious.setClickable(false);
		}
	}
	
	private void loadVideoInfoById(String id) {
		// Counts a page view for each video loaded, then shows the loading dialog and requests
		// details for the given id. Without a token nothing is sent and the dialog stays hidden.
		tracker.trackPageView("/playback");
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		url.append("bookmark/get-bookmark-details/token/{token}/bookmarkid/{bookmarkid}");
		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
			this.dialog.setMessage(getString(R.string.loading_video_info));
			this.dialog.show();
			urlConnection = urlConnection.replace("{token}", token).replace("{bookmarkid}", id);
			ServiceHandler s = new ServiceHandler(this, Constants.BOOKMARK_DETAILS, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}
	
	/** Shows the user's queues
	 * */
	private void showCustomQueues() {
		// The dialog is shown before the token is checked.
		this.dialog.setMessage(getString(R.string.loading_custom_queues));
		this.dialog.show();
		
		StringBuilder url = new StringBuilder();
		url.append(ServiceURL.getBaseURL(this));
		// Requests page 1 with one item, under customqueueid 0.
		url.append("bookmark/get-bookmarks/token/{token}/customqueueid/0/pagenumber/{pagenumber}/numberofitems/{numberofitems}");		 
		String urlConnection = url.toString();
		String token = TokenDAO.getToken(this);
		
		if (!token.equals("NOT_FOUND")) {
			urlConnection = urlConnection.replace("{token}", token);
			urlConnection=urlConnection.replace("{pagenumber}", Integer.toString(1));
			urlConnection=urlConnection.replace("{numberofitems}", Integer.toString(1));
			ServiceHandler s = new ServiceHandler(this, Constants.CUSTOM_QUEUES_LIST, Constants.HTTP_GET);
			s.execute(urlConnection);
		}
	}
}
