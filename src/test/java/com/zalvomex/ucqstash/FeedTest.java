/*
 * Robolectric tests of the friends' feed: the list and its load-more footer, newest-first
 * ordering, the playback screen with stashing and paging, the unsupported-video alert, and the
 * About and feedback menu items. Posts load asynchronously, so each check waits with waitUntil.
 */
package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static com.zalvomex.ucqstash.StashTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvomex.ucqstash.model.Feed;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Rule
	public final ServiceStandIn service = new ServiceStandIn(true);

	private static ListAdapter posts(MyFeed feed) {
		return ((ListView) feed.findViewById(R.id.VideoList)).getAdapter();
	}

	private static Feed post(MyFeed feed, int position) {
		return (Feed) posts(feed).getItem(position);
	}

	private static MyFeed loadedFeed() throws InterruptedException {
		MyFeed feed = Robolectric.setupActivity(MyFeed.class);
		// More than one row means posts have arrived, not just the footer.
		waitUntil(() -> posts(feed).getCount() > 1);
		return feed;
	}

	@Test
	public void feedListsFriendsPostsNewestFirstAndTheFooterAddsOlderOnes() throws Exception {
		MyFeed feed = loadedFeed();
		// Ten posts plus one footer row.
		assertEquals(10 + 1, posts(feed).getCount());
		assertEquals("Ana Lima", post(feed, 0).getName());
		assertEquals("Surfing the Big Winter Swell", post(feed, 0).getTitle());
		ListView list = (ListView) feed.findViewById(R.id.VideoList);
		// Position 10 is the footer. Clicking it asks for older posts, and three arrive, giving 13
		// plus the footer.
		posts(feed).getView(10, null, list).performClick();
		waitUntil(() -> posts(feed).getCount() == 13 + 1);
		for (int i = 1; i < 13; i++) {
			// Strictly decreasing dates mean newest first and no duplicates after the merge.
			assertTrue(Long.parseLong(post(feed, i - 1).getBookmarkDate()) > Long.parseLong(post(feed, i).getBookmarkDate()));
		}
		shadowOf(feed).clickMenuItem(R.id.refresh);
		// The progress dialog closing marks the reload as done.
		waitUntil(() -> !feed.dialog.isShowing());
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void feedSortsNewestFirst() {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		// Tests numeric order: as text, 200 would sort above 1300 because 2 is greater than 1.
		for (String date : new String[] { "100", "1300", "200" }) {
			Feed f = new Feed();
			f.setBookmarkDate(date);
			feeds.add(f);
		}
		Collections.sort(feeds);
		assertEquals("1300", feeds.get(0).getBookmarkDate());
		assertEquals("100", feeds.get(2).getBookmarkDate());
	}

	@Test
	public void postOpensPlaybackThatMovesPlaysAndStashes() throws Exception {
		MyFeed feed = loadedFeed();
		((ListView) feed.findViewById(R.id.VideoList)).performItemClick(null, 0, 0);
		waitUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		MyFeedVideoPlayback playback = Robolectric.buildActivity(MyFeedVideoPlayback.class, intent).setup().get();
		assertEquals("Surfing the Big Winter Swell", text(playback, R.id.lblTitle));
		assertEquals("Description: A short film: surfing the big winter swell.", text(playback, R.id.description));

		View stashIt = playback.findViewById(R.id.stash_it);
		// Stash it starts enabled and turns disabled once the stash call succeeds.
		assertTrue(stashIt.isEnabled());
		stashIt.performClick();
		waitUntil(() -> !stashIt.isEnabled());
		Inbox inbox = StashTest.loadedInbox();
		// The inbox now counts 31 and shows the stashed video first.
		assertEquals("My Stash (31)", text(inbox, R.id.TextView01));
		assertEquals("Surfing the Big Winter Swell",
				((com.zalvomex.ucqstash.model.Video) inbox.adapter.getItem(0)).getTitle());

		// Next loads the following post, which is not stashed, so stash it is enabled again and
		// previous becomes available.
		playback.findViewById(R.id.btNext).performClick();
		waitUntil(() -> text(playback, R.id.lblTitle).equals("Tiny House Tour"));
		assertTrue(stashIt.isEnabled());
		assertTrue(playback.findViewById(R.id.btPrevious).isEnabled());
		((ViewGroup) stashIt.getParent()).getChildAt(0).performClick();
		Intent play = shadowOf(playback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://blip.example/media/132.mp4", play.getDataString());
	}

	@Test
	public void unknownVideoIsUnsupportedAndTheMenuOpensAboutAndFeedback() throws Exception {
		MyFeed feed = loadedFeed();
		assertEquals("A video from an unknown site", post(feed, 9).getTitle());
		((ListView) feed.findViewById(R.id.VideoList)).performItemClick(null, 9, 9);
		assertEquals("Unsupported Video", String.valueOf(shadowOf(nextAlert(null)).getTitle()));

		shadowOf(feed).clickMenuItem(R.id.about);
		assertEquals(About.class, shadowOf(shadowOf(feed).getNextStartedActivity()).getIntentClass());
		shadowOf(feed).clickMenuItem(R.id.feedback);
		assertEquals(Intent.ACTION_VIEW, shadowOf(feed).getNextStartedActivity().getAction());
		// Opening About and feedback leaves the feed running.
		assertFalse(feed.isFinishing());
	}
}
