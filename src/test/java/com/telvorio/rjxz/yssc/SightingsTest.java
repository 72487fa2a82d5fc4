package com.telvorio.rjxz.yssc;

import static com.telvorio.rjxz.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.map.MapView;
import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The sightings tab (YsscFragment) and a sighting's page (YsscItemActivity); also the row tap and the sighting-page check the candidate and my-sightings tests share. */
public class SightingsTest extends AppTest {
	/** Taps a photo of a two-photo row and gives the screen it starts. */
	public static Intent tap(Activity activity, ListView list, int row, boolean right) {
		// Each row holds two sightings, left (baby_pic) then right (baby_pic_right); the started
		// page screen is read from the shadow.
		row(list, row).findViewById(right ? R.id.baby_pic_right : R.id.baby_pic).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the button and waits until the list shows the backend's answer to the refresh it asks for (its adapter tells of the change). */
	static void refreshedBy(ListView list, View button) {
		// A one-element array lets the observer, an inner class, change the count.
		int[] changes = { 0 };
		DataSetObserver counter = new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		};
		list.getAdapter().registerDataSetObserver(counter);
		button.performClick();
		// later runs the delayed request the button schedules, and the wait lasts until the
		// adapter reports the answer.
		later();
		waitFor(() -> changes[0] > 0);
		// Unregistering stops the counter from staying on the adapter for later refreshes.
		list.getAdapter().unregisterDataSetObserver(counter);
	}

