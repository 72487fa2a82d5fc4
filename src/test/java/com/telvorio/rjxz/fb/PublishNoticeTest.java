/*
 * Tests publishing a lost notice from the publish tab's 寻人 button: the log-in or register prompt,
 * choosing one of the user's children or adding one from photos, the lost form with its map pick,
 * the saved notice's page, and the field checks of both forms. Data comes from Backend calls and
 * photos from PhotoChain; checks() walks a form's required fields and range checks in the order
 * the form tests them.
 */
package com.telvorio.rjxz.fb;

import static com.telvorio.rjxz.Backend.call;
import static com.telvorio.rjxz.Backend.child;
import static com.telvorio.rjxz.Backend.logIn;
import static com.telvorio.rjxz.Backend.phone;
import static com.telvorio.rjxz.login.MyChildrenTest.leave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.login.RegisterActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PublishNoticeTest extends AppTest {
	/** The publish tab's 寻人 button, tapped. */
	static Activity publish() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.layout_fb).findViewById(R.id.menu_xunren).performClick();
		return main;
	}

	/** FbXrChooseActivity once its grid holds the user's children (with none, once the hint says so). */
	static GridView children(Activity choose, int count) {
		GridView grid = (GridView) choose.findViewById(R.id.gridView);
		// An empty grid looks the same before and after the children load, so with count 0 the
		// hint text is what shows that loading is over.
		waitFor(() -> grid.getChildCount() == count && (count > 0 || text(choose, R.id.choose_hint).equals("您还没有添加宝贝")));
		return grid;
	}

	@Test
	public void loggedOutAsksToLogInOrRegisterAndARegisteredUserGoesOnToChoose() {
		Activity main = publish();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof FbXrDialog && ask.isShowing());
		// Without logIn() the tap shows FbXrDialog; yes leads to LoginActivity and, on the second
		// try below, no leads to RegisterActivity.
		ask.findViewById(R.id.yes).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.menu_xunren).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		Activity register = started(main, RegisterActivity.class);
		String phone = phone();
		type(register, R.id.phonenumber, phone);
		register.findViewById(R.id.click_msg).performClick();
		// The SMS code is requested asynchronously; the test reads it from the test server once it
		// exists.
		waitFor(() -> server.lastCode(phone) != null);
		type(register, R.id.phonemessage, server.lastCode(phone));
		register.findViewById(R.id.register_btn).performClick();
		// A new registration goes straight on to choosing a child, and the new user has none.
		Activity choose = started(register, FbXrChooseActivity.class);
		children(choose, 0);
	}

	@Test
	public void publishesALostNoticeForAChildOfMine() throws Exception {
		logIn();
		// One child with one photo is made through the backend, so the choose grid must hold
		// exactly one entry.
		child(RjxzApplication.xzk, "陈小宝", 1);
		Activity choose = started(publish(), FbXrChooseActivity.class);
		children(choose, 1).getChildAt(0).findViewById(R.id.item_image).performClick();
		// Selecting a child turns the button from 立即添加 to 确定.
		assertEquals("确定", text(choose, R.id.add_btn));
		choose.findViewById(R.id.add_btn).performClick();

		Activity lost = started(choose, FbZsxxActivity.class);
		waitFor(() -> text(lost, R.id.name).equals("陈小宝"));
		assertEquals("男", text(lost, R.id.sex));
		type(lost, R.id.height, "110");
		type(lost, R.id.xjd_ed, "和平路1号");
		type(lost, R.id.year, "2024");
		type(lost, R.id.month, "5");
		type(lost, R.id.day, "1");
		type(lost, R.id.hour, "9");
		type(lost, R.id.minute, "30");
		lost.findViewById(R.id.layout_map).performClick();
		Activity map = started(lost, BaseMap.class);
		// A single ACTION_UP at (40, 60) on the map view stands for the tap that picks a place;
		// its address then appears in xzdz.
		map.findViewById(R.id.bmapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
		waitFor(() -> text(map, R.id.xzdz).length() > 0);
		map.findViewById(R.id.ok_tv).performClick();
		// After answer(lost, map), zsdd must hold the same address the map showed.
		answer(lost, map);
		assertEquals(text(map, R.id.xzdz), text(lost, R.id.zsdd));
		type(lost, R.id.lostdescribe, "穿蓝色外套");
		type(lost, R.id.contacts, "陈先生");
		lost.findViewById(R.id.lxfs_more).requestFocus();
		type(lost, R.id.lxfs_more, "13700000009");
		lost.findViewById(R.id.ok_tv).performClick();
		((CheckBox) lost.findViewById(R.id.yssz)).setChecked(true);
		lost.findViewById(R.id.save_tv).performClick();

		Activity page = started(lost, XrqsItemActivity.class);
		// The page loads from the backend; the date fields typed separately as 2024, 5, 1, 9 and
		// 30 come back joined as 2024-5-1 9:30.
		waitFor(() -> text(page, R.id.name).equals("陈小宝"));
		assertEquals("110", text(page, R.id.height));
		assertEquals("联系人：陈先生", text(page, R.id.lxr));
		assertEquals("现居住址：和平路1号", text(page, R.id.xjzz));
		assertEquals("走失时间：2024-5-1 9:30", text(page, R.id.zssj));
		assertEquals("地点：" + text(map, R.id.xzdz), text(page, R.id.zsdd));
		page.findViewById(R.id.call).performClick();
		assertEquals(2, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_call)).getChildCount());

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		// A fresh MainActivity opens on the lost notices list, so row 1, the first after the
		// header, must be the notice just published.
		waitFor(() -> list.getChildCount() > 2); // the pull header, the rows, the load-more footer
		assertEquals("陈小宝", text(list.getChildAt(1), R.id.name));
	}

	@Test
	public void addNowMakesANewChildFromPhotosAndGoesOnToTheLostForm() throws Exception {
		logIn();
		Activity choose = started(publish(), FbXrChooseActivity.class);
		children(choose, 0);
		// With no children the button reads 立即添加 and opens the new-child form instead of the lost
		// form.
		assertEquals("立即添加", text(choose, R.id.add_btn));
		choose.findViewById(R.id.add_btn).performClick();
		Activity add = started(choose, FbXrVipAbbActivity.class);
		add.findViewById(R.id.add_photo).performClick();
		// Camera path with one 400x300 picture; once the chain hands its data back, the form shows
		// exactly one photo.
		PhotoChain.run(add, true, PhotoChain.picture(400, 300));
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.layout_baby_photo)).getChildCount());
		type(add, R.id.baby_name, "周小雨");
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		type(add, R.id.baby_height, "95");
		type(add, R.id.year, "2020");
		type(add, R.id.month, "3");
		type(add, R.id.day, "8");
		// place() returns the address picked on the map, compared below with the address the
		// backend stored.
		String home = SightingTest.place(add, R.id.layout_map);
		add.findViewById(R.id.next_btn).performClick();

		Activity lost = started(add, FbZsxxActivity.class);
		waitFor(() -> text(lost, R.id.name).equals("周小雨"));
		assertEquals("女", text(lost, R.id.sex));
		// Reads the new child back from the backend by the BabyInfoID the lost form received, to
		// check that height, one face photo and the home address were saved.
		JSONObject baby = call("POST", "BabyDetail", new JSONObject().put("BabyInfoID", lost.getIntent().getStringExtra("BabyInfoID")));
		assertEquals("95", baby.getString("Height"));
		assertEquals(1, baby.getJSONArray("FacePicUrlList").length());
		assertEquals(home, baby.getString("Address"));
	}

	@Test
	public void newChildFormChecksRequiredFieldsAndRanges() throws Exception {
		logIn();
		Activity add = Robolectric.buildActivity(FbXrVipAbbActivity.class).setup().get();
		// Saving before any photo is taken must stop at the photo message.
		add.findViewById(R.id.next_btn).performClick();
		assertEquals("请拍摄宝宝照片", toast());
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, false, PhotoChain.picture(400, 300));
		checks(add, R.id.save_tv, new String[][] { { "baby_name", "吴小林", "请输入孩子姓名" },
				{ "baby_sex", "男", "请选择孩子性别" }, { "baby_height", "100", "请输入身高", "30", "201" },
				{ "year", "2019", "请输入出生年月日", "1914", "2999" }, { "month", "6", "请输入出生年月日", "0", "13" },
				{ "day", "1", "请输入出生年月日", "0", "32" } });
	}

	@Test
	public void choosingMustPickExactlyOneChild() throws Exception {
		logIn();
		child(RjxzApplication.xzk, "甲", 0);
		child(RjxzApplication.xzk, "乙", 0);
		Activity choose = started(publish(), FbXrChooseActivity.class);
		GridView grid = children(choose, 2);
		for (int i = 0; i < 2; i++)
			grid.getChildAt(i).findViewById(R.id.item_image).performClick();
		choose.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择一个宝宝", toast());
		assertNull(shadowOf(choose).getNextStartedActivity());
		View first = grid.getChildAt(0);
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged(); // the grid redraws: the marks stay
		// A new view at position 0 proves the row was rebuilt, so the visible check mark below
		// comes from the grid's selection state, not from the tapped view.
		waitFor(() -> grid.getChildAt(0) != first);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.check_image).getVisibility());
		// Tapping both again clears the selection, and the screen falls back to 立即添加 and its hint.
		for (int i = 0; i < 2; i++)
			grid.getChildAt(i).findViewById(R.id.item_image).performClick();
		assertEquals("立即添加", text(choose, R.id.add_btn));
		assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_hint).getVisibility());
	}

	/** Each required field of the lost form in turn, and each range check clearing what it refuses. */
	@Test
	public void lostFormChecksRequiredFieldsAndRanges() throws Exception {
		logIn();
		RjxzApplication.mUser.getTelNum().clear(); // no numbers of his own, none added: saved all the same
		Activity lost = Robolectric.buildActivity(FbZsxxActivity.class, new Intent().putExtra("BabyInfoID", child(RjxzApplication.xzk, "丙", 0))).setup().get();
		String[][] steps = { { "xjd_ed", "和平路1号", "请录入详细地址" }, { "height", "110", "请输入身高", "30", "201" },
				{ "year", "2024", "请输入走失时间", "1914", "2999" }, { "month", "5", "请输入走失时间", "0", "13" },
				{ "day", "1", "请输入走失时间", "0", "32" }, { "hour", "0", "请输入走失时间", "24" },
				{ "minute", "0", "请输入走失时间", "60" }, { "zsdd", "人民公园", "请选取走失地点" },
				{ "lostdescribe", "穿蓝色外套", "请输入特征描述" } };
		// After checks() every field holds its good value, so this save must succeed and open the
		// notice's page.
		checks(lost, R.id.save_tv, steps);
		lost.findViewById(R.id.save_tv).performClick();
		started(lost, XrqsItemActivity.class);
	}

	/**
	 * Steps of {field, good value, message}: saving with the field empty shows the message, each
	 * further (out-of-range) value is cleared when the field loses focus, then the good value is typed and stays.
	 */
	static void checks(Activity a, int save, String[][] steps) {
		for (String[] step : steps) {
			int field = a.getResources().getIdentifier(step[0], "id", a.getPackageName());
			// Values from index 3 on are out of range: each must be cleared on leaving the field,
			// e.g. height 30 and 201 both end empty while 110 stays.
			for (int i = 3; i < step.length; i++)
				assertEquals(step[0] + " " + step[i], "", leave(a, field, step[i]));
			// Earlier steps left their fields filled and this one is empty, so the toast must be
			// this step's message; the steps must therefore follow the order in which the form
			// checks its fields.
			a.findViewById(save).performClick();
			assertEquals(step[2], toast());
			assertEquals(step[0] + " " + step[1], step[1], leave(a, field, step[1]));
		}
	}
}
