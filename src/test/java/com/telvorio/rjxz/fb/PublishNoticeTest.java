package com.telvorio.rjxz.fb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;
import com.telvorio.rjxz.login.LoginActivity;
import com.telvorio.rjxz.login.RegisterActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishNoticeTest extends AppTest {
	private static long phones = System.nanoTime() % 10000000;

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Builds the screen the activity started, checking which it is. */
	static Activity next(Activity a, Class<? extends Activity> screen) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The publish tab's 寻人 button, tapped. */
	static Activity publish() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_fb).performClick();
		waitFor(() -> main.findViewById(R.id.menu_xunren) != null);
		main.findViewById(R.id.menu_xunren).performClick();
		return main;
	}

	/** FbXrChooseActivity once its grid holds the user's children (with none, once the hint says so). */
	static GridView children(Activity choose, int count) {
		GridView grid = (GridView) choose.findViewById(R.id.gridView);
		waitFor(() -> grid.getChildCount() == count && (count > 0 || text(choose, R.id.choose_hint).equals("您还没有添加宝贝")));
		return grid;
	}

	static String newPhone() {
		return "139" + String.format("%08d", ++phones);
	}

	@Test
	public void loggedOutAsksToLogInOrRegisterAndARegisteredUserGoesOnToChoose() {
		Activity main = publish();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof FbXrDialog && ask.isShowing());
		ask.findViewById(R.id.yes).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.menu_xunren).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		Activity register = next(main, RegisterActivity.class);
		String phone = newPhone();
		type(register, R.id.phonenumber, phone);
		register.findViewById(R.id.click_msg).performClick();
		waitFor(() -> server.lastCode(phone) != null);
		type(register, R.id.phonemessage, server.lastCode(phone));
		register.findViewById(R.id.register_btn).performClick();
		Activity choose = next(register, FbXrChooseActivity.class);
		children(choose, 0);
	}

	@Test
	public void publishesALostNoticeForAChildOfMine() throws Exception {
		logIn();
		child("陈小宝", true);
		Activity choose = next(publish(), FbXrChooseActivity.class);
		children(choose, 1).getChildAt(0).findViewById(R.id.item_image).performClick();
		assertEquals("确定", text(choose, R.id.add_btn));
		choose.findViewById(R.id.add_btn).performClick();

		Activity lost = next(choose, FbZsxxActivity.class);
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
		Intent toMap = shadowOf(lost).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(BaseMap.class, toMap).setup().get();
		map.findViewById(R.id.bmapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
		waitFor(() -> text(map, R.id.xzdz).length() > 0);
		map.findViewById(R.id.ok_tv).performClick();
		shadowOf(lost).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(text(map, R.id.xzdz), text(lost, R.id.zsdd));
		type(lost, R.id.lostdescribe, "穿蓝色外套");
		type(lost, R.id.contacts, "陈先生");
		lost.findViewById(R.id.lxfs_more).requestFocus();
		type(lost, R.id.lxfs_more, "13700000009");
		lost.findViewById(R.id.ok_tv).performClick();
		((CheckBox) lost.findViewById(R.id.yssz)).setChecked(true);
		lost.findViewById(R.id.save_tv).performClick();

		Activity page = next(lost, XrqsItemActivity.class);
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
		waitFor(() -> list.getChildCount() > 2); // the pull header, the rows, the load-more footer
		assertEquals("陈小宝", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void addNowMakesANewChildFromPhotosAndGoesOnToTheLostForm() throws Exception {
		logIn();
		Activity choose = next(publish(), FbXrChooseActivity.class);
		children(choose, 0);
		assertEquals("立即添加", text(choose, R.id.add_btn));
		choose.findViewById(R.id.add_btn).performClick();
		Activity add = next(choose, FbXrVipAbbActivity.class);
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, true, PhotoChain.picture(400, 300));
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.layout_baby_photo)).getChildCount());
		type(add, R.id.baby_name, "周小雨");
		add.findViewById(R.id.baby_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl).performClick();
		type(add, R.id.baby_height, "95");
		type(add, R.id.year, "2020");
		type(add, R.id.month, "3");
		type(add, R.id.day, "8");
		add.findViewById(R.id.next_btn).performClick();

		Activity lost = next(add, FbZsxxActivity.class);
		waitFor(() -> text(lost, R.id.name).equals("周小雨"));
		assertEquals("女", text(lost, R.id.sex));
		JSONObject baby = call("POST", "BabyDetail", new JSONObject().put("BabyInfoID", lost.getIntent().getStringExtra("BabyInfoID")));
		assertEquals("95", baby.getString("Height"));
		assertEquals(1, baby.getJSONArray("FacePicUrlList").length());
	}

	@Test
	public void newChildFormChecksRequiredFieldsAndRanges() throws Exception {
		logIn();
		Activity add = Robolectric.buildActivity(FbXrVipAbbActivity.class).setup().get();
		add.findViewById(R.id.next_btn).performClick();
		assertEquals("请拍摄宝宝照片", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.add_photo).performClick();
		PhotoChain.run(add, false, PhotoChain.picture(400, 300));
		checks(add, R.id.save_tv, R.id.baby_name, new String[][] { { "baby_name", "吴小林", "请输入孩子姓名" },
				{ "baby_sex", "男", "请选择孩子性别" }, { "baby_height", "100", "请输入身高", "30", "201" },
				{ "year", "2019", "请输入出生年月日", "1914", "2999" }, { "month", "6", "请输入出生年月日", "0", "13" },
				{ "day", "1", "请输入出生年月日", "0", "32" } });
	}

	@Test
	public void choosingMustPickExactlyOneChild() throws Exception {
		logIn();
		child("甲", false);
		child("乙", false);
		Activity choose = next(publish(), FbXrChooseActivity.class);
		GridView grid = children(choose, 2);
		for (int i = 0; i < 2; i++)
			grid.getChildAt(i).findViewById(R.id.item_image).performClick();
		choose.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择一个宝宝", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choose).getNextStartedActivity());
		for (int i = 0; i < 2; i++)
			grid.getChildAt(i).findViewById(R.id.item_image).performClick();
		assertEquals("立即添加", text(choose, R.id.add_btn));
		assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_hint).getVisibility());
	}

	/** Each required field of the lost form in turn, and each range check clearing what it refuses. */
	@Test
	public void lostFormChecksRequiredFieldsAndRanges() throws Exception {
		logIn();
		Activity lost = Robolectric.buildActivity(FbZsxxActivity.class, new Intent().putExtra("BabyInfoID", child("丙", false))).setup().get();
		String[][] steps = { { "xjd_ed", "和平路1号", "请录入详细地址" }, { "height", "110", "请输入身高", "30", "201" },
				{ "year", "2024", "请输入走失时间", "1914", "2999" }, { "month", "5", "请输入走失时间", "0", "13" },
				{ "day", "1", "请输入走失时间", "0", "32" }, { "hour", "9", "请输入走失时间", "0", "25" },
				{ "minute", "30", "请输入走失时间", "0", "61" }, { "zsdd", "人民公园", "请选取走失地点" },
				{ "lostdescribe", "穿蓝色外套", "请输入特征描述" } };
		checks(lost, R.id.save_tv, R.id.lostdescribe, steps);
	}

	/**
	 * Steps of {field, good value, message}: saving with the field empty shows the message, each
	 * further (out-of-range) value is cleared when the field loses focus to `other`, then the good value is typed.
	 */
	static void checks(Activity a, int save, int other, String[][] steps) {
		for (String[] step : steps) {
			EditText field = (EditText) a.findViewById(a.getResources().getIdentifier(step[0], "id", a.getPackageName()));
			for (int i = 3; i < step.length; i++) {
				field.requestFocus();
				field.setText(step[i]);
				a.findViewById(other).requestFocus();
				assertEquals(step[0] + " " + step[i], "", field.getText().toString());
			}
			a.findViewById(save).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			field.setText(step[1]);
		}
	}

	/** A backend call over HTTP, as the app makes it. */
	public static JSONObject call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(UTF_8));
		}
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
		assertEquals(1, r.getInt("Code"));
		return r;
	}

	/** A new user signed in by SMS code over HTTP, then logged in as the app keeps it. */
	public static void logIn() throws Exception {
		String phone = newPhone();
		call("POST", "member", new JSONObject().put("Value", phone));
		JSONObject p = call("PUT", "User", new JSONObject().put("PhoneNum", phone).put("IdentifyingCode", server.lastCode(phone)));
		RjxzApplication.xzk = p.getString("XZK");
		RjxzApplication.mUser.setPhoneNum(phone);
		RjxzApplication.mUser.addTel(p.getString("TelNum"));
	}

	/** A child of the logged-in user, made over HTTP; with a photo whose face is cropped when face is true. */
	public static String child(String name, boolean face) throws Exception {
		String photos = "";
		if (face) {
			JSONObject token = call("POST", "Pic", new JSONObject().put("MD5", UUID.randomUUID().toString()));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			PhotoChain.picture(200, 160).compress(Bitmap.CompressFormat.PNG, 100, png);
			photos = upload(token.getString("UploadToken"), png.toByteArray()).getString("PicID");
			JSONObject f = new JSONObject().put("FaceID", "f").put("Length", 80).put("LeftTop", new JSONObject().put("x", 60).put("y", 40));
			call("POST", "FaceIdentifyForList", new JSONObject().put("PicList", new JSONArray().put(new JSONObject()
					.put("PicID", photos).put("FaceList", new JSONArray().put(f)).put("IdentifyFaceID", "f"))));
		}
		return call("PUT", "Baby/" + RjxzApplication.xzk, new JSONObject().put("Name", name).put("Sex", 1).put("Height", 100)
				.put("BirthDay", "2019-6-1").put("Describe", name + "穿红衣服").put("PhotoIDList", photos)).getString("BabyInfoID");
	}

	/** A child of the logged-in user reported lost over HTTP: public, with these numbers (comma list). */
	public static String lostChild(String name, String tels) throws Exception {
		String id = child(name, true);
		call("PUT", "Lost/" + RjxzApplication.xzk, new JSONObject().put("BabyInfoID", id).put("Height", 105).put("Address", "和平路1号")
				.put("LostTime", "2024-5-1 9:30").put("LostDescribe", "").put("LostAddress", "人民公园").put("Contacts", "张女士")
				.put("TelNum", tels).put("IsPublic", 1));
		return id;
	}

	private static JSONObject upload(String token, byte[] file) throws Exception {
		String boundary = "b" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(server.uploadUrl()).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + UUID.randomUUID() + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\n\r\n";
		out.write(head.getBytes(UTF_8));
		out.write(file);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}
}
