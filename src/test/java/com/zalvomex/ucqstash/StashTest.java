package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.message;
import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.ucqstash.conf.ServiceURL;
import com.zalvomex.ucqstash.dao.TokenDAO;
import com.zalvomex.ucqstash.services.HTTPHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StashTest {

	@Rule
	public final ServiceStandIn service = new ServiceStandIn(true);

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Inbox loadedInbox() throws InterruptedException {
		Inbox inbox = Robolectric.setupActivity(Inbox.class);
		waitUntil(() -> inbox.adapter.getCount() > 0);
		return inbox;
	}

	static MenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** How many playlists the service says the bookmark is in. */
	static int playlistsOf(Context context, String bookmarkId) {
		try {
			return new JSONObject(HTTPHandler.doGet(ServiceURL.getBaseURL(context) + "bookmark/find-playlists/token/"
					+ TokenDAO.getToken(context) + "/bookmarkid/" + bookmarkId)).getJSONArray("playlists").length();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void confirm(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void inboxListsTwentyFiveWithTheCountAndMoreLoadsTheRest() throws Exception {
		Inbox inbox = loadedInbox();
		assertEquals(25, inbox.adapter.getCount());
		assertEquals("My Stash (30)", text(inbox, R.id.TextView01));
		assertEquals(1, inbox.list.getFooterViewsCount());
		shadowOf(inbox).clickMenuItem(R.id.refresh);
		waitUntil(() -> !inbox.dialog.isShowing());
		assertEquals(25, inbox.adapter.getCount());
		assertEquals(1, inbox.list.getFooterViewsCount());
		// The footer holds no video: a long press on it offers no menu, unlike a row.
		inbox.list.setSelection(25);
		waitUntil(() -> inbox.moreVideos.isAttachedToWindow());
		assertFalse(inbox.moreVideos.performLongClick());
		assertTrue(inbox.list.getChildAt(0).performLongClick());
		inbox.moreVideos.performClick();
		waitUntil(() -> inbox.adapter.getCount() == 30);
		assertEquals(0, inbox.list.getFooterViewsCount());
		assertEquals("Lighthouse Keepers' Stories", ((com.zalvomex.ucqstash.model.Video) inbox.adapter.getItem(29)).getTitle());
	}

	@Test
	public void playbackShowsDetailsAndTheRightPlayControlWhileMovingThroughTheList() throws Exception {
		Inbox inbox = loadedInbox();
		inbox.list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(inbox).getNextStartedActivity();
		assertEquals(VideoPlayback.class, shadowOf(intent).getIntentClass());
		VideoPlayback playback = Robolectric.buildActivity(VideoPlayback.class, intent).setup().get();
		waitUntil(() -> text(playback, R.id.lblTitle).equals("Volcano Eruption Up Close"));
		String metadata = text(playback, R.id.lblMetadata);
		assertTrue(metadata, metadata.contains("Provider: YouTube") && metadata.contains("Length: 00:01:00")
				&& metadata.contains("Bookmark Date: 2012-05-30"));
		assertFalse(playback.findViewById(R.id.btPrevious).isEnabled());
		waitUntil(() -> ((ImageView) playback.findViewById(R.id.imgThumbnail)).getDrawable() != null);

		// B and available: the player; Play hands the page of a youtube video to the host.
		assertEquals(View.VISIBLE, playback.findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, playback.findViewById(R.id.watch_on_button).getVisibility());
		playback.findViewById(R.id.play_button).performClick();
		Intent play = shadowOf(playback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://youtube.example/watch/101", play.getDataString());

		// W: the browser button.
		playback.findViewById(R.id.btNext).performClick();
		waitUntil(() -> text(playback, R.id.lblTitle).equals("Making Fresh Pasta at Home"));
		assertEquals("Watch on Vimeo", text(playback, R.id.watch_on_button));
		assertEquals(View.GONE, playback.findViewById(R.id.play_button).getVisibility());
		playback.findViewById(R.id.watch_on_button).performClick();
		assertEquals("http://vimeo.example/watch/102", shadowOf(playback).getNextStartedActivity().getDataString());

		// M and available, reached by a right-to-left swipe: the player with the video file.
		long now = SystemClock.uptimeMillis();
		playback.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0), -1000, 0);
		waitUntil(() -> text(playback, R.id.lblTitle).equals("City Lights Timelapse"));
		assertEquals(View.VISIBLE, playback.findViewById(R.id.play_button).getVisibility());
		playback.findViewById(R.id.play_button).performClick();
		play = shadowOf(playback).getNextStartedActivity();
		assertEquals("http://dailymotion.example/media/103.mp4", play.getDataString());
		assertEquals("video/*", play.getType());

		// N: not playable; B unavailable: the browser; M unavailable: not playable.
		String[][] states = { { "Learning the Ukulele in Ten Minutes", "dont" },
				{ "Inside a Volcano Crater", "browser" }, { "Morning Yoga Routine", "dont" } };
		for (String[] state : states) {
			playback.findViewById(R.id.btNext).performClick();
			waitUntil(() -> text(playback, R.id.lblTitle).equals(state[0]));
			assertEquals(state[0], state[1].equals("dont") ? View.GONE : View.VISIBLE,
					playback.findViewById(R.id.watch_on_button).getVisibility());
			assertEquals(View.GONE, playback.findViewById(R.id.play_button).getVisibility());
			assertEquals(playback.getString(state[1].equals("dont") ? R.string.video_dont_play
					: R.string.video_open_in_browser), text(playback, R.id.txtUnavaiable));
		}
		playback.findViewById(R.id.btPrevious).performClick();
		waitUntil(() -> text(playback, R.id.lblTitle).equals("Inside a Volcano Crater"));
	}

	@Test
	public void managePlaylistsSavesTheTickedPlaylists() throws Exception {
		Inbox inbox = loadedInbox();
		inbox.onContextItemSelected(contextItem(R.id.manage_custom_queue, 1));
		AlertDialog alert = nextAlert(null);
		assertEquals(2, alert.getListView().getCount());
		shadowOf(alert).clickOnItem(0);
		shadowOf(alert).clickOnItem(1);
		confirm(alert);
		waitUntil(() -> playlistsOf(inbox, "2") == 2);
	}

	@Test
	public void deleteAfterConfirmRemovesTheVideoFromListAndCount() throws Exception {
		Inbox inbox = loadedInbox();
		inbox.moreVideos.performClick();
		waitUntil(() -> inbox.adapter.getCount() == 30);
		inbox.onContextItemSelected(contextItem(R.id.delete_video, 0));
		AlertDialog confirmDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to remove this video?", message(confirmDialog));
		confirm(confirmDialog);
		waitUntil(() -> text(inbox, R.id.TextView01).equals("My Stash (29)") && inbox.adapter.getCount() == 25);
		assertEquals(1, inbox.list.getFooterViewsCount());
		assertEquals("Making Fresh Pasta at Home",
				((com.zalvomex.ucqstash.model.Video) inbox.adapter.getItem(0)).getTitle());

		inbox.list.performItemClick(null, 0, 0);
		VideoPlayback playback = Robolectric
				.buildActivity(VideoPlayback.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		waitUntil(() -> text(playback, R.id.lblTitle).equals("Making Fresh Pasta at Home"));
		playback.findViewById(R.id.btDeleteVideo).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitUntil(() -> shadowOf(playback).peekNextStartedActivity() != null);
		assertEquals(Inbox.class, shadowOf(shadowOf(playback).getNextStartedActivity()).getIntentClass());
		assertEquals("My Stash (28)", text(loadedInbox(), R.id.TextView01));
	}

	@Test
	public void popupMenuOpensFeedAndPlaylistsAndBackKeepsTheInbox() throws Exception {
		Inbox inbox = loadedInbox();
		int[] buttons = { R.id.my_feed_button, R.id.playlists_button };
		Class<?>[] screens = { MyFeed.class, CustomQueueList.class };
		for (int i = 0; i < buttons.length; i++) {
			inbox.findViewById(R.id.popupMenuButton).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			popup.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], shadowOf(shadowOf(inbox).getNextStartedActivity()).getIntentClass());
		}
		inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(inbox).isTaskMovedToBack());
		assertFalse(inbox.isFinishing());
	}

	@Test
	public void offlineShowsTheNoConnectionAlertAndAStoppedServiceConnectionFailed() throws Exception {
		Inbox inbox = loadedInbox();
		ConnectivityManager connectivity = (ConnectivityManager) inbox.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(inbox).clickMenuItem(R.id.refresh);
		AlertDialog alert = nextAlert(null);
		assertEquals(inbox.getString(R.string.error_no_internet_connection_message), message(alert));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		service.stop();
		shadowOf(inbox).clickMenuItem(R.id.refresh);
		alert = nextAlert(alert);
		assertEquals("Connection Failed", String.valueOf(shadowOf(alert).getTitle()));
	}
}
