/*
 * Robolectric tests of playlists: creating one from the menu, filling it from the inbox, opening,
 * refreshing, paging and deleting inside it, and deleting playlists until none remain. The helpers
 * wait for the playlist list to reach a given size and open a row by building CustomQueueView from
 * the intent that row starts.
 */
package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.message;
import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static com.zalvomex.ucqstash.StashTest.confirm;
import static com.zalvomex.ucqstash.StashTest.contextItem;
import static com.zalvomex.ucqstash.StashTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvomex.ucqstash.model.CustomQueue;
import com.zalvomex.ucqstash.model.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	@Rule
	public final ServiceStandIn service = new ServiceStandIn(true);

	private static ListView playlists(CustomQueueList screen) {
		return (ListView) screen.findViewById(R.id.customqueueslist);
	}

	private static CustomQueueList loadedPlaylists(int count) throws InterruptedException {
		CustomQueueList screen = Robolectric.setupActivity(CustomQueueList.class);
		// The adapter is null until the first reply arrives, so it is checked before its count.
		waitUntil(() -> playlists(screen).getAdapter() != null && playlists(screen).getAdapter().getCount() == count);
		return screen;
	}

	private static CustomQueueView open(CustomQueueList screen, int position) {
		playlists(screen).performItemClick(null, position, position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The intent is taken from the list screen and replayed into a fresh CustomQueueView,
		// since Robolectric does not launch it.
		return Robolectric.buildActivity(CustomQueueView.class, intent).setup().get();
	}

	@Test
	public void addedPlaylistTakesTwoVideosFromTheInboxAndShowsThem() throws Exception {
		CustomQueueList screen = loadedPlaylists(2);
		shadowOf(screen).clickMenuItem(R.id.add_playlist);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(add).getView()).setText("Road Trip");
		confirm(add);
		waitUntil(() -> playlists(screen).getAdapter().getCount() == 3);
		// A new playlist is appended at the end, at index 2 after the two existing ones.
		assertEquals("Road Trip", ((CustomQueue) playlists(screen).getAdapter().getItem(2)).getTitle());

		Inbox inbox = StashTest.loadedInbox();
		AlertDialog before = add;
		for (int position = 0; position < 2; position++) {
			// Each of the first two inbox videos is added through the context menu by picking the
			// chooser's third entry and confirming.
			inbox.onContextItemSelected(contextItem(R.id.manage_custom_queue, position));
			before = nextAlert(before);
			shadowOf(before).clickOnItem(2);
			confirm(before);
		}
		waitUntil(() -> StashTest.playlistsOf(inbox, "2") == 1);

		CustomQueueView view = open(screen, 2);
		// The title shows the name followed by the video count in parentheses.
		waitUntil(() -> text(view, R.id.txtCustomQueueTitle).equals("Road Trip (2)"));
		ListView videos = (ListView) view.findViewById(R.id.customQueueVideoList);
		// Videos appear in the order they were added.
		assertEquals("Volcano Eruption Up Close", ((Video) videos.getAdapter().getItem(0)).getTitle());
		assertEquals("Making Fresh Pasta at Home", ((Video) videos.getAdapter().getItem(1)).getTitle());

		inbox.onContextItemSelected(contextItem(R.id.manage_custom_queue, 2));
		before = nextAlert(before);
		shadowOf(before).clickOnItem(2);
		confirm(before);
		waitUntil(() -> StashTest.playlistsOf(inbox, "3") == 2);
		// Refresh must pick up the third video, added from the inbox after the screen opened.
		shadowOf(view).clickMenuItem(R.id.refresh);
		waitUntil(() -> !view.dialog.isShowing());
		assertEquals("Road Trip (3)", text(view, R.id.txtCustomQueueTitle));
		assertEquals(3, videos.getAdapter().getCount());
		assertEquals("City Lights Timelapse", ((Video) videos.getAdapter().getItem(2)).getTitle());

		videos.performItemClick(null, 1, 1);
		Intent playback = shadowOf(view).getNextStartedActivity();
		assertEquals(VideoPlayback.class, shadowOf(playback).getIntentClass());
		// The tapped position travels to VideoPlayback as the position extra.
		assertEquals(1, playback.getIntExtra("position", -1));
	}

	@Test
	public void longPlaylistRefreshKeepsOneFooterAndADeleteAfterMoreReloadsFromTheTop() throws Exception {
		CustomQueueView view = open(loadedPlaylists(2), 0);
		ListView videos = (ListView) view.findViewById(R.id.customQueueVideoList);
		// Favorites holds 27 videos, more than the first load shows, so the list carries a
		// more_videos footer.
		waitUntil(() -> text(view, R.id.txtCustomQueueTitle).equals("Favorites (27)"));
		shadowOf(view).clickMenuItem(R.id.refresh);
		waitUntil(() -> !view.dialog.isShowing());
		// Refreshing must not add a second footer.
		assertEquals(1, videos.getFooterViewsCount());

		videos.setSelection(videos.getCount() - 1);
		waitUntil(() -> view.findViewById(R.id.more_videos).isAttachedToWindow());
		// A long press on the footer is not handled; only a click loads more.
		assertFalse(view.findViewById(R.id.more_videos).performLongClick());
		view.findViewById(R.id.more_videos).performClick();
		// All 27 videos are in the list after the click.
		waitUntil(() -> videos.getAdapter().getCount() == 27);
		view.onContextItemSelected(contextItem(R.id.delete_video, 0));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting after paging reloads the playlist: the title drops to 26, with one footer and
		// 26 rows.
		waitUntil(() -> text(view, R.id.txtCustomQueueTitle).equals("Favorites (26)"));
		assertEquals(1, videos.getFooterViewsCount());
		assertEquals(26, videos.getAdapter().getCount());
	}

	@Test
	public void emptyPlaylistSaysSo() throws Exception {
		CustomQueueView view = open(loadedPlaylists(2), 1);
		// An empty playlist opens with an alert and a zero count in its title.
		assertEquals("This Playlist is empty", message(nextAlert(null)));
		assertEquals("Later (0)", text(view, R.id.txtCustomQueueTitle));
	}

	@Test
	public void deletedPlaylistsLeaveTheListUntilNoneIsLeft() throws Exception {
		CustomQueueList screen = loadedPlaylists(2);
		// No confirmation is clicked, so delete_queue acts at once.
		screen.onContextItemSelected(contextItem(R.id.delete_queue, 0));
		waitUntil(() -> playlists(screen).getAdapter().getCount() == 1);
		assertEquals("Later", ((CustomQueue) playlists(screen).getAdapter().getItem(0)).getTitle());
		screen.onContextItemSelected(contextItem(R.id.delete_queue, 0));
		AlertDialog alert = nextAlert(null);
		// Removing the last playlist shows the empty-list message and leaves no rows.
		assertEquals(screen.getString(R.string.message_empty_playlists_list), message(alert));
		assertEquals(0, playlists(screen).getAdapter().getCount());
	}
}