	/** Checks a sighting's page: description, place, face grid, photo pager with its dots, and the map's marker at its centre. */
	public static void showsSighting(Activity page, String describe) {
		waitFor(() -> text(page, R.id.tzms).equals(describe));
		assertEquals("地点：公园东门", text(page, R.id.fxdd));
		assertEquals(1, ((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.layout_dots)).getChildCount());
		MapView map = (MapView) page.findViewById(R.id.ysbmapView);
		// The map view is measured and laid out at 200 by 200 by hand, so it can be drawn into the
		// bitmap.
		map.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 200, 200);
		Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		// The centre pixel, at 100,100, must be the red marker, which puts the marker at the map's
		// centre.
		assertEquals(Color.RED, shot.getPixel(100, 100));
	}

	@Test
	public void tabListsSightingsNewestFirstFiveAPageAndOpensOne() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		// Made before my notice, so it is not pushed to me.
		String older = sighting(other, "旧的", 116.3, 39.9);
		notice(mine, "小明");
		String[] pushed = new String[5];
		for (int i = 0; i < 5; i++)
			pushed[i] = sighting(other, "穿红衣服的男孩" + i, 116.4, 39.91);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) tab(main, R.id.layout_yssc).findViewById(R.id.xlist);
		// Five sightings at two a row fill three rows: row 0 holds pushed[4] and pushed[3], row 1
		// pushed[2] and pushed[1], row 2 only pushed[0].
		waitFor(() -> rows(list) == 3);
		Intent newest = tap(main, list, 0, false);
		assertEquals(YsscItemActivity.class.getName(), newest.getComponent().getClassName());
		assertEquals(pushed[4], newest.getStringExtra("SusLostID"));
		assertTrue(newest.getBooleanExtra("ispush", false));
		assertEquals(pushed[3], tap(main, list, 0, true).getStringExtra("SusLostID"));
		assertEquals(pushed[0], tap(main, list, 2, false).getStringExtra("SusLostID"));
		// The odd last sighting leaves the right photo hidden.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.baby_pic_right).getVisibility());

		// The session runs out: the next page is refused; logged in again, that page comes.
		RjxzApplication.xzk = "expired";
		// The refused request opens another screen, which the wait catches.
		loadMore(list);
		waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
		RjxzApplication.xzk = mine;
		loadMore(list);
		// The next page's first sighting, the older one, fills the empty right slot of row 2.
		waitFor(() -> row(list, 2).findViewById(R.id.baby_pic_right).getVisibility() == View.VISIBLE);
		Intent next = tap(main, list, 2, true);
		assertEquals(older, next.getStringExtra("SusLostID"));
		// Made before the notice, so it was not pushed.
		assertFalse(next.getBooleanExtra("ispush", true));

		Activity page = Robolectric.buildActivity(YsscItemActivity.class, newest).setup().get();
		showsSighting(page, "穿红衣服的男孩4");
		// A pushed sighting offers to exclude it.
		assertEquals("不是我的宝宝", text(page, R.id.maybetxt));
		page.findViewById(R.id.call).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the number the page shows for the sighting.
		assertEquals("tel:010000000000", call.getDataString());
	}

	@Test
	public void notMyChildUnpushesAndMaybeMyChildLinksTheOnlyLostChild() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		String before = sighting(other, "早先看到的", 116.3, 39.9);
		notice(mine, "小明");
		String pushed = sighting(other, "推送给我的", 116.4, 39.91);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = tab(main, R.id.layout_yssc);
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) > 0);
		Intent open = tap(main, list, 0, false);
		assertEquals(pushed, open.getStringExtra("SusLostID"));
		Activity page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		// On a pushed sighting, maybe excludes it and closes the page.
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);

		// Sorted anew by time: the excluded one is no longer pushed, and "before" is linked after "maybe my child".
		tab.findViewById(R.id.search).performClick();
		tab.findViewById(R.id.search_zssj).performClick();
		later();
		// The sort is redone until row 0's left sighting, the excluded one, comes back unpushed.
		waitFor(() -> !tap(main, list, 0, false).getBooleanExtra("ispush", true));
		open = tap(main, list, 0, true);
		assertEquals(before, open.getStringExtra("SusLostID"));
		assertFalse(open.getBooleanExtra("ispush", true));
		page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		// An unpushed sighting offers to link it to my child instead.
		assertEquals("可能是我的宝宝", text(page, R.id.maybetxt));
		// With only one lost child, maybe links the sighting to it directly and closes the page.
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);

		tab.findViewById(R.id.search).performClick();
		tab.findViewById(R.id.search_zssj).performClick();
		later();
		// After linking, before shows as pushed.
		waitFor(() -> tap(main, list, 0, true).getBooleanExtra("ispush", false));
	}

	@Test
	public void maybeMyChildNeedsALostChildAndWithSeveralExactlyOneChosen() throws Exception {
		String me = user(), mine = xzk(me);
		String seen = sighting(xzk(user()), "在车站", 116.4, 39.9);
		// Both children exist but neither is reported lost yet.
		String first = child(mine, "大宝", 1), second = child(mine, "二宝", 1);
		logIn(me);
		Intent open = new Intent().putExtra("SusLostID", seen).putExtra("ispush", false);
		Activity page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		showsSighting(page, "在车站");
		page.findViewById(R.id.maybe).performClick();
		// With no lost child the page shows a toast and stays open.
		waitFor(() -> "您未录入走失的宝宝".equals(toast()));
		assertFalse(page.isFinishing());

		lost(mine, first, true, "13800000000");
		lost(mine, second, true, "13800000000");
		page.findViewById(R.id.maybe).performClick();
		// With two lost children the page opens the chooser for a result.
		waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ChooseBabyActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(ChooseBabyActivity.class, choose).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		chooser.findViewById(R.id.add_btn).performClick();
		// Adding with no child chosen is refused.
		assertEquals("请选择一个宝宝", toast());
		View one = grid.getAdapter().getView(0, null, grid), two = grid.getAdapter().getView(1, null, grid);
		one.findViewById(R.id.item_image).performClick();
		// Both items get chosen, and the second shows its check.
		two.findViewById(R.id.item_image).performClick();
		assertEquals(View.VISIBLE, two.findViewById(R.id.check_image).getVisibility());
		ShadowToast.reset();
		chooser.findViewById(R.id.add_btn).performClick();
		// Two chosen is refused as well: exactly one child must be chosen.
		assertEquals("请选择一个宝宝", toast());
		// A freshly drawn view of item 0 still shows it checked, so the choice survives redrawing.
		View redrawn = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, redrawn.findViewById(R.id.check_image).getVisibility());
		// Unchoosing item 0 leaves only item 1.
		redrawn.findViewById(R.id.item_image).performClick();
		chooser.findViewById(R.id.add_btn).performClick();
		waitFor(chooser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// Handing the result back finishes the page.
		shadowOf(page).receiveResult(choose, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());

		// The chooser lists the newest child first: the one kept (the second shown) is "first".
		JSONObject page1 = new JSONObject().put("PageIndex", 1).put("PageSize", 5);
		// The first page of five of the first child's linked sightings holds seen, and the second
		// child's holds none.
		assertEquals(seen, call("POST", "SuspectedLost/" + mine + "/" + first, page1).getJSONArray("SusLostList")
				.getJSONObject(0).getString("SusLostID"));
		assertEquals(0, call("POST", "SuspectedLost/" + mine + "/" + second, page1).getJSONArray("SusLostList").length());

		// Cancelling a new chooser only finishes it.
		Activity cancelled = Robolectric.buildActivity(ChooseBabyActivity.class, choose).setup().get();
		cancelled.findViewById(R.id.cancel_tv).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void anExpiredSessionLeavesTheListEmptyAndThePageOpenAndAsksToLogIn() throws Exception {
		String seen = sighting(xzk(user()), "过期", 116.4, 39.9);
		// The invalid key makes the backend refuse every request.
		RjxzApplication.xzk = "expired";
		RjxzApplication.mUser.setPermitForSL(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) tab(main, R.id.layout_yssc).findViewById(R.id.xlist);
		waitFor(() -> "未登录或登录已过期，请重新登录".equals(toast()));
		assertEquals(0, rows(list));
		// The refusal also opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Activity page = Robolectric.buildActivity(YsscItemActivity.class, new Intent().putExtra("SusLostID", seen).putExtra("ispush", true)).setup().get();
		showsSighting(page, "过期");
		page.findViewById(R.id.maybe).performClick();
		// On a pushed page maybe is refused, another screen starts, and the page stays open.
		waitFor(() -> shadowOf(page).getNextStartedActivity() != null);
		assertFalse(page.isFinishing());

		// Not pushed: "maybe my child" asks for my lost children, refused too; the waiting dialog closes.
		Activity notPushed = Robolectric.buildActivity(YsscItemActivity.class, new Intent().putExtra("SusLostID", seen)).setup().get();
		showsSighting(notPushed, "过期");
		notPushed.findViewById(R.id.maybe).performClick();
		// Waits for the refusal; the page must still be open afterwards.
		answered();
		assertFalse(notPushed.isFinishing());
	}

	@Test
	public void nearestFirstNeedsTheDevicePosition() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		notice(mine, "小明");
		// near sits exactly at the position set later, and far 0.01 degrees of longitude east of
		// it; far was made later, so it leads in time order.
		String near = sighting(other, "近处", 101.123, 25.456), far = sighting(other, "远处", 101.133, 25.456);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = tab(main, R.id.layout_yssc);
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) > 0);
		assertEquals(far, tap(main, list, 0, false).getStringExtra("SusLostID"));

		// No position: the message, and the list, asked anew, stays in time order.
		System.clearProperty("baidu.location");
		tab.findViewById(R.id.search).performClick();
		// The search button opens the sort panel.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top_on).getVisibility());
		refreshedBy(list, tab.findViewById(R.id.search_zsdd));
		assertEquals("定位失败", toast());
		assertEquals(far, tap(main, list, 0, false).getStringExtra("SusLostID"));

		// Latitude first, then longitude, matching near's coordinates exactly.
		System.setProperty("baidu.location", "25.456,101.123");
		try {
			tab.findViewById(R.id.search).performClick();
			// Lets the panel finish opening.
			waitFor(() -> true);
			refreshedBy(list, tab.findViewById(R.id.search_zsdd));
			assertEquals(near, tap(main, list, 0, false).getStringExtra("SusLostID"));
			assertEquals(far, tap(main, list, 0, true).getStringExtra("SusLostID"));
		} finally {
			System.clearProperty("baidu.location");
		}
		// Close hides the sort panel and shows the top bar again.
		tab.findViewById(R.id.close).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top).getVisibility());
	}
}
