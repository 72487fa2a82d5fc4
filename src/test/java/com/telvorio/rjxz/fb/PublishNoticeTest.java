package com.telvorio.rjxz.fb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.RjxzApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishNoticeTest extends AppTest {
	private static long phones = System.nanoTime() % 10000000;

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

	/** A new user signed in by SMS code over HTTP, then logged in as the app keeps it. Returns the phone. */
	public static String logIn() throws Exception {
		String phone = "139" + String.format("%08d", ++phones);
		call("POST", "member", new JSONObject().put("Value", phone));
		JSONObject p = call("PUT", "User", new JSONObject().put("PhoneNum", phone).put("IdentifyingCode", server.lastCode(phone)));
		RjxzApplication.xzk = p.getString("XZK");
		RjxzApplication.mUser.setPhoneNum(phone);
		RjxzApplication.mUser.addTel(p.getString("TelNum"));
		return phone;
	}

	/** A child of the logged-in user, made over HTTP; with a photo whose face is cropped when face is true. */
	public static String child(String name, boolean face) throws Exception {
		String photos = "";
		if (face) {
			JSONObject token = call("POST", "Pic", new JSONObject().put("MD5", UUID.randomUUID().toString()));
			Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFF3366CC);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, png);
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
