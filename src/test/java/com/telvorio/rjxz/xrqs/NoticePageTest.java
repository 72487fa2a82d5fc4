/*
 * Tests the public page of a lost notice, and the call and share buttons on its row in the
 * lost-notices list. Children of the logged-in user are reported lost with a comma list of
 * numbers, then the page or the main list is opened logged in or out. share taps a target and
 * reads the text handed to the system chooser. The expected text is the notice message plus the
 * picture URL from the backend: POST Diffusion when logged out, GET Diffusion/{xzk}/{id} when
 * logged in. WeChat targets open no chooser and show a toast instead.
 */
package com.telvorio.rjxz.xrqs;

import static com.telvorio.rjxz.Backend.call;
import static com.telvorio.rjxz.Backend.child;
import static com.telvorio.rjxz.Backend.logIn;
import static com.telvorio.rjxz.Backend.lost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticePageTest extends AppTest {
	/** A child of the logged-in user with a photo, reported lost in public with these numbers (a comma list). */
	static String lostChild(String name, String tels) throws Exception {
		return lost(RjxzApplication.xzk, child(RjxzApplication.xzk, name, 1), true, tels);
	}

	/** The notice page of this child, once the backend has answered. */
	static Activity page(String id) {
		Activity page = Robolectric.buildActivity(XrqsItemActivity.class, new Intent().putExtra("BabyInfoID", id)).setup().get();
		// The name view fills only after the backend answers, so waiting on it means the other
		// views are filled too.
		waitFor(() -> text(page, R.id.name).length() > 0);
		return page;
	}

	/** Taps a share target and returns the text the system share chooser got (null when none opened). */
	static String share(Activity a, Runnable tap) {
		// Clearing toasts first lets the wait tell a fresh toast from an old one.
		ShadowToast.reset();
		tap.run();
		// Either outcome ends the wait: a started chooser, or a toast when the target cannot
		// share.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || toast() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		if (chooser == null)
			return null;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, and its EXTRA_TEXT is the text that would be
		// shared.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The number rows of the call dialog now showing. */
	static ViewGroup callRows() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog has already closed, so a stale dialog is never read.
		assertTrue(d.isShowing());
		return (ViewGroup) d.findViewById(R.id.layout_call);
	}

	@Test
	public void publicPageShowsTheNoticeCallsSharesAndOpensThePhotos() throws Exception {
		logIn();
		String id = lostChild("王小明", "13800000001,13800000002");
		// Logging out after creating the notice makes the page load as a public visitor.
		loggedOut();
		Activity page = page(id);
		assertEquals("王小明", text(page, R.id.title));
		assertEquals("男", text(page, R.id.sex));
		assertTrue(text(page, R.id.age).endsWith("岁"));
		assertEquals("105", text(page, R.id.height));
		assertEquals("联系人：王芳", text(page, R.id.lxr));
		assertEquals("左眉有痣", text(page, R.id.tzms));
		assertEquals("现居住址：和平路1号", text(page, R.id.xjzz));
		assertEquals("走失时间：2024-5-1 9:30", text(page, R.id.zssj));
		assertEquals("地点：人民公园", text(page, R.id.zsdd));
		GridView faces = (GridView) page.findViewById(R.id.gridView);
		assertEquals(1, faces.getAdapter().getCount());
		assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());

		page.findViewById(R.id.call).performClick();
		assertEquals(2, callRows().getChildCount());
		// Tapping the second row dials the second number in the list.
		callRows().getChildAt(1).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());

		// Logged out the share picture comes from POST Diffusion, then is kept for the other targets.
		String shared = share(page, () -> page.findViewById(R.id.share_qq).performClick());
		// The same backend call the logged-out page makes gives the URL the shared text must end
		// with.
		String url = call("POST", "Diffusion", new JSONObject().put("Value", id)).getString("WeiboPicUrl");
		String message = "【寻人启事】王小明，男，于2024-5-1 9:30在人民公园走失，请帮忙扩散！";
		assertEquals(message + " " + url, shared);
		assertEquals(message + " " + url, share(page, () -> page.findViewById(R.id.share_qzone).performClick()));
		assertEquals(message + " " + url, share(page, () -> page.findViewById(R.id.share_sina).performClick()));
		for (int wechat : new int[] { R.id.share_weixin, R.id.share_friend }) {
			// Without the WeChat client no chooser opens, so share returns null and the toast
			// explains why.
			assertNull(share(page, () -> page.findViewById(wechat).performClick()));
			assertEquals("请先安装微信客户端", toast());
		}

		// Tapping the face opens the photo viewer for the same notice id.
		faces.performItemClick(null, 0, 0);
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(id, photos.getStringExtra("PeopleID"));
		Activity show = Robolectric.buildActivity(ShowOriPicActivity.class, photos).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(R.id.pager);
		// The viewer's adapter is set only after its backend answer arrives.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("左眉有痣", text(show, R.id.desc));
	}

	@Test
	public void loggedInShareAsksWithTheKeyAndNoNumbersSaySo() throws Exception {
		logIn();
		String id = lostChild("李小红", "");
		Activity page = page(id);
		page.findViewById(R.id.call).performClick();
		// An empty number list gives a toast instead of the call dialog.
		assertEquals("暂无联系电话", toast());
		String shared = share(page, () -> page.findViewById(R.id.share_sina).performClick());
		assertTrue(shared.endsWith(call("GET", "Diffusion/" + RjxzApplication.xzk + "/" + id, null).getString("WeiboPicUrl")));
	}

	@Test
	public void aRowOfTheLostNoticesCallsAndShares() throws Exception {
		logIn();
		// Reported first, so it is older and sits below the other notice in the newest-first list.
		String quiet = lostChild("赵小军", "");
		String id = lostChild("孙小丽", "13800000003");
		loggedOut();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		// Waits until both rows are shown, newest first, reading from the list's second child.
		waitFor(() -> list.getChildCount() > 2 && "孙小丽".equals(text(list.getChildAt(1), R.id.name)));
		View row = list.getChildAt(1), next = list.getChildAt(2);
		assertEquals("赵小军", text(next, R.id.name));

		row.findViewById(R.id.call).performClick();
		callRows().getChildAt(0).performClick();
		assertEquals("tel:13800000003", shadowOf(main).getNextStartedActivity().getDataString());
		next.findViewById(R.id.call).performClick();
		// The row without numbers gives the toast instead of a dialog.
		assertEquals("暂无联系电话", toast());

		// The first share asks the backend (POST Diffusion logged out), then the row keeps the picture.
		String message = "【寻人启事】孙小丽，男，于2024-5-1 9:30在人民公园走失，请帮忙扩散！ ";
		String url = null;
		for (int target : new int[] { R.id.qq, R.id.qqzone, R.id.sina }) {
			String shared = share(main, () -> {
				row.findViewById(R.id.share).performClick();
				// The share dialog may open only after a backend call, so the wait comes before a
				// target is tapped.
				waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
				ShadowDialog.getLatestDialog().findViewById(target).performClick();
			});
			// The URL is read once, after the first share, and every later target must share the
			// same one.
			if (url == null)
				url = call("POST", "Diffusion", new JSONObject().put("Value", id)).getString("WeiboPicUrl");
			assertEquals(message + url, shared);
		}
		for (int wechat : new int[] { R.id.weixin, R.id.wexinfriend }) {
			assertNull(share(main, () -> {
				row.findViewById(R.id.share).performClick();
				ShadowDialog.getLatestDialog().findViewById(wechat).performClick();
			}));
			assertEquals("请先安装微信客户端", toast());
		}

		// Logged in the share picture comes from GET Diffusion/{xzk}/{id}.
		logIn();
		String shared = share(main, () -> {
			next.findViewById(R.id.share).performClick();
			// Also waits for the dialog to be showing, since an earlier share dialog may still be
			// the latest.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.sina).performClick();
		});
		assertTrue(shared.endsWith(call("GET", "Diffusion/" + RjxzApplication.xzk + "/" + quiet, null).getString("WeiboPicUrl")));
	}
}
