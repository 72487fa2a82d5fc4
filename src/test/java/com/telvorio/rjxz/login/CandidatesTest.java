/*
 * Follows the candidate sightings for a reported lost child: another user's sightings show up as
 * candidates, can be opened, excluded into a history list and restored. FindBabyActivity shows a
 * red dot when candidates exist and opens WyscyszsActivity, whose rows hold two candidates each,
 * left and right. A tapped candidate opens WyYsscItemActivity, whose single button excludes or
 * restores depending on where it was opened from. Lists are paused while a child screen runs and
 * resumed afterwards, and the waits rely on them reloading then.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.*;
import static com.telvorio.rjxz.yssc.SightingsTest.showsSighting;
import static com.telvorio.rjxz.yssc.SightingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Candidates for my lost child: FindBabyActivity → WyscyszsActivity → WyYsscItemActivity, and the excluded ones in LsckActivity. */
public class CandidatesTest extends AppTest {
	/**
	 * Each row carries two candidates, so each has its own unread dot; right picks the dot of the
	 * right-hand one.
	 */
	static boolean unread(ListView list, int row, boolean right) {
		return row(list, row).findViewById(right ? R.id.red_right : R.id.red).getVisibility() == View.VISIBLE;
	}

	/** What the list's pull header (or its load-more footer) says. */
	static String hint(ListView list, boolean footer) {
		// The header sits at adapter position 0 and the load-more footer at the last position,
		// around the data rows.
		View v = list.getAdapter().getView(footer ? list.getAdapter().getCount() - 1 : 0, null, list);
		return text(v, footer ? R.id.xlistview_footer_hint_textview : R.id.xlistview_header_hint_textview);
	}

	@Test
	public void candidatesCanBeReadExcludedAndRestored() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		String child = notice(mine, "小红");
		// Two sightings at the same place give one row; tapping the left slot opens the second, so
		// the newer one comes first.
		String first = sighting(other, "第一次看到", 116.4, 39.9), second = sighting(other, "第二次看到", 116.4, 39.9);
		logIn(me);
		Activity find = Robolectric.buildActivity(FindBabyActivity.class, new Intent().putExtra("BabyInfoID", child)).setup().get();
		waitFor(() -> find.findViewById(R.id.red).getVisibility() == View.VISIBLE);
		find.findViewById(R.id.view_btn).performClick();
		Intent view = shadowOf(find).getNextStartedActivity();
		assertEquals(child, view.getStringExtra("BabyInfoID"));

		ActivityController<WyscyszsActivity> candidates = Robolectric.buildActivity(WyscyszsActivity.class, view).setup();
		ListView list = (ListView) candidates.get().findViewById(R.id.xlist);
		waitFor(() -> rows(list) == 1);
		assertTrue(unread(list, 0, false) && unread(list, 0, true));
		Intent open = tap(candidates.get(), list, 0, false);
		assertEquals(second, open.getStringExtra("SusLostID"));
		assertEquals(child, open.getStringExtra("BabyInfoID"));
		candidates.pause();
		Activity page = Robolectric.buildActivity(WyYsscItemActivity.class, open).setup().get();
		showsSighting(page, "第二次看到");
		assertEquals("不是我的宝宝", text(page, R.id.maybe_tv));
		page.findViewById(R.id.call).performClick();
		assertEquals("tel:012345678900", shadowOf(page).getNextStartedActivity().getDataString());
		// Opened from the candidates list the button excludes: the list shrinks to the first
		// sighting alone in the left slot with the right slot hidden.
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);
		candidates.resume();
		waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.baby_pic_right).getVisibility() == View.GONE);
		assertEquals(first, tap(candidates.get(), list, 0, false).getStringExtra("SusLostID"));

		// The excluded one, read since it was tapped, is in the history; restoring it brings it back (both now read).
		candidates.get().findViewById(R.id.ls_tv).performClick();
		Intent ls = shadowOf(candidates.get()).getNextStartedActivity();
		assertEquals(LsckActivity.class.getName(), ls.getComponent().getClassName());
		candidates.pause();
		ActivityController<LsckActivity> history = Robolectric.buildActivity(LsckActivity.class, ls).setup();
		ListView excluded = (ListView) history.get().findViewById(R.id.xlist);
		waitFor(() -> rows(excluded) == 1);
		// Tapping it earlier marked it read, so it shows no dot in the history.
		assertFalse(unread(excluded, 0, false));
		open = tap(history.get(), excluded, 0, false);
		assertEquals(second, open.getStringExtra("SusLostID"));
		history.pause();
		page = Robolectric.buildActivity(WyYsscItemActivity.class, open).setup().get();
		// Opened from the history, the same button restores the candidate and its label flips.
		assertEquals("可能是我的宝宝", text(page, R.id.maybe_tv));
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);
		history.resume();
		waitFor(() -> rows(excluded) == 0);
		candidates.resume();
		// The restored sighting takes the left slot again, and both candidates have now been read.
		waitFor(() -> row(list, 0).findViewById(R.id.baby_pic_right).getVisibility() == View.VISIBLE);
		assertEquals(second, tap(candidates.get(), list, 0, false).getStringExtra("SusLostID"));
		assertFalse(unread(list, 0, false) || unread(list, 0, true));
	}

	@Test
	public void noCandidatesSaysSorryAndARefusedReloadStops() throws Exception {
		String me = user(), mine = xzk(me), child = notice(mine, "小兰");
		logIn(me);
		Activity find = Robolectric.buildActivity(FindBabyActivity.class, new Intent().putExtra("BabyInfoID", child)).setup().get();
		waitFor(() -> text(find, R.id.name).contains("小兰"));
		assertEquals(View.GONE, find.findViewById(R.id.red).getVisibility());
		find.findViewById(R.id.view_btn).performClick();
		Activity candidates = started(find, WyscyszsActivity.class);
		waitFor(() -> ShadowToast.shownToastCount() == 2); // opening and showing each load the list
		assertEquals("抱歉，暂无疑似信息", toast());
		ListView list = (ListView) candidates.findViewById(R.id.xlist);
		assertEquals(0, rows(list));

		// The child deleted meanwhile (on another phone): a refresh or more is refused, and the list stops loading.
		call("DELETE", "Baby/" + mine + "/" + child, null);
		// A refused pull shows a toast starting "操作被拒绝" and the header falls back to its pull
		// hint, so the refresh does not hang.
		pull(list);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(toast().startsWith("操作被拒绝"));
		assertEquals(string(R.string.pull_refresh), hint(list, false));
		// A refused load-more likewise puts the footer back to its load-more hint.
		loadMore(list);
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals(string(R.string.load_more), hint(list, true));
	}
}
