/*
 * Exercises the my-children screens: the paged two-column list, adding a child through the photo
 * chain, a child's detail and photo viewer, editing with photo deletion, deleting, and reporting a
 * child lost. Its static helpers, which LostPageTest also uses, open the list from a freshly built
 * main screen, tap the newest child, and read the screen a tap started along with the child ID it
 * carries. Validation tests fill one field at a time. After each step they check the toast that a
 * save or report returns, which names the first field still missing.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.fb.PhotoChain;
import com.telvorio.rjxz.fb.SightingTest;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My children: the list, a child's detail, edit, delete and the lost report, from the personal-centre tab. */
public class MyChildrenTest extends AppTest {
	/** A child of the logged-in user, with two photos; returns its BabyInfoID. */
	static String myChild(String name) throws Exception {
		// The last argument is the photo count; the detail and edit tests rely on it when they
		// expect two faces.
		return child(RjxzApplication.xzk, name, 2);
	}

	/** The child the started screen opens. */
	static String opened(Activity from, Class<?> cls) {
		// getNextStartedActivity consumes the intent, so each call checks the next screen started
		// after the one checked before.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// getStringExtra gives null if the intent carries no child ID.
		return intent.getStringExtra("BabyInfoID");
	}

	/** Main screen, personal-centre tab, "my children". */
	static MybabyActivity myChildren() {
		// A new MainActivity is built on each call, so the list is loaded fresh and reflects
		// backend changes made since the previous call.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.layout_grzx).findViewById(R.id.layout_mybaby).performClick();
		return started(main, MybabyActivity.class);
	}

