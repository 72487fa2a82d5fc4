/*
 * Walks the my-sightings path from the personal-centre tab. Without a login the entry leads to
 * LoginActivity; once logged in, the list shows only the user's own two sightings, side by side in
 * one row. One of them is opened and deleted, after one refused confirm and one accepted confirm,
 * and resuming the list then shows only the other. A final refresh made with a replaced login
 * value asks for a login again and leaves the list's hint back at the pull-to-refresh text.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.*;
import static com.telvorio.rjxz.yssc.SightingsTest.showsSighting;
import static com.telvorio.rjxz.yssc.SightingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My sightings: personal centre → MyYsscActivity → MyYsscItemActivity, deleting one. */
public class MySightingsTest extends AppTest {
	@Test
	public void mySightingsListsMineAndDeletesOneAfterConfirmingAndARefusedRefreshStops() throws Exception {
		// mine ties the first two sightings to this user; the third belongs to another user and
		// must not show.
		String me = user(), mine = xzk(me);
		String kept = sighting(mine, "留着的", 116.4, 39.9), deleted = sighting(mine, "要删的", 116.4, 39.9);
		sighting(xzk(user()), "别人的", 116.4, 39.9);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View centre = tab(main, R.id.layout_grzx);
		centre.findViewById(R.id.layout_my_yssc).performClick();
		// No one is logged in yet, so the entry opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn(me);
		centre.findViewById(R.id.layout_my_yssc).performClick();
		// The controller is kept so the list can be paused and resumed around the item page.
		ActivityController<MyYsscActivity> my = Robolectric.buildActivity(MyYsscActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) my.get().findViewById(R.id.xlist);
		// The user's two sightings share one row.
		waitFor(() -> rows(list) == 1);
		assertEquals(kept, tap(my.get(), list, 0, true).getStringExtra("SusLostID"));
		// tap with false gives the later sighting, the one to delete, while tap with true gave the
		// earlier one.
		Intent open = tap(my.get(), list, 0, false);
		assertEquals(MyYsscItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(deleted, open.getStringExtra("SusLostID"));
		my.pause();

		Activity page = Robolectric.buildActivity(MyYsscItemActivity.class, open).setup().get();
		showsSighting(page, "要删的");
		page.findViewById(R.id.layout_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除这条疑似走失信息吗？", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
		confirm.findViewById(R.id.no).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.layout_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(page::isFinishing);

		// On resume the list shows the deletion: the right half of the row disappears.
		my.resume();
		waitFor(() -> row(list, 0).findViewById(R.id.baby_pic_right).getVisibility() == View.GONE);
		assertEquals(1, rows(list));
		// The remaining sighting has moved to the left half.
		assertEquals(kept, tap(my.get(), list, 0, false).getStringExtra("SusLostID"));

		// The login expired meanwhile: a refresh is refused, asks to log in again, and the list stops loading.
		RjxzApplication.xzk = "expired";
		pull(list);
		waitFor(() -> shadowOf(my.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(my.get()).getNextStartedActivity().getComponent().getClassName());
		// The hint is back to the pull text, so the refused refresh does not stay in progress.
		assertEquals(string(R.string.pull_refresh), CandidatesTest.hint(list, false));
	}
}
