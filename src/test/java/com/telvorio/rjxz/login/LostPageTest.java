/*
 * Drives the owner's page of a lost child through Robolectric: lostPage logs in, creates a child,
 * reports it lost with a public flag and a comma-separated list of numbers, then opens it from my
 * children and waits for its title. Each test then taps the page's controls and checks the
 * dialogs, started intents, toasts and lists that follow. confirm checks the question of whichever
 * yes/no dialog is showing and answers it. A public record and a private one differ in what the
 * second button does: spreading the notice or deleting the record.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.*;
import static com.telvorio.rjxz.login.MyChildrenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The owner's page of a lost child (FindBabyActivity), opened from "my children". */
public class LostPageTest extends AppTest {
	/** The lost page of a fresh user's only child, reported lost; the user may see sightings. */
	static FindBabyActivity lostPage(String name, boolean open, String numbers) throws Exception {
		// A fresh login gives a user whose only child is the one newest() opens; because that
		// child is reported lost, the tapped row starts FindBabyActivity rather than the detail
		// screen.
		logIn();
		lost(RjxzApplication.xzk, myChild(name), open, numbers);
		// Set after the report so the page starts with sightings allowed; the delete and found
		// tests expect it to fall back to false.
		RjxzApplication.mUser.setPermitForSL(true);
		FindBabyActivity f = newest(FindBabyActivity.class);
		// The page is returned only once the title shows the name, so callers can read the
		// record's fields straight away.
		waitFor(() -> text(f, R.id.title).equals(name));
		return f;
	}

	/** Answers the latest confirm dialog, checking its question. */
	static void confirm(String question, int answer) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog asks something else, so a test never answers the wrong
		// dialog.
		assertEquals(question, ((TextView) d.findViewById(R.id.confirm)).getText().toString());
		d.findViewById(answer).performClick();
	}

	@Test
	public void showsTheRecordCallsAContactAndShowsUnreadSightings() throws Exception {
		FindBabyActivity f = lostPage("小红", true, "13900000001,13800000000");
		// Kept to check that the sightings button opens this same record.
		String id = f.getIntent().getStringExtra("BabyInfoID");
		assertEquals("小红", text(f, R.id.name));
		assertEquals("5岁", text(f, R.id.age));
		assertEquals("联系人：王芳", text(f, R.id.lxr));
		assertEquals("走失时间：2024-5-1 9:30", text(f, R.id.zssj));
		assertEquals("地点：人民公园", text(f, R.id.zsdd));
		// With open set to true, the public toggle offers to withdraw the notice and the second
		// button spreads it; the private test sees the opposite pair.
		assertEquals("取消公开", text(f, R.id.ispublic));
		assertEquals("扩散", text(f, R.id.share));
		// No sighting has been pushed yet, so the unread dot starts hidden.
		assertEquals(View.GONE, f.findViewById(R.id.red).getVisibility());

		f.findViewById(R.id.call).performClick();
		ViewGroup numbers = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_call);
		// There is one row per comma-separated number: "13900000001,13800000000" gives two.
		assertEquals(2, numbers.getChildCount());
		// Row 1 is the second number, so the call intent must dial 13800000000.
		numbers.getChildAt(1).performClick();
		Intent call = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000000", call.getDataString());

		f.findViewById(R.id.view_btn).performClick();
		assertEquals(id, opened(f, WyscyszsActivity.class));

		// A sighting pushed to the lost child and not read yet: the red dot.
		sighting("", "公园门口", 116.4, 39.9);
		// A newly opened page is checked, so the dot reflects the sighting added after the first
		// page was built.
		FindBabyActivity again = newest(FindBabyActivity.class);
		waitFor(() -> again.findViewById(R.id.red).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutNumbersCallingSaysSo() throws Exception {
		// An empty number string leaves nothing to dial, so tapping call only shows a toast.
		FindBabyActivity f = lostPage("小红", true, "");
		f.findViewById(R.id.call).performClick();
		assertEquals("暂无联系电话", toast());
	}

	@Test
	public void publicOrPrivateAndSharingOrDeleting() throws Exception {
		// unique keeps this name apart from other records when it is looked up in the lost-notices
		// list.
		String name = unique("小红");
		FindBabyActivity f = lostPage(name, false, "13800000000");
		assertEquals("公开", text(f, R.id.ispublic));
		assertEquals("删除", text(f, R.id.share));

		f.findViewById(R.id.ispublic).performClick();
		confirm("确定公开该信息吗？", R.id.ok);
		waitFor(() -> text(f, R.id.ispublic).equals("取消公开"));
		assertEquals("扩散", text(f, R.id.share));
		// Becoming public puts the name on the lost-notices tab; withdrawing it removes the name
		// again.
		assertTrue(lostNotices().contains(name));
		f.findViewById(R.id.share).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone));
		ShadowDialog.getLatestDialog().dismiss();

		f.findViewById(R.id.ispublic).performClick();
		confirm("确定取消公开吗？", R.id.ok);
		waitFor(() -> text(f, R.id.ispublic).equals("公开"));
		assertFalse(lostNotices().contains(name));

		// A private record offers delete instead of sharing.
		f.findViewById(R.id.share).performClick();
		confirm("确定删除该宝贝信息吗？", R.id.ok);
		waitFor(f::isFinishing);
		// Deleting the only lost child takes sightings permission away, unlike the delete in
		// MyChildrenTest, where another lost child keeps it.
		assertFalse(RjxzApplication.mUser.getPermitForSL());
		MybabyActivity a = myChildren();
		// The user had only this child, so the list falls back to its empty state.
		waitFor(() -> a.findViewById(R.id.layout_nobaby).getVisibility() == View.VISIBLE);
	}

	@Test
	public void editAndFoundFromTheMenu() throws Exception {
		FindBabyActivity f = lostPage("小红", true, "13800000000");
		menu(f, R.id.bjbbxx);
		EditBabyActivity e = started(f, EditBabyActivity.class);
		waitFor(() -> text(e, R.id.baby_name).equals("小红"));
		type(e, R.id.baby_name, "小红红");
		e.findViewById(R.id.save_tv).performClick();
		// The edit screen's result goes back to the lost page, whose title then shows the new
		// name.
		answer(f, e);
		waitFor(() -> text(f, R.id.title).equals("小红红"));
		// The reload shows each number, face and photo once.
		f.findViewById(R.id.call).performClick();
		// A reload that added to the old contents would show two numbers, four faces or four dots;
		// one number and the two photos made by myChild are expected.
		assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_call)).getChildCount());
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(2, ((GridView) f.findViewById(R.id.gridView)).getCount());
		assertEquals(2, ((ViewGroup) f.findViewById(R.id.layout_dots)).getChildCount());

		menu(f, R.id.scbb);
		// Answering no leaves the page open.
		confirm("确定删除该宝贝信息吗？", R.id.no);
		assertFalse(f.isFinishing());

		// The found action sits in the same popup that menu() opens; it is read here directly so
		// its label can be checked before tapping.
		f.findViewById(R.id.layout_detail).performClick();
		View found = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zsba);
		assertEquals("已找回", ((TextView) found).getText().toString());
		found.performClick();
		confirm("确认宝贝已经找回？", R.id.ok);
		waitFor(f::isFinishing);
		// Marking the child found also removes the sightings permission and the lost mark on the
		// child's row.
		assertFalse(RjxzApplication.mUser.getPermitForSL());
		assertEquals(View.GONE, childrenRow(myChildren(), 0).findViewById(R.id.cry).getVisibility());
	}
}