	/** Row i (two children) of the list, once the children have arrived. */
	static View childrenRow(MybabyActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.xlist);
		// Waiting for more than i rows keeps row(list, i) from reading a row that has not arrived.
		waitFor(() -> rows(list) > i);
		return row(list, i);
	}

	/** Taps an item of the screen's menu (the popup its title's menu button opens). */
	static void menu(Activity a, int item) {
		// layout_detail is the title's menu button; the popup it opens is then read back as the
		// application's latest popup window.
		a.findViewById(R.id.layout_detail).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** "My children", the first (newest) child tapped. */
	static <T extends Activity> T newest(Class<T> cls) {
		MybabyActivity a = myChildren();
		// The left picture of row 0 is the newest child; whether it starts the detail or the lost
		// page depends on the child, hence the class parameter.
		childrenRow(a, 0).findViewById(R.id.baby_pic).performClick();
		return started(a, cls);
	}

	/** The names on the first page of the lost-notices tab, where the app opens. */
	static List<String> lostNotices() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		answered();
		List<String> names = new ArrayList<>();
		// Only rows already in the list are read, which is the first page, since nothing loads
		// more here.
		for (int i = 0; i < rows(list); i++)
			names.add(text(row(list, i), R.id.name));
		return names;
	}

	/** The names in the list, row by row, left then right. */
	static List<String> names(MybabyActivity a) {
		ListView list = (ListView) a.findViewById(R.id.xlist);
		List<String> names = new ArrayList<>();
		// Each row holds up to two children. The right one counts only when visible, so five
		// children give three rows, and the last row's right half is hidden.
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			names.add(text(row, R.id.baby_date));
			if (row.findViewById(R.id.baby_date_right).getVisibility() == View.VISIBLE)
				names.add(text(row, R.id.baby_date_right));
		}
		return names;
	}

	@Test
	public void listShowsChildrenInTwoColumnsByPagesAndOpensDetailOrLostPage() throws Exception {
		logIn();
		// A fresh user has no children, so the empty view shows and the list is hidden.
		MybabyActivity none = myChildren();
		waitFor(() -> none.findViewById(R.id.layout_nobaby).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.xlist).getVisibility());

		List<String> all = new ArrayList<>(), ids = new ArrayList<>();
		// Inserting at index 0 keeps the newest first: after the loop, all runs from 孩子7 down to
		// 孩子1, and ids matches it index by index.
		for (int i = 1; i <= 7; i++) {
			ids.add(0, myChild("孩子" + i));
			all.add(0, "孩子" + i);
		}
		// ids.get(1) is 孩子6, the child later expected to carry the lost mark.
		lost(RjxzApplication.xzk, ids.get(1), true, "13800000000");
		MybabyActivity a = myChildren();
		// The first page holds five children, 孩子7 to 孩子3.
		waitFor(() -> names(a).size() == 5);
		assertEquals(all.subList(0, 5), names(a));
		assertEquals(View.GONE, a.findViewById(R.id.layout_nobaby).getVisibility());

		ListView list = (ListView) a.findViewById(R.id.xlist);
		// Loading more appends the remaining two, which gives all seven in order.
		loadMore(list);
		waitFor(() -> names(a).size() == 7);
		assertEquals(all, names(a));

		// Pull to refresh: page 1 again, with a child added meanwhile.
		ids.add(0, myChild("孩子8"));
		// The refresh drops back to a first page of five, now 孩子8 to 孩子4; ids shifts as well, so
		// ids.get(2) is 孩子6.
		pull(list);
		waitFor(() -> names(a).size() == 5 && names(a).get(0).equals("孩子8"));

		// Rows: 孩子8 孩子7 / 孩子6 (lost) 孩子5 / 孩子4. A child not lost opens its detail, a lost one the lost page.
		View first = childrenRow(a, 0), second = childrenRow(a, 1);
		assertEquals(View.GONE, first.findViewById(R.id.cry).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.cry).getVisibility());
		// Five names fill three rows, so the third row's right half is hidden.
		assertEquals(View.GONE, childrenRow(a, 2).findViewById(R.id.baby_pic_right).getVisibility());
		first.findViewById(R.id.baby_pic).performClick();
		// Both halves of row 0, ids 0 and 1, are not lost and open the detail; row 1's left half
		// is the lost 孩子6 and opens the lost page.
		assertEquals(ids.get(0), opened(a, BabyDetaiActivityNew.class));
		first.findViewById(R.id.baby_pic_right).performClick();
		assertEquals(ids.get(1), opened(a, BabyDetaiActivityNew.class));
		second.findViewById(R.id.baby_pic).performClick();
		assertEquals(ids.get(2), opened(a, FindBabyActivity.class));
	}

	@Test
	public void addAChildWithPhotosThroughTheFaceChain() throws Exception {
		logIn();
		MybabyActivity a = myChildren();
		waitFor(() -> a.findViewById(R.id.layout_nobaby).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.add_btn).performClick();
		AddBabyActivity add = started(a, AddBabyActivity.class);
		add.findViewById(R.id.add_photo).performClick();
		// The second argument picks how the chain starts; the request it starts must carry the add
		// screen's own code.
		PhotoChain chain = new PhotoChain(add, true);
		assertEquals(AddBabyActivity.REQUEST_PHOTO_VIPABB, chain.started.requestCode);
		// One landscape picture goes through the chain step by step; the second photo, a portrait
		// one, uses the run shortcut.
		chain.take(PhotoChain.picture(400, 300)).detect().choose().finish();
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, false, PhotoChain.picture(300, 400));
		// Two photos, one of each orientation, give two entries in the photo row.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.layout_baby_photo)).getChildCount());

		type(add, R.id.baby_name, "小明");
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.boy).performClick();
		assertEquals("男", text(add, R.id.baby_sex));
		// BORN is split on dashes into the year, month and day fields; the edit test later joins
		// them back and compares the result with BORN.
		String[] born = BORN.split("-");
		type(add, R.id.baby_height, "110");
		type(add, R.id.year, born[0]);
		type(add, R.id.month, born[1]);
		type(add, R.id.day, born[2]);
		type(add, R.id.describe, "左眉有痣");
		// place picks a point on the map and returns the address that the detail should later show
		// as the home address.
		String home = SightingTest.place(add, R.id.layout_map);
		add.findViewById(R.id.save_tv).performClick();
		waitFor(add::isFinishing);

		// Added: "add another" or "details", which shows what the backend now holds.
		Intent done = shadowOf(add).getNextStartedActivity();
		// The success screen is built from the intent that the add screen started. It is built
		// twice because going on to add another finishes the first instance.
		AddBabySuccActivity again = Robolectric.buildActivity(AddBabySuccActivity.class, done).setup().get();
		again.findViewById(R.id.go_on_add_btn).performClick();
		opened(again, AddBabyActivity.class);
		assertTrue(again.isFinishing());
		AddBabySuccActivity succ = Robolectric.buildActivity(AddBabySuccActivity.class, done).setup().get();
		succ.findViewById(R.id.detail_btn).performClick();
		BabyDetaiActivityNew d = started(succ, BabyDetaiActivityNew.class);
		// The details button opens the same record that the add created.
		assertEquals(done.getStringExtra("BabyInfoID"), d.getIntent().getStringExtra("BabyInfoID"));
		waitFor(() -> text(d, R.id.name).equals("小明"));
		assertEquals("男", text(d, R.id.sex));
		assertEquals("5岁", text(d, R.id.age));
		assertEquals("110", text(d, R.id.height));
		assertEquals("特征描述：左眉有痣", text(d, R.id.tzms));
		assertEquals("现居住址：" + home, text(d, R.id.xjzz));
		// Both photos reached the saved record.
		assertEquals(2, ((GridView) d.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	/** What saving says. */
	static String save(Activity a) {
		// Toasts are reset first, so toast() reads only what this save shows and not an earlier
		// toast.
		ShadowToast.reset();
		a.findViewById(R.id.save_tv).performClick();
		return toast();
	}

	/** Types the value into the field and leaves it: what the field then holds. */
	public static String leave(Activity a, int field, String value) {
		// Focus is given before typing and taken away after, so a check made when the field is
		// left gets to run; the tests see out-of-range values come back empty.
		a.findViewById(field).requestFocus();
		type(a, field, value);
		a.findViewById(field).clearFocus();
		return text(a, field);
	}

	@Test
	public void addChecksEachFieldInTurnAndClearsNumbersOutOfRange() throws Exception {
		logIn();
		MybabyActivity a = myChildren();
		// This uses the layout_add button rather than the empty view's add_btn, and it also
		// reaches AddBabyActivity.
		a.findViewById(R.id.layout_add).performClick();
		AddBabyActivity add = started(a, AddBabyActivity.class);
		// Fields are checked in a fixed order: photo, name, sex, height, birth date, then
		// description.
		assertEquals("请拍摄宝宝照片", save(add));
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, true, PhotoChain.picture(300, 300));
		assertEquals("请输入孩子姓名", save(add));
		type(add, R.id.baby_name, "小明");
		assertEquals("请选择孩子性别", save(add));
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		assertEquals("女", text(add, R.id.baby_sex));
		assertEquals("请输入身高", save(add));

		String year = String.valueOf(Year.now().getValue());
		// 30 and 201 are cleared and 31 is kept, so 30 and 201 fall outside the accepted height
		// range and 31 falls inside it.
		assertEquals("", leave(add, R.id.baby_height, "30"));
		assertEquals("", leave(add, R.id.baby_height, "201"));
		assertEquals("31", leave(add, R.id.baby_height, "31"));
		// The birth date counts as missing until the year, month and day fields all hold a value.
		assertEquals("请输入出生年月日", save(add));
		// The year is checked against the clock: 1914 and next year are cleared, while the current
		// year from Year.now() is kept.
		assertEquals("", leave(add, R.id.year, "1914"));
		assertEquals("", leave(add, R.id.year, String.valueOf(Year.now().getValue() + 1)));
		assertEquals(year, leave(add, R.id.year, year));
		assertEquals("请输入出生年月日", save(add));
		// Month accepts 12 but not 0 or 13; day, below, accepts 31 but not 0 or 32.
		assertEquals("", leave(add, R.id.month, "0"));
		assertEquals("", leave(add, R.id.month, "13"));
		assertEquals("12", leave(add, R.id.month, "12"));
		assertEquals("请输入出生年月日", save(add));
		assertEquals("", leave(add, R.id.day, "0"));
		assertEquals("", leave(add, R.id.day, "32"));
		assertEquals("31", leave(add, R.id.day, "31"));
		assertEquals("请输入特征描述", save(add));
		// No description was given, so nothing was saved and the screen stays open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void detailShowsTheChildAndAFaceOpensThePhotos() throws Exception {
		logIn();
		String id = myChild("小明");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		assertEquals("男", text(d, R.id.sex));
		assertEquals("5岁", text(d, R.id.age));
		assertEquals("110", text(d, R.id.height));
		assertEquals("特征描述：左眉有痣", text(d, R.id.tzms));
		assertEquals("现居住址：", text(d, R.id.xjzz));
		GridView faces = (GridView) d.findViewById(R.id.gridView);
		// The two photos from myChild give two faces, two pager pages and two dots.
		assertEquals(2, faces.getAdapter().getCount());
		assertEquals(2, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.layout_dots)).getChildCount());

		// The grid's child views appear after its adapter reports two items, so the click waits
		// until both exist.
		waitFor(() -> faces.getChildCount() == 2);
		// Position 1 is the second face; the viewer opens with the child's ID as PeopleID.
		faces.performItemClick(faces.getChildAt(1), 1, 1);
		Intent show = shadowOf(d).getNextStartedActivity();
		assertEquals(id, show.getStringExtra("PeopleID"));
		ShowOriPicActivity photos = Robolectric.buildActivity(ShowOriPicActivity.class, show).setup().get();
		waitFor(() -> text(photos, R.id.desc).equals("左眉有痣"));
		assertEquals(2, ((ViewPager) photos.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) photos.findViewById(R.id.layout_dots)).getChildCount());
	}

	@Test
	public void editFromTheMenuDeletesAPhotoAndSavesChanges() throws Exception {
		logIn();
		String id = myChild("小明");
		// The record's photo list before editing, used later to check which photo survives.
		JSONArray before = call("POST", "Baby", new JSONObject().put("Value", id)).getJSONArray("OriPicList");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		menu(d, R.id.bjbbxx);
		EditBabyActivity e = started(d, EditBabyActivity.class);
		waitFor(() -> text(e, R.id.baby_name).equals("小明"));
		assertEquals("男", text(e, R.id.baby_sex));
		assertEquals("110", text(e, R.id.baby_height));
		// The birth date loads split across three fields and joins back to BORN.
		assertEquals(BORN, text(e, R.id.year) + "-" + text(e, R.id.month) + "-" + text(e, R.id.day));
		assertEquals("左眉有痣", text(e, R.id.describe));
		ViewGroup photos = (ViewGroup) e.findViewById(R.id.layout_baby_photo);
		assertEquals(2, photos.getChildCount());

		// A face opens the photos; delete removes the one shown, and the edit screen reloads without it.
		photos.getChildAt(0).performClick();
		DeletePicActivity del = started(e, DeletePicActivity.class);
		ViewPager pager = (ViewPager) del.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		// Showing page 1 makes the second photo the one deleted.
		pager.setCurrentItem(1);
		del.findViewById(R.id.layout_delete).performClick();
		answer(e, del);
		waitFor(() -> photos.getChildCount() == 1);
		JSONArray after = call("POST", "Baby", new JSONObject().put("Value", id)).getJSONArray("OriPicList");
		assertEquals(1, after.length());
		// The survivor is the first photo, which shows that the photo on display was deleted and
		// not the first one.
		assertEquals(before.getJSONObject(0).getString("PicID"), after.getJSONObject(0).getString("PicID"));

		// A new photo, from the gallery, through the photo chain.
		e.findViewById(R.id.add_photo).performClick();
		PhotoChain chain = new PhotoChain(e, false);
		// The edit screen starts the chain with its own request code.
		assertEquals(EditBabyActivity.REQUEST_PHOTO_VIPEBB, chain.started.requestCode);
		chain.take(PhotoChain.picture(400, 300)).detect().choose().finish();
		// The new photo brings the row back to two.
		assertEquals(2, photos.getChildCount());

		type(e, R.id.baby_name, "小明明");
		e.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		type(e, R.id.baby_height, "120");
		String home = SightingTest.place(e, R.id.layout_map);
		e.findViewById(R.id.save_tv).performClick();
		// The edit result goes back to the detail screen, and the checks below see the reloaded
		// values there.
		answer(d, e);
		waitFor(() -> text(d, R.id.name).equals("小明明"));
		assertEquals("女", text(d, R.id.sex));
		assertEquals("120", text(d, R.id.height));
		assertEquals("现居住址：" + home, text(d, R.id.xjzz));
		assertEquals(2, ((GridView) d.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void deleteAfterConfirmingAndPermitForSightingsFollows() throws Exception {
		logIn();
		// 小红 is reported lost but not public, so the user still has a lost child after 小明 is
		// deleted.
		lost(RjxzApplication.xzk, myChild("小红"), false, "13800000000");
		myChild("小明");
		// Starting from false shows that the permission seen after the delete was worked out
		// again.
		RjxzApplication.mUser.setPermitForSL(false);
		// 小明 was created last, so it is the newest child and opens the detail rather than the lost
		// page.
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		d.findViewById(R.id.scbb).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该宝贝信息吗？", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
		confirm.findViewById(R.id.no).performClick();
		// Answering no closes the dialog without deleting.
		assertFalse(confirm.isShowing());
		d.findViewById(R.id.scbb).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(d::isFinishing);
		// Another child of the user is lost, so sightings stay open to the user.
		assertTrue(RjxzApplication.mUser.getPermitForSL());
		MybabyActivity a = myChildren();
		waitFor(() -> names(a).size() == 1);
		assertEquals("小红", names(a).get(0));
	}

	@Test
	public void reportLostWithThePlaceFromTheMap() throws Exception {
		// logIn returns the user's phone number, which is expected as the first contact number.
		String phone = logIn(), name = unique("小红");
		RjxzApplication.mUser.setNickName("王芳"); // the contact the report fills in
		String id = myChild(name);
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		d.findViewById(R.id.zsba).performClick();
		BabyZsbaActivity z = started(d, BabyZsbaActivity.class);
		waitFor(() -> text(z, R.id.name).equals(name));
		assertEquals("5岁", text(z, R.id.age));
		assertEquals("王芳", text(z, R.id.contacts));

		// The user's number is listed; another is added.
		ViewGroup numbers = (ViewGroup) z.findViewById(R.id.layout_lxfs_more);
		assertEquals(phone, ((TextView) numbers.getChildAt(0)).getText().toString());
		z.findViewById(R.id.lxfs_more).requestFocus();
		// The button that confirms a new number appears once its input has focus.
		assertEquals(View.VISIBLE, z.findViewById(R.id.ok_tv).getVisibility());
		type(z, R.id.lxfs_more, "13800000000");
		z.findViewById(R.id.ok_tv).performClick();
		assertEquals("13800000000", ((TextView) numbers.getChildAt(1)).getText().toString());

		// fields and ids are parallel: item j of group i in one is typed into item j of group i in
		// the other, and the third group is the time of loss.
		String[][] fields = { { "112" }, { "幸福路1号" }, { "2024", "6", "1", "9", "5" }, { "穿红衣服" } };
		int[][] ids = { { R.id.height }, { R.id.xjd_ed }, { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute }, { R.id.lostdescribe } };
		for (int i = 0; i < ids.length; i++)
			for (int j = 0; j < ids[i].length; j++)
				type(z, ids[i][j], fields[i][j]);

		// The place: a point tapped on the map.
		z.findViewById(R.id.layout_map).performClick();
		BaseMap map = started(z, BaseMap.class);
		View mapView = map.findViewById(R.id.bmapView);
		// An ACTION_UP at the map's centre picks that point, after which the address field fills
		// with the chosen place.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		waitFor(() -> !text(map, R.id.xzdz).isEmpty());
		String place = text(map, R.id.xzdz);
		map.findViewById(R.id.ok_tv).performClick();
		// The chosen address goes back to the report and fills its place field.
		answer(z, map);
		assertEquals(place, text(z, R.id.zsdd));

		((CheckBox) z.findViewById(R.id.yssz)).setChecked(true);
		// Reporting finishes the screen and opens the notice for the same child.
		z.findViewById(R.id.ba_tv).performClick();
		waitFor(z::isFinishing);
		XrqsItemActivity notice = started(z, XrqsItemActivity.class);
		assertEquals(id, notice.getIntent().getStringExtra("BabyInfoID"));
		waitFor(() -> text(notice, R.id.zsdd).equals("地点：" + place));
		assertEquals("联系人：王芳", text(notice, R.id.lxr));
		// Time parts are shown unpadded, so hour 9 and minute 5 read as 9:5.
		assertEquals("走失时间：2024-6-1 9:5", text(notice, R.id.zssj));
		assertEquals("现居住址：幸福路1号", text(notice, R.id.xjzz));

		// The child now shows as lost in my list, and as the newest in the lost-notices tab.
		assertEquals(View.VISIBLE, childrenRow(myChildren(), 0).findViewById(R.id.cry).getVisibility());
		// The new report heads the lost-notices tab and is found by its unique name.
		assertEquals(name, lostNotices().get(0));
	}

	@Test
	public void reportLostChecksEachFieldInTurnAndSendsWithoutNumbers() throws Exception {
		logIn();
		// With the number list emptied, the report starts without any numbers.
		RjxzApplication.mUser.getTelNum().clear(); // a user who keeps no contact numbers
		myChild("小红");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		d.findViewById(R.id.zsba).performClick();
		BabyZsbaActivity z = started(d, BabyZsbaActivity.class);
		waitFor(() -> text(z, R.id.name).equals("小红"));
		ViewGroup numbers = (ViewGroup) z.findViewById(R.id.layout_lxfs_more);
		// Confirming an empty number input adds nothing.
		z.findViewById(R.id.ok_tv).performClick();
		assertEquals(0, numbers.getChildCount());

		// The report checks, in order: height, time of loss, place, address, description and
		// contact.
		assertEquals("请输入身高", report(z));
		assertEquals("", leave(z, R.id.height, "30"));
		assertEquals("", leave(z, R.id.height, "201"));
		type(z, R.id.height, "112");
		int[] time = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute };
		// The wrong values lie just past each part's range, such as hour 24 and minute 60; the
		// right ones, such as 23 and 59, sit inside it.
		String[] wrong = { "1914", "13", "32", "24", "60" }, right = { "2024", "6", "1", "23", "59" };
		// The report keeps asking for the time until all five parts hold a value, so every pass
		// sees the same toast before filling its part.
		for (int i = 0; i < time.length; i++) {
			assertEquals("请输入走失时间", report(z));
			assertEquals("", leave(z, time[i], wrong[i]));
			assertEquals(right[i], leave(z, time[i], right[i]));
		}
		assertEquals("请选取走失地点", report(z));
		// Tapping the place field opens the map; that intent is consumed and the place is typed in
		// directly instead.
		z.findViewById(R.id.zsdd).performClick();
		opened(z, BaseMap.class);
		type(z, R.id.zsdd, "人民公园");
		assertEquals("请录入详细地址", report(z));
		type(z, R.id.xjd_ed, "幸福路1号");
		assertEquals("请输入特征描述", report(z));
		type(z, R.id.lostdescribe, "穿红衣服");
		// The contact is cleared to reach the last check, then filled in again.
		type(z, R.id.contacts, "");
		assertEquals("请输入联系人", report(z));
		assertFalse(z.isFinishing());
		type(z, R.id.contacts, "王芳");
		// The report is sent with no numbers at all, and the screen still finishes.
		z.findViewById(R.id.ba_tv).performClick();
		waitFor(z::isFinishing);
	}

	/**
	 * Resets the toasts, taps report and returns what it says; this does for the report screen
	 * what save does for the add screen.
	 */
	static String report(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.ba_tv).performClick();
		return toast();
	}
}
