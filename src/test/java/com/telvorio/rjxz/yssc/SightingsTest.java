package com.telvorio.rjxz.yssc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.baidu.mapapi.map.MapView;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.telvorio.common.Util;
import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.login.User;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The sightings tab (YsscFragment) and a sighting's page (YsscItemActivity); also the data helpers of the sighting and message tests. */
public class SightingsTest extends AppTest {
	public static final String PWD = "secret1";

	// ---- the backend, over HTTP as the app calls it ----

	public static JSONObject call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(UTF_8));
		}
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		assertEquals(path, 1, r.getInt("Code"));
		return r;
	}

	/** A new user (registered by SMS code, with password PWD); returns the phone. */
	public static String user() throws Exception {
		String phone = String.format("1%010d", System.nanoTime() % 10000000000L);
		call("POST", "member", new JSONObject().put("Value", phone));
		String xzk = call("PUT", "Register", new JSONObject().put("PhoneNum", phone)
				.put("IdentifyingCode", server.lastCode(phone))).getString("XZK");
		call("POST", "user/" + xzk, new JSONObject().put("Type", 1).put("Content", PWD));
		return phone;
	}

	public static JSONObject login(String phone) throws Exception {
		return call("POST", "login", new JSONObject().put("PhoneNum", phone).put("Pwd", PWD));
	}

	public static String xzk(String phone) throws Exception {
		return login(phone).getString("XZK");
	}

	/** Logs the app in as LoginNet does. */
	public static void logIn(String phone) throws Exception {
		JSONObject r = login(phone);
		RjxzApplication.xzk = r.getString("XZK");
		RjxzApplication.mUser = new User();
		RjxzApplication.mUser.setPermitForSL(r.getBoolean("PermitForSL"));
	}

	/** A photo uploaded and its face chosen as PicActivity and FaceActivtiy do; returns PicID and PersonID. */
	public static JSONObject picture(String xzk, boolean sighting) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 80));
		bitmap.setPixel(0, 0, (int) System.nanoTime());
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String md5 = Util.getMd5ByFile(file);
		String token = call("POST", "Pic", new JSONObject().put("XZK", xzk).put("MD5", md5).put("PeopleID", "")
				.put("IsSusLost", sighting)).getString("UploadToken");
		Map<String, String> params = new HashMap<>();
		params.put("x:md5", md5);
		params.put("x:xzk", xzk);
		params.put("x:fsize", String.valueOf(file.length()));
		JSONObject[] up = new JSONObject[1];
		new UploadManager().put(file.getPath(), md5, token, (key, info, response) -> up[0] = response,
				new UploadOptions(params, "image/jpeg", false, null, null));
		waitFor(() -> up[0] != null);
		JSONObject pic = new JSONObject();
		for (String k : new String[] { "PicID", "PicUrl", "PicWidth", "PicHeight" })
			pic.put(k, up[0].get(k));
		JSONObject face = call("PUT", "FaceIdentifyForList", new JSONObject().put("PicDetectionParaList", new JSONArray().put(pic)))
				.getJSONArray("DetectResultList").getJSONObject(0).getJSONArray("FaceList").getJSONObject(0);
		pic.put("FaceList", new JSONArray().put(face)).put("IdentifyFaceID", face.getString("FaceID"));
		String person = call("POST", "FaceIdentifyForList", new JSONObject().put("IsSusLost", sighting).put("PeopleID", "")
				.put("XZK", xzk).put("PicList", new JSONArray().put(pic))).getString("PersonID");
		return new JSONObject().put("PicID", pic.getString("PicID")).put("PersonID", person);
	}

	/** A child of this user (AddBabyActivity's call); returns BabyInfoID. */
	public static String baby(String xzk, String name) throws Exception {
		JSONObject pic = picture(xzk, false);
		return call("PUT", "Baby/" + xzk, new JSONObject().put("Name", name).put("Sex", 1).put("Height", 110)
				.put("BirthDay", "2018-5-6").put("Describe", "圆脸").put("PhotoIDList", pic.getString("PicID"))
				.put("PersonID", pic.getString("PersonID"))).getString("BabyInfoID");
	}

	/** Reports the child lost, publicly (BabyZsbaActivity's call). */
	public static void lost(String xzk, String baby) throws Exception {
		call("PUT", "Lost/" + xzk, new JSONObject().put("BabyInfoID", baby).put("Height", 110).put("Address", "北京")
				.put("LostTime", "2024-5-6 10:30").put("LostDescribe", "蓝衣服").put("LostGPSX", 116.4).put("LostGPSY", 39.9)
				.put("LostAddress", "天安门").put("Contacts", "妈妈").put("TelNum", "13800000000").put("IsPublic", 1));
	}

	/** A sighting with one photo (SaveSpActivtity's call; X is the longitude); returns its id. */
	public static String sighting(String xzk, String describe, double lng, double lat) throws Exception {
		JSONObject pic = picture(xzk, true);
		return call("PUT", "SuspectedLost", new JSONObject().put("XZK", xzk).put("Describe", describe)
				.put("FindGPSX", lng).put("FindGPSY", lat).put("FindAddress", "公园东门")
				.put("OriPicIDList", pic.getString("PicID")).put("PersonID", pic.getString("PersonID"))).getString("SuspectedLostID");
	}

	// ---- the screens ----

	/** Clicks a tab of the main screen and gives the view of the fragment it shows. */
	public static View tab(Activity main, int tab) {
		main.findViewById(tab).performClick();
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
		View[] shown = new View[1];
		waitFor(() -> {
			for (int i = 0; i < frame.getChildCount(); i++)
				if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
					shown[0] = frame.getChildAt(i);
			return main.findViewById(tab).isSelected() && shown[0] != null;
		});
		return shown[0];
	}

	/** Rows of an XListView (without its header and footer). */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Taps the footer's "more" (the next page then comes). */
	public static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		later();
	}

	/** Lets the screens' delayed refreshes (500 ms) run. */
	public static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps a photo of a two-photo row and gives the screen it starts. */
	public static Intent tap(Activity activity, ListView list, int row, boolean right) {
		row(list, row).findViewById(right ? R.id.baby_pic_right : R.id.baby_pic).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks a sighting's page: description, place, face grid, photo pager with its dots, and the map's marker at its centre. */
	public static void showsSighting(Activity page, String describe) {
		waitFor(() -> text(page, R.id.tzms).equals(describe));
		assertEquals("地点：公园东门", text(page, R.id.fxdd));
		assertEquals(1, ((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.layout_dots)).getChildCount());
		MapView map = (MapView) page.findViewById(R.id.ysbmapView);
		map.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 200, 200);
		Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(100, 100));
	}

	// ---- the tests ----

	@Test
	public void tabListsSightingsNewestFirstFiveAPageAndOpensOne() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		String older = sighting(other, "旧的", 116.3, 39.9);
		lost(mine, baby(mine, "小明"));
		String[] pushed = new String[5];
		for (int i = 0; i < 5; i++)
			pushed[i] = sighting(other, "穿红衣服的男孩" + i, 116.4, 39.91);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) tab(main, R.id.layout_yssc).findViewById(R.id.xlist);
		waitFor(() -> rows(list) == 3);
		Intent newest = tap(main, list, 0, false);
		assertEquals(YsscItemActivity.class.getName(), newest.getComponent().getClassName());
		assertEquals(pushed[4], newest.getStringExtra("SusLostID"));
		assertTrue(newest.getBooleanExtra("ispush", false));
		assertEquals(pushed[3], tap(main, list, 0, true).getStringExtra("SusLostID"));
		assertEquals(pushed[0], tap(main, list, 2, false).getStringExtra("SusLostID"));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.baby_pic_right).getVisibility());

		loadMore(list);
		waitFor(() -> row(list, 2).findViewById(R.id.baby_pic_right).getVisibility() == View.VISIBLE);
		Intent next = tap(main, list, 2, true);
		assertEquals(older, next.getStringExtra("SusLostID"));
		assertFalse(next.getBooleanExtra("ispush", true));

		Activity page = Robolectric.buildActivity(YsscItemActivity.class, newest).setup().get();
		showsSighting(page, "穿红衣服的男孩4");
		assertEquals("不是我的宝宝", text(page, R.id.maybetxt));
		page.findViewById(R.id.call).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010000000000", call.getDataString());
	}

	@Test
	public void notMyChildUnpushesAndMaybeMyChildLinksTheOnlyLostChild() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		String before = sighting(other, "早先看到的", 116.3, 39.9);
		lost(mine, baby(mine, "小明"));
		String pushed = sighting(other, "推送给我的", 116.4, 39.91);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = tab(main, R.id.layout_yssc);
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) > 0);
		Intent open = tap(main, list, 0, false);
		assertEquals(pushed, open.getStringExtra("SusLostID"));
		Activity page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);

		// Sorted anew by time: the excluded one is no longer pushed, and "before" is linked after "maybe my child".
		tab.findViewById(R.id.search).performClick();
		tab.findViewById(R.id.search_zssj).performClick();
		later();
		waitFor(() -> !tap(main, list, 0, false).getBooleanExtra("ispush", true));
		open = tap(main, list, 0, true);
		assertEquals(before, open.getStringExtra("SusLostID"));
		assertFalse(open.getBooleanExtra("ispush", true));
		page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		assertEquals("可能是我的宝宝", text(page, R.id.maybetxt));
		page.findViewById(R.id.maybe).performClick();
		waitFor(page::isFinishing);

		tab.findViewById(R.id.search).performClick();
		tab.findViewById(R.id.search_zssj).performClick();
		later();
		waitFor(() -> tap(main, list, 0, true).getBooleanExtra("ispush", false));
	}

	@Test
	public void maybeMyChildNeedsALostChildAndWithSeveralExactlyOneChosen() throws Exception {
		String me = user(), mine = xzk(me);
		String seen = sighting(xzk(user()), "在车站", 116.4, 39.9);
		String first = baby(mine, "大宝"), second = baby(mine, "二宝");
		logIn(me);
		Intent open = new Intent().putExtra("SusLostID", seen).putExtra("ispush", false);
		Activity page = Robolectric.buildActivity(YsscItemActivity.class, open).setup().get();
		showsSighting(page, "在车站");
		page.findViewById(R.id.maybe).performClick();
		waitFor(() -> "您未录入走失的宝宝".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());

		lost(mine, first);
		lost(mine, second);
		page.findViewById(R.id.maybe).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ChooseBabyActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(ChooseBabyActivity.class, choose).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		chooser.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择一个宝宝", ShadowToast.getTextOfLatestToast());
		View one = grid.getAdapter().getView(0, null, grid), two = grid.getAdapter().getView(1, null, grid);
		one.findViewById(R.id.item_image).performClick();
		two.findViewById(R.id.item_image).performClick();
		assertEquals(View.VISIBLE, two.findViewById(R.id.check_image).getVisibility());
		ShadowToast.reset();
		chooser.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择一个宝宝", ShadowToast.getTextOfLatestToast());
		one.findViewById(R.id.item_image).performClick();
		chooser.findViewById(R.id.add_btn).performClick();
		waitFor(chooser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		shadowOf(page).receiveResult(choose, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());

		// The chooser lists the newest child first: the one kept (the second shown) is "first".
		JSONObject page1 = new JSONObject().put("PageIndex", 1).put("PageSize", 5);
		assertEquals(seen, call("POST", "SuspectedLost/" + mine + "/" + first, page1).getJSONArray("SusLostList")
				.getJSONObject(0).getString("SusLostID"));
		assertEquals(0, call("POST", "SuspectedLost/" + mine + "/" + second, page1).getJSONArray("SusLostList").length());

		Activity cancelled = Robolectric.buildActivity(ChooseBabyActivity.class, choose).setup().get();
		cancelled.findViewById(R.id.cancel_tv).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void anExpiredSessionLeavesTheListEmptyAndThePageOpenAndAsksToLogIn() throws Exception {
		String seen = sighting(xzk(user()), "过期", 116.4, 39.9);
		RjxzApplication.xzk = "expired";
		RjxzApplication.mUser.setPermitForSL(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) tab(main, R.id.layout_yssc).findViewById(R.id.xlist);
		waitFor(() -> "未登录或登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Activity page = Robolectric.buildActivity(YsscItemActivity.class, new Intent().putExtra("SusLostID", seen).putExtra("ispush", true)).setup().get();
		showsSighting(page, "过期");
		page.findViewById(R.id.maybe).performClick();
		waitFor(() -> shadowOf(page).getNextStartedActivity() != null);
		assertFalse(page.isFinishing());
	}

	@Test
	public void nearestFirstNeedsTheDevicePosition() throws Exception {
		String me = user(), mine = xzk(me), other = xzk(user());
		lost(mine, baby(mine, "小明"));
		String near = sighting(other, "近处", 101.123, 25.456), far = sighting(other, "远处", 101.133, 25.456);
		logIn(me);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = tab(main, R.id.layout_yssc);
		ListView list = (ListView) tab.findViewById(R.id.xlist);
		waitFor(() -> rows(list) > 0);
		assertEquals(far, tap(main, list, 0, false).getStringExtra("SusLostID"));

		System.clearProperty("baidu.location");
		tab.findViewById(R.id.search).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top_on).getVisibility());
		tab.findViewById(R.id.search_zsdd).performClick();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		later();
		waitFor(() -> far.equals(tap(main, list, 0, false).getStringExtra("SusLostID")));

		System.setProperty("baidu.location", "25.456,101.123");
		try {
			tab.findViewById(R.id.search).performClick();
			waitFor(() -> true);
			tab.findViewById(R.id.search_zsdd).performClick();
			later();
			waitFor(() -> near.equals(tap(main, list, 0, false).getStringExtra("SusLostID")));
			assertEquals(far, tap(main, list, 0, true).getStringExtra("SusLostID"));
		} finally {
			System.clearProperty("baidu.location");
		}
		tab.findViewById(R.id.close).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top).getVisibility());
	}
}
