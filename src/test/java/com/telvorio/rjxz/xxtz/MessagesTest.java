/*
 * Tests the message centre tab. Messages arrive when other users report children lost in public
 * and when a sighting is linked to my notice. The list shows them newest first, five a page; it
 * opens the notice or the sighting, marks messages read, and deletes chosen ones in edit mode. It
 * also checks the login prompt when logged out, and the unread dot on the tab at later starts that
 * log in by themselves.
 */
package com.telvorio.rjxz.xxtz;

import static com.telvorio.rjxz.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;
import com.telvorio.rjxz.yssc.YsscItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The message centre tab (XxzxFragment) and the unread dot on it. */
public class MessagesTest extends AppTest {
	/** Taps a message (the list's header is position 0). */
	static void tapMessage(ListView list, int row) {
		// Position and id are row+1: row 0 is tapped at position 1.
		list.performItemClick(row(list, row), row + 1, row + 1);
	}

	static String title(ListView list, int row) {
		return text(row(list, row), R.id.txt_type);
	}

	static boolean checkBox(ListView list, int row) {
		View check = row(list, row).findViewById(R.id.check_image);
		// Edit mode is seen as the check image turning visible.
		return check.getVisibility() == View.VISIBLE;
	}

	/** Another user reports a child lost in public: every other user gets a notice. */
	static String othersNotice(String name) throws Exception {
		return notice(xzk(user()), name);
	}

	@Test
	public void messagesNewestFirstFiveAPageOpenTheNoticeOrTheSightingAsPushed() throws Exception {
		// My own notice brings me no message, but a later sighting can be linked to it as a
		// message for me.
		String me = user(), mine = xzk(me);
		notice(mine, "小明");
		String child = null;
		for (int i = 0; i < 5; i++)
			child = othersNotice("走失儿童" + i);
		String seen = sighting(xzk(user()), "像小明", 116.4, 39.9);
		logIn(me);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		ListView list = (ListView) tab(main, R.id.layout_xxzx).findViewById(R.id.xlist);
		// Six messages in all, the sighting and five notices; the first page holds five of them.
		waitFor(() -> rows(list) == 5);
		assertEquals("疑似小明的走失儿童", title(list, 0));
		assertEquals("像小明", text(row(list, 0), R.id.txt_content));
		assertEquals("公园东门", text(row(list, 0), R.id.txt_address));
		assertEquals("寻人启事：走失儿童4", title(list, 1));
		RjxzApplication.xzk = "expired";// refused: the same page comes at the next try
		loadMore(list);
		// The refused page starts another screen, and the wait stops on that.
		waitFor(() -> shadowOf(main).getNextStartedActivity() != null);
		RjxzApplication.xzk = mine;
		loadMore(list);
		waitFor(() -> rows(list) == 6);
		// The second page brings the oldest notice as row 5.
		assertEquals("寻人启事：走失儿童0", title(list, 5));

		tapMessage(list, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(YsscItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(seen, open.getStringExtra("SusLostID"));
		assertTrue(open.getBooleanExtra("ispush", false));
		tapMessage(list, 1);
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(XrqsItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(child, open.getStringExtra("BabyInfoID"));
		waitFor(() -> {
			try {
				// Two of the six messages have been opened, so the unread count falls to 4.
				return "4".equals(call("GET", "MsgInfo/" + mine, null).getString("MsgNum"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// Back from a message: the list is asked anew from its first page.
		controller.pause().resume();
		waitFor(() -> rows(list) == 5);
		assertEquals("寻人启事：走失儿童4", title(list, 1));
	}

	@Test
	public void loggedOutTabAsksToLogInAndTheDotFollowsTheUnreadCountAtTheNextLogIn() throws Exception {
		String me = user();
		othersNotice("小刚");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		View tab = tab(first.get(), R.id.layout_xxzx);
		// Logged out, the tab shows the no-login layout, and the main screen opens the login
		// screen at once.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_nologin).getVisibility());
		assertEquals(LoginActivity.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.login_btn).performClick();
		Activity login = started(first.get(), LoginActivity.class);
		login.findViewById(R.id.ptzhdl).performClick();
		type(login, R.id.username, me);
		type(login, R.id.passwd, PWD);
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes once the backend accepts; resuming the main screen then
		// reloads the tab.
		waitFor(login::isFinishing);
		first.pause().resume();
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) == 1);
		assertEquals(View.GONE, tab.findViewById(R.id.layout_nologin).getVisibility());
		first.pause().stop().destroy();

		// The next start logs in by itself: the dot shows while a message is unread.
		RjxzApplication.xzk = "";
		Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> next.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		ListView messages = (ListView) tab(next, R.id.layout_xxzx).findViewById(R.id.xlist);
		// Opening the tab hides the dot.
		assertEquals(View.GONE, next.findViewById(R.id.msg).getVisibility());
		waitFor(() -> rows(messages) == 1);
		// Opening the only message leaves nothing unread.
		tapMessage(messages, 0);

		RjxzApplication.xzk = "";
		Activity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !RjxzApplication.xzk.isEmpty());
		// Waits a full second after login, so a late unread check would have had time to show the
		// dot.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, third.findViewById(R.id.msg).getVisibility());
	}

	@Test
	public void editModeShowsCheckBoxesAndDeletesTheChosenMessages() throws Exception {
		String me = user();
		othersNotice("甲");
		othersNotice("乙");
		othersNotice("丙");
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = tab(main, R.id.layout_xxzx);
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) == 3);
		assertFalse(checkBox(list, 0));

		tab.findViewById(R.id.choose).performClick();
		// Every row gets a check box; the first and the last are checked here.
		assertTrue(checkBox(list, 0) && checkBox(list, 2));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.delete).getVisibility());
		tab.findViewById(R.id.cancel).performClick();
		assertTrue(!checkBox(list, 0) && tab.findViewById(R.id.delete).getVisibility() == View.GONE);

		tab.findViewById(R.id.choose).performClick();
		tab.findViewById(R.id.delete).performClick();
		// Deleting with nothing chosen removes nothing.
		later();
		assertEquals(3, rows(list));
		tapMessage(list, 0);
		tapMessage(list, 2);
		// In edit mode a tap selects the row instead of opening a screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(row(list, 0).findViewById(R.id.check_image).isSelected());
		assertFalse(row(list, 1).findViewById(R.id.check_image).isSelected());
		tab.findViewById(R.id.delete).performClick();
		// later() runs on each try, so the delete's delayed work gets to run.
		waitFor(() -> {
			later();
			return rows(list) == 1;
		});
		// Newest first, the rows were 丙, 乙, 甲; deleting rows 0 and 2 leaves 乙.
		assertEquals("寻人启事：乙", title(list, 0));
		// After a delete, edit mode ends and the choose button returns.
		assertTrue(!checkBox(list, 0) && tab.findViewById(R.id.choose).getVisibility() == View.VISIBLE);
	}
}
