package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.message;
import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zalvomex.ucqstash.model.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public final ServiceStandIn service = new ServiceStandIn(true);

	private static Search search(String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage("com.zalvomex.ucqstash")
				.putExtra(SearchManager.QUERY, query);
		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		assertEquals(Search.class.getName(),
				search.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return search;
	}

	private static ListView results(Search search) {
		return (ListView) search.findViewById(android.R.id.list);
	}

	@Test
	public void searchListsTheMatchingVideosAndARowOpensPlayback() throws Exception {
		Search search = search("volcano");
		waitUntil(() -> results(search).getAdapter() != null);
		assertEquals(2, results(search).getAdapter().getCount());
		assertEquals("Inside a Volcano Crater", ((Video) results(search).getAdapter().getItem(1)).getTitle());
		results(search).performItemClick(null, 1, 1);
		Intent playback = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoPlayback.class, shadowOf(playback).getIntentClass());
		assertEquals(1, playback.getIntExtra("position", -1));

		Search twoWords = search("ice cream");
		waitUntil(() -> results(twoWords).getAdapter() != null);
		assertEquals("Homemade Ice Cream", ((Video) results(twoWords).getAdapter().getItem(0)).getTitle());

		Search slash = search("24/7");
		waitUntil(() -> results(slash).getAdapter() != null);
		assertEquals("Rainforest Sounds", ((Video) results(slash).getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void playbackOfTheOnlyResultStaysOnItWhenSwipedEitherWay() throws Exception {
		Search search = search("crater");
		waitUntil(() -> results(search).getAdapter() != null);
		results(search).performItemClick(null, 0, 0);
		VideoPlayback playback = Robolectric.buildActivity(VideoPlayback.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		waitUntil(() -> StashTest.text(playback, R.id.lblTitle).equals("Inside a Volcano Crater"));
		// The service names a previous and a next video, but the list holds only this one.
		long now = SystemClock.uptimeMillis();
		for (int x : new int[] { 200, 600 }) {
			playback.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0),
					MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0), (x - 400) * 5, 0);
			waitUntil(() -> !playback.dialog.isShowing());
		}
		assertEquals("Inside a Volcano Crater", StashTest.text(playback, R.id.lblTitle));
		playback.findViewById(R.id.watch_on_button).performClick();
		assertEquals("http://youtube.example/watch/105", shadowOf(playback).getNextStartedActivity().getDataString());
	}

	@Test
	public void shortKeywordAndNoMatchAreExplained() throws Exception {
		search("a");
		AlertDialog alert = nextAlert(null);
		assertEquals("Keyword must have at least 2 characters.", message(alert));
		search("zebra");
		alert = nextAlert(alert);
		assertEquals("No videos found", String.valueOf(shadowOf(alert).getTitle()));
	}
}
