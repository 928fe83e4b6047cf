package com.zalvomex.ucqstash;

import static com.zalvomex.ucqstash.ServiceStandIn.message;
import static com.zalvomex.ucqstash.ServiceStandIn.nextAlert;
import static com.zalvomex.ucqstash.ServiceStandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.zalvomex.ucqstash.model.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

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
