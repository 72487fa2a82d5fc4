package com.telvorio.rjxz.xrqs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import backend.Server;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.view.XListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lost-notices tab (MainActivity's first tab, XrqsFragment) against the backend replacement. */
public class LostNoticesTest extends AppTest {
	static JSONObject call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject r = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(1, r.getInt("Code"));
			return r;
		}
	}

	/** A new user, registered by SMS code as RegisterActivity does; returns the session key. */
	static String owner() throws Exception {
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		call("POST", "member", new JSONObject().put("Value", phone));
		return call("PUT", "Register", new JSONObject().put("PhoneNum", phone)
				.put("IdentifyingCode", server.lastCode(phone))).getString("XZK");
	}

	/** A baby added (AddBabyActivity) and reported lost in public (BabyZsbaActivity); returns its BabyInfoID. */
	static String notice(String xzk, String name, double lng, double lat) throws Exception {
		String id = call("PUT", "Baby/" + xzk, new JSONObject().put("Name", name).put("Sex", 1).put("Height", 100)
				.put("BirthDay", "2018-3-4").put("Describe", "").put("PhotoIDList", "").put("PersonID", ""))
				.getString("BabyInfoID");
		call("PUT", "Lost/" + xzk, new JSONObject().put("BabyInfoID", id).put("Height", 100).put("Address", "")
				.put("LostTime", "2024-5-6 7:8").put("LostDescribe", "").put("LostGPSX", lng).put("LostGPSY", lat)
				.put("LostAddress", "地点" + name).put("Contacts", "家长").put("TelNum", "13900000000").put("IsPublic", 1));
		return id;
	}

	static String unique(String word) {
		return word + System.nanoTime() % 1000000;
	}

	/** The list's rows (position 0 is the pull header) as the user sees them: the names shown. */
	static String row(XListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	static int rows(XListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list has the backend's answer (the waiting dialog closes). */
	static void answered() {
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitFor(() -> !waiting.isShowing());
	}

	/** The list's pull, load-more and sort buttons wait 500 ms before asking the backend. */
	static void refreshed() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		answered();
	}

	static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 410; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	@Test
	public void newestFirstFiveAPagePullToRefreshLoadMoreAndOpenOne() throws Exception {
		String xzk = owner(), name = unique("新");
		for (int i = 1; i <= 6; i++)
			notice(xzk, name + i, 0, 0);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.xlist);
		answered();
		assertEquals(5, rows(list));
		for (int i = 1; i <= 5; i++)
			assertEquals(name + (7 - i), row(list, i));

		list.findViewById(R.id.xlistview_footer_content).performClick();
		refreshed();
		assertEquals(name + 1, row(list, 6));

		String id = notice(xzk, name + 7, 0, 0);
		pull(list);
		refreshed();
		assertEquals(5, rows(list));
		assertEquals(name + 7, row(list, 1));
		assertEquals(name + 6, row(list, 2));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent item = shadowOf(main).getNextStartedActivity();
		assertEquals(XrqsItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(id, item.getStringExtra("BabyInfoID"));
	}

	@Test
	public void nearestNeedsTheDevicePosition() throws Exception {
		String xzk = owner(), name = unique("近");
		double lat = -43.5 - Math.random(), lng = 172.6 + Math.random();
		notice(xzk, name + "近", lng, lat);
		notice(xzk, name + "远", lng + 0.1, lat + 0.1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.xlist);
		answered();
		assertEquals(name + "远", row(list, 1));

		// No position: the message, and the list stays in time order.
		main.findViewById(R.id.search).performClick();
		main.findViewById(R.id.search_zsdd).performClick();
		assertEquals(main.getString(R.string.location_fail), ShadowToast.getTextOfLatestToast());
		refreshed();
		assertEquals(name + "远", row(list, 1));

		System.setProperty("baidu.location", lat + "," + lng);
		try {
			main.findViewById(R.id.search).performClick();
			waitFor(() -> true);
			main.findViewById(R.id.search_zsdd).performClick();
			refreshed();
			assertEquals(name + "近", row(list, 1));
			assertEquals(name + "远", row(list, 2));

			main.findViewById(R.id.search_zssj).performClick();
			refreshed();
			assertEquals(name + "远", row(list, 1));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void withTheBackendStoppedTheListShowsTheNetworkErrorAndStaysEmpty() throws Exception {
		int port = new URL(server.url).getPort();
		server.stop();
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			XListView list = (XListView) main.findViewById(R.id.xlist);
			answered();
			assertEquals(main.getResources().getStringArray(R.array.status)[0], ShadowToast.getTextOfLatestToast());
			assertEquals(0, rows(list));
		} finally {
			server = Server.start(port);
		}
	}
}
