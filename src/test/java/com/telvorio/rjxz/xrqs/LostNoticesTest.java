/*
 * Checks the lost-notices list on the main screen against the test backend: newest first in pages
 * of five, loading more, pull to refresh, opening a notice, sorting by distance, and the
 * network-error toast when the backend is down. The device position for the distance sort comes
 * from the baidu.location system property, given as latitude,longitude. refreshed covers the 500
 * ms delay the sort buttons add before asking the backend.
 */
package com.telvorio.rjxz.xrqs;

import static com.telvorio.rjxz.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.Server;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The lost-notices tab (MainActivity's first tab, XrqsFragment) against the backend replacement. */
public class LostNoticesTest extends AppTest {
	/** The name shown in row i (from 0) of the list. */
	static String nameInRow(ListView list, int i) {
		return text(row(list, i), R.id.name);
	}

	/** The sort buttons wait 500 ms before asking the backend: lets that pass and waits for the answer. */
	static void refreshed() {
		later();
		answered();
	}

	@Test
	public void newestFirstFiveAPagePullToRefreshLoadMoreAndOpenOne() throws Exception {
		String xzk = xzk(user()), name = unique("新");
		for (int i = 1; i <= 6; i++)
			notice(xzk, name + i);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		answered();
		assertEquals(5, rows(list));
		// Newest first: row 0 shows name6 and row 4 name2, so row i-1 holds name+(7-i).
		for (int i = 1; i <= 5; i++)
			assertEquals(name + (7 - i), nameInRow(list, i - 1));

		loadMore(list);
		answered();
		// The second page appends the one remaining, oldest notice after the first five.
		assertEquals(name + 1, nameInRow(list, 5));

		String id = notice(xzk, name + 7);
		pull(list);
		answered();
		// A pull reloads only the first page, dropping the loaded second page.
		assertEquals(5, rows(list));
		assertEquals(name + 7, nameInRow(list, 0));
		assertEquals(name + 6, nameInRow(list, 1));

		// Row 0 is passed at position 1, one past the list's first position.
		list.performItemClick(row(list, 0), 1, 1);
		Intent item = shadowOf(main).getNextStartedActivity();
		assertEquals(XrqsItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(id, item.getStringExtra("BabyInfoID"));
	}

	@Test
	public void nearestNeedsTheDevicePosition() throws Exception {
		String xzk = xzk(user()), name = unique("近");
		double lat = -43.5 - Math.random(), lng = 172.6 + Math.random();
		lost(xzk, child(xzk, name + "近", 0), true, "13900000000", lng, lat);
		lost(xzk, child(xzk, name + "远", 0), true, "13900000000", lng + 0.1, lat + 0.1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		answered();
		// The far notice was reported second, so it is newer and leads in time order.
		assertEquals(name + "远", nameInRow(list, 0));

		// No position: the message, and the list stays in time order.
		main.findViewById(R.id.search).performClick();
		main.findViewById(R.id.search_zsdd).performClick();
		assertEquals(main.getString(R.string.location_fail), toast());
		refreshed();
		assertEquals(name + "远", nameInRow(list, 0));

		// The position is given as latitude then longitude, the same spot as the near notice.
		System.setProperty("baidu.location", lat + "," + lng);
		try {
			main.findViewById(R.id.search).performClick();
			// Lets the opened sort panel settle before the distance button is pressed.
			waitFor(() -> true);
			main.findViewById(R.id.search_zsdd).performClick();
			refreshed();
			assertEquals(name + "近", nameInRow(list, 0));
			assertEquals(name + "远", nameInRow(list, 1));

			main.findViewById(R.id.search_zssj).performClick();
			refreshed();
			assertEquals(name + "远", nameInRow(list, 0));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void withTheBackendStoppedTheListShowsTheNetworkErrorAndStaysEmpty() throws Exception {
		// The port is kept so the backend can be restarted at the same URL for later tests.
		int port = new URL(server.url).getPort();
		server.stop();
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) main.findViewById(R.id.xlist);
			answered();
			assertEquals(main.getResources().getStringArray(R.array.status)[0], toast());
			assertEquals(0, rows(list));
		} finally {
			server = Server.start(port);
		}
	}
}
