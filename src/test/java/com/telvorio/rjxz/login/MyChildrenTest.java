package com.telvorio.rjxz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.telvorio.common.Util;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.fb.PhotoChain;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;
import com.telvorio.view.XListView;

import java.io.File;
import java.time.Duration;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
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
	static long seq = System.nanoTime() % 1000000;

	/** A call to the backend over HTTP, as NetWork makes it. */
	static JSONObject call(String method, String path, JSONObject body) throws Exception {
		return new JSONObject(NetWork.OnThreadConn(body, server.url + path, method));
	}

	/** Signs a fresh user in by SMS code over HTTP and makes it the app's logged-in user; returns the phone. */
	static String login() throws Exception {
		String phone = String.valueOf(13900000000L + ++seq);
		call("POST", "Member", new JSONObject().put("Value", phone));
		JSONObject u = call("PUT", "User", new JSONObject().put("PhoneNum", phone).put("IdentifyingCode", server.lastCode(phone)));
		RjxzApplication.xzk = u.getString("XZK");
		RjxzApplication.mUser.setNickName("王芳");
		RjxzApplication.mUser.addTel(phone);
		return phone;
	}

	/** Uploads a photo as PicActivity and FaceActivtiy do (token, Qiniu upload, face detection, the face chosen); returns its PicID. */
	static String upload() throws Exception {
		File f = PhotoChain.write(PhotoChain.picture(300, 300), new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + ++seq + ".jpg"));
		String md5 = Util.getMd5ByFile(f);
		String token = call("POST", "Pic", new JSONObject().put("XZK", RjxzApplication.xzk).put("MD5", md5).put("IsSusLost", false))
				.getString("UploadToken");
		JSONObject[] up = new JSONObject[1];
		new UploadManager().put(f.getPath(), md5, token, (key, info, response) -> up[0] = response,
				new UploadOptions(new HashMap<>(), "image/jpeg", false, null, null));
		waitFor(() -> up[0] != null);
		String id = up[0].getString("PicID");
		JSONObject found = call("PUT", "FaceIdentifyForList", new JSONObject().put("PicDetectionParaList",
				new JSONArray().put(new JSONObject().put("PicID", id)))).getJSONArray("DetectResultList").getJSONObject(0);
		JSONObject face = found.getJSONArray("FaceList").getJSONObject(0);
		call("POST", "FaceIdentifyForList", new JSONObject().put("PersonID", "").put("PicList", new JSONArray()
				.put(new JSONObject().put("PicID", id).put("FaceList", new JSONArray().put(face)).put("IdentifyFaceID", face.getString("FaceID")))));
		return id;
	}

	/** A boy of the logged-in user, five years old, with two photos, made over HTTP; returns its BabyInfoID. */
	static String child(String name) throws Exception {
		return call("PUT", "Baby/" + RjxzApplication.xzk, new JSONObject().put("Name", name).put("Sex", 1).put("Height", 110)
				.put("BirthDay", BORN).put("Describe", "左眉有痣").put("PhotoIDList", upload() + "," + upload()).put("PersonID", ""))
				.getString("BabyInfoID");
	}

	static final String BORN = (Year.now().getValue() - 5) + "-1-1";

	/** Reports the child lost over HTTP with the user's numbers, as BabyZsbaActivity does. */
	static void lost(String id, boolean open) throws Exception {
		lost(id, open, String.join(",", RjxzApplication.mUser.getTelNum()));
	}

	static void lost(String id, boolean open, String numbers) throws Exception {
		call("PUT", "Lost/" + RjxzApplication.xzk, new JSONObject().put("BabyInfoID", id).put("Height", 110).put("Address", "幸福路1号")
				.put("LostTime", "2024-6-1 9:5").put("LostDescribe", "穿红衣服").put("LostGPSX", 116.4).put("LostGPSY", 39.9)
				.put("LostAddress", "人民公园").put("Contacts", "王芳").put("TelNum", numbers)
				.put("IsPublic", open ? 1 : 0));
	}

	/** Lets the screens' delayed work (postDelayed) run. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The started activity, built as the system would start it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The child the started screen opens. */
	static String opened(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("BabyInfoID");
	}

	/** Main screen, personal-centre tab, "my children". */
	static MybabyActivity myChildren() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_grzx).performClick();
		waitFor(() -> main.findViewById(R.id.layout_mybaby) != null);
		main.findViewById(R.id.layout_mybaby).performClick();
		return next(main, MybabyActivity.class);
	}

	/** Row i of the list as shown, once the children have arrived (child 0 is the list's header). */
	static View row(MybabyActivity a, int i) {
		XListView list = (XListView) a.findViewById(R.id.xlist);
		waitFor(() -> list.getChildAt(i + 1) != null && list.getChildAt(i + 1).findViewById(R.id.cry) != null);
		return list.getChildAt(i + 1);
	}

	/** "My children", the first (newest) child tapped. */
	static <T extends Activity> T newest(Class<T> cls) {
		MybabyActivity a = myChildren();
		row(a, 0).findViewById(R.id.baby_pic).performClick();
		return next(a, cls);
	}

	/** Gives `from` the result that `to`, started by it for a result, finished with. */
	static void answer(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The names on the first page of the lost-notices tab, where the app opens. */
	static List<String> lostNotices() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.xlist);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		List<String> names = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		return names;
	}

	/** The names in the list, row by row, left then right. */
	static List<String> names(MybabyActivity a) {
		XListView list = (XListView) a.findViewById(R.id.xlist);
		ListAdapter ad = list.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < ad.getCount() - list.getFooterViewsCount(); i++) {
			View row = ad.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.baby_date)).getText().toString());
			if (row.findViewById(R.id.baby_date_right).getVisibility() == View.VISIBLE)
				names.add(((TextView) row.findViewById(R.id.baby_date_right)).getText().toString());
		}
		return names;
	}

	@Test
	public void listShowsChildrenInTwoColumnsByPagesAndOpensDetailOrLostPage() throws Exception {
		login();
		MybabyActivity none = myChildren();
		waitFor(() -> none.findViewById(R.id.layout_nobaby).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.xlist).getVisibility());

		List<String> all = new ArrayList<>(), ids = new ArrayList<>();
		for (int i = 1; i <= 7; i++) {
			ids.add(0, child("孩子" + i));
			all.add(0, "孩子" + i);
		}
		lost(ids.get(1), true);
		MybabyActivity a = myChildren();
		waitFor(() -> names(a).size() == 5);
		assertEquals(all.subList(0, 5), names(a));
		assertEquals(View.GONE, a.findViewById(R.id.layout_nobaby).getVisibility());

		XListView list = (XListView) a.findViewById(R.id.xlist);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		later();
		waitFor(() -> names(a).size() == 7);
		assertEquals(all, names(a));

		// Pull to refresh: page 1 again, with a child added meanwhile.
		ids.add(0, child("孩子8"));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		later();
		waitFor(() -> names(a).size() == 5 && names(a).get(0).equals("孩子8"));

		// Rows: 孩子8 孩子7 / 孩子6 (lost) 孩子5 / 孩子4. A child not lost opens its detail, a lost one the lost page.
		View first = row(a, 0), second = row(a, 1);
		assertEquals(View.GONE, first.findViewById(R.id.cry).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.cry).getVisibility());
		assertEquals(View.GONE, row(a, 2).findViewById(R.id.baby_pic_right).getVisibility());
		first.findViewById(R.id.baby_pic).performClick();
		assertEquals(ids.get(0), opened(a, BabyDetaiActivityNew.class));
		first.findViewById(R.id.baby_pic_right).performClick();
		assertEquals(ids.get(1), opened(a, BabyDetaiActivityNew.class));
		second.findViewById(R.id.baby_pic).performClick();
		assertEquals(ids.get(2), opened(a, FindBabyActivity.class));
	}

	@Test
	public void addAChildWithPhotosThroughTheFaceChain() throws Exception {
		login();
		MybabyActivity a = myChildren();
		waitFor(() -> a.findViewById(R.id.layout_nobaby).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.add_btn).performClick();
		AddBabyActivity add = next(a, AddBabyActivity.class);
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain chain = new PhotoChain(add, true);
		assertEquals(40, chain.started.requestCode);
		chain.take(PhotoChain.picture(400, 300)).detect().choose().finish();
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, false, PhotoChain.picture(300, 400));
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.layout_baby_photo)).getChildCount());

		set(add, R.id.baby_name, "小明");
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.boy).performClick();
		assertEquals("男", text(add, R.id.baby_sex));
		String[] born = BORN.split("-");
		set(add, R.id.baby_height, "110");
		set(add, R.id.year, born[0]);
		set(add, R.id.month, born[1]);
		set(add, R.id.day, born[2]);
		set(add, R.id.describe, "左眉有痣");
		add.findViewById(R.id.save_tv).performClick();
		waitFor(add::isFinishing);

		// Added: "add another" or "details", which shows what the backend now holds.
		Intent done = shadowOf(add).getNextStartedActivity();
		AddBabySuccActivity again = Robolectric.buildActivity(AddBabySuccActivity.class, done).setup().get();
		again.findViewById(R.id.go_on_add_btn).performClick();
		opened(again, AddBabyActivity.class);
		assertTrue(again.isFinishing());
		AddBabySuccActivity succ = Robolectric.buildActivity(AddBabySuccActivity.class, done).setup().get();
		succ.findViewById(R.id.detail_btn).performClick();
		BabyDetaiActivityNew d = next(succ, BabyDetaiActivityNew.class);
		assertEquals(done.getStringExtra("BabyInfoID"), d.getIntent().getStringExtra("BabyInfoID"));
		waitFor(() -> text(d, R.id.name).equals("小明"));
		assertEquals("男", text(d, R.id.sex));
		assertEquals("5岁", text(d, R.id.age));
		assertEquals("110", text(d, R.id.height));
		assertEquals("特征描述：左眉有痣", text(d, R.id.tzms));
		assertEquals(2, ((GridView) d.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	/** What saving says. */
	static String save(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.save_tv).performClick();
		return toast();
	}

	static void set(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	/** Types the value into the field and leaves it: what the field then holds. */
	static String leave(Activity a, int field, String value) {
		a.findViewById(field).requestFocus();
		set(a, field, value);
		a.findViewById(field).clearFocus();
		return text(a, field);
	}

	@Test
	public void addChecksEachFieldInTurnAndClearsNumbersOutOfRange() throws Exception {
		login();
		MybabyActivity a = myChildren();
		a.findViewById(R.id.layout_add).performClick();
		AddBabyActivity add = next(a, AddBabyActivity.class);
		assertEquals("请拍摄宝宝照片", save(add));
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, true, PhotoChain.picture(300, 300));
		assertEquals("请输入孩子姓名", save(add));
		set(add, R.id.baby_name, "小明");
		assertEquals("请选择孩子性别", save(add));
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		assertEquals("女", text(add, R.id.baby_sex));
		assertEquals("请输入身高", save(add));

		String year = String.valueOf(Year.now().getValue());
		assertEquals("", leave(add, R.id.baby_height, "30"));
		assertEquals("", leave(add, R.id.baby_height, "201"));
		assertEquals("31", leave(add, R.id.baby_height, "31"));
		assertEquals("请输入出生年月日", save(add));
		assertEquals("", leave(add, R.id.year, "1914"));
		assertEquals("", leave(add, R.id.year, String.valueOf(Year.now().getValue() + 1)));
		assertEquals(year, leave(add, R.id.year, year));
		assertEquals("请输入出生年月日", save(add));
		assertEquals("", leave(add, R.id.month, "0"));
		assertEquals("", leave(add, R.id.month, "13"));
		assertEquals("12", leave(add, R.id.month, "12"));
		assertEquals("请输入出生年月日", save(add));
		assertEquals("", leave(add, R.id.day, "0"));
		assertEquals("", leave(add, R.id.day, "32"));
		assertEquals("31", leave(add, R.id.day, "31"));
		assertEquals("请输入特征描述", save(add));
		assertFalse(add.isFinishing());
	}

	@Test
	public void detailShowsTheChildAndAFaceOpensThePhotos() throws Exception {
		login();
		String id = child("小明");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		assertEquals("男", text(d, R.id.sex));
		assertEquals("5岁", text(d, R.id.age));
		assertEquals("110", text(d, R.id.height));
		assertEquals("特征描述：左眉有痣", text(d, R.id.tzms));
		assertEquals("现居住址：", text(d, R.id.xjzz));
		GridView faces = (GridView) d.findViewById(R.id.gridView);
		assertEquals(2, faces.getAdapter().getCount());
		assertEquals(2, ((ViewPager) d.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.layout_dots)).getChildCount());

		waitFor(() -> faces.getChildCount() == 2);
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
		login();
		String id = child("小明");
		JSONArray before = call("POST", "Baby", new JSONObject().put("Value", id)).getJSONArray("OriPicList");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		d.findViewById(R.id.layout_detail).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bjbbxx).performClick();
		EditBabyActivity e = next(d, EditBabyActivity.class);
		waitFor(() -> text(e, R.id.baby_name).equals("小明"));
		assertEquals("男", text(e, R.id.baby_sex));
		assertEquals("110", text(e, R.id.baby_height));
		assertEquals(BORN, text(e, R.id.year) + "-" + text(e, R.id.month) + "-" + text(e, R.id.day));
		assertEquals("左眉有痣", text(e, R.id.describe));
		ViewGroup photos = (ViewGroup) e.findViewById(R.id.layout_baby_photo);
		assertEquals(2, photos.getChildCount());

		// A face opens the photos; delete removes the one shown, and the edit screen reloads without it.
		photos.getChildAt(0).performClick();
		DeletePicActivity del = next(e, DeletePicActivity.class);
		ViewPager pager = (ViewPager) del.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		del.findViewById(R.id.layout_delete).performClick();
		waitFor(del::isFinishing);
		answer(e, del);
		waitFor(() -> photos.getChildCount() == 1);
		JSONArray after = call("POST", "Baby", new JSONObject().put("Value", id)).getJSONArray("OriPicList");
		assertEquals(1, after.length());
		assertEquals(before.getJSONObject(0).getString("PicID"), after.getJSONObject(0).getString("PicID"));

		// A new photo, from the gallery, through the photo chain.
		e.findViewById(R.id.add_photo).performClick();
		PhotoChain chain = new PhotoChain(e, false);
		assertEquals(50, chain.started.requestCode);
		chain.take(PhotoChain.picture(400, 300)).detect().choose().finish();
		assertEquals(2, photos.getChildCount());

		((EditText) e.findViewById(R.id.baby_name)).setText("小明明");
		e.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		((EditText) e.findViewById(R.id.baby_height)).setText("120");
		e.findViewById(R.id.save_tv).performClick();
		waitFor(e::isFinishing);
		answer(d, e);
		waitFor(() -> text(d, R.id.name).equals("小明明"));
		assertEquals("女", text(d, R.id.sex));
		assertEquals("120", text(d, R.id.height));
		assertEquals(2, ((GridView) d.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void deleteAfterConfirmingAndPermitForSightingsFollows() throws Exception {
		login();
		lost(child("小红"), false);
		child("小明");
		RjxzApplication.mUser.setPermitForSL(false);
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		waitFor(() -> text(d, R.id.name).equals("小明"));
		d.findViewById(R.id.scbb).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该宝贝信息吗？", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
		confirm.findViewById(R.id.no).performClick();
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
		String phone = login(), name = "小红" + ++seq;
		String id = child(name);
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		d.findViewById(R.id.zsba).performClick();
		BabyZsbaActivity z = next(d, BabyZsbaActivity.class);
		waitFor(() -> text(z, R.id.name).equals(name));
		assertEquals("5岁", text(z, R.id.age));
		assertEquals("王芳", text(z, R.id.contacts));

		// The user's number is listed; another is added.
		ViewGroup numbers = (ViewGroup) z.findViewById(R.id.layout_lxfs_more);
		assertEquals(phone, ((TextView) numbers.getChildAt(0)).getText().toString());
		z.findViewById(R.id.lxfs_more).requestFocus();
		assertEquals(View.VISIBLE, z.findViewById(R.id.ok_tv).getVisibility());
		((EditText) z.findViewById(R.id.lxfs_more)).setText("13800000000");
		z.findViewById(R.id.ok_tv).performClick();
		assertEquals("13800000000", ((TextView) numbers.getChildAt(1)).getText().toString());

		String[][] fields = { { "112" }, { "幸福路1号" }, { "2024", "6", "1", "9", "5" }, { "穿红衣服" } };
		int[][] ids = { { R.id.height }, { R.id.xjd_ed }, { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute }, { R.id.lostdescribe } };
		for (int i = 0; i < ids.length; i++)
			for (int j = 0; j < ids[i].length; j++)
				((EditText) z.findViewById(ids[i][j])).setText(fields[i][j]);

		// The place: a point tapped on the map.
		z.findViewById(R.id.layout_map).performClick();
		BaseMap map = next(z, BaseMap.class);
		View mapView = map.findViewById(R.id.bmapView);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
		waitFor(() -> !text(map, R.id.xzdz).isEmpty());
		String place = text(map, R.id.xzdz);
		map.findViewById(R.id.ok_tv).performClick();
		answer(z, map);
		assertEquals(place, text(z, R.id.zsdd));

		((CheckBox) z.findViewById(R.id.yssz)).setChecked(true);
		z.findViewById(R.id.ba_tv).performClick();
		waitFor(z::isFinishing);
		XrqsItemActivity notice = next(z, XrqsItemActivity.class);
		assertEquals(id, notice.getIntent().getStringExtra("BabyInfoID"));
		waitFor(() -> text(notice, R.id.zsdd).equals("地点：" + place));
		assertEquals("联系人：王芳", text(notice, R.id.lxr));
		assertEquals("走失时间：2024-6-1 9:5", text(notice, R.id.zssj));
		assertEquals("现居住址：幸福路1号", text(notice, R.id.xjzz));

		// The child now shows as lost in my list, and as the newest in the lost-notices tab.
		assertEquals(View.VISIBLE, row(myChildren(), 0).findViewById(R.id.cry).getVisibility());
		assertEquals(name, lostNotices().get(0));
	}

	@Test
	public void reportLostChecksEachFieldInTurn() throws Exception {
		login();
		child("小红");
		BabyDetaiActivityNew d = newest(BabyDetaiActivityNew.class);
		d.findViewById(R.id.zsba).performClick();
		BabyZsbaActivity z = next(d, BabyZsbaActivity.class);
		waitFor(() -> text(z, R.id.name).equals("小红"));
		ViewGroup numbers = (ViewGroup) z.findViewById(R.id.layout_lxfs_more);
		z.findViewById(R.id.ok_tv).performClick();
		assertEquals(1, numbers.getChildCount());

		assertEquals("请输入身高", report(z));
		assertEquals("", leave(z, R.id.height, "30"));
		assertEquals("", leave(z, R.id.height, "201"));
		set(z, R.id.height, "112");
		int[] time = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute };
		String[] wrong = { "1914", "13", "32", "24", "60" }, right = { "2024", "6", "1", "23", "59" };
		for (int i = 0; i < time.length; i++) {
			assertEquals("请输入走失时间", report(z));
			assertEquals("", leave(z, time[i], wrong[i]));
			assertEquals(right[i], leave(z, time[i], right[i]));
		}
		assertEquals("请选取走失地点", report(z));
		z.findViewById(R.id.zsdd).performClick();
		opened(z, BaseMap.class);
		set(z, R.id.zsdd, "人民公园");
		assertEquals("请录入详细地址", report(z));
		set(z, R.id.xjd_ed, "幸福路1号");
		assertEquals("请输入特征描述", report(z));
		set(z, R.id.lostdescribe, "穿红衣服");
		set(z, R.id.contacts, "");
		assertEquals("请输入联系人", report(z));
		assertFalse(z.isFinishing());
	}

	static String report(Activity a) {
		ShadowToast.reset();
		a.findViewById(R.id.ba_tv).performClick();
		return toast();
	}
}
