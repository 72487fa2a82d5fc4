package com.telvorio.rjxz;

import static com.telvorio.rjxz.AppTest.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.telvorio.common.Util;
import com.telvorio.rjxz.fb.PhotoChain;
import com.telvorio.rjxz.login.User;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The tests' data, made on the backend replacement over HTTP with the calls the app's screens make. */
public final class Backend {
	/** The password of the users user() makes. */
	public static final String PWD = "secret1";
	/** The birthday of the children child() makes: five years ago. */
	public static final String BORN = (Year.now().getValue() - 5) + "-1-1";
	/**
	 * Added to the clock so that two calls in the same microsecond still give different numbers.
	 */
	private static long seq;

	/** A phone number no other test uses. */
	public static String phone() {
		// "13" and then nine zero-padded digits, always 11 in all. For example, nanoTime/1000 =
		// 1234567890123 with seq 0 leaves 567890123 after % 1000000000, giving 13567890123.
		return String.format("13%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L);
	}

	/** The word and a number: a name no other test uses. */
	public static String unique(String word) {
		// Drops the leading "13" and keeps the nine varying digits, so "baby" becomes e.g.
		// baby567890123.
		return word + phone().substring(2);
	}

	/** The backend's reply to a call over HTTP (no body when null), whatever its Code. */
	private static JSONObject reply(String method, String path, JSONObject body) throws Exception {
		// The path is appended to the server URL as it stands.
		HttpURLConnection c = (HttpURLConnection) new URL(AppTest.server.url + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			// The body must be written before the input stream is read, because reading the reply
			// is what completes the request.
			c.getOutputStream().write(body.toString().getBytes(UTF_8));
		}
		// An HTTP error status makes getInputStream throw. Only a JSON Code other than 1 gets back
		// to the caller.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
	}

	/** A call the backend must accept (Code 1); returns its answer. */
	public static JSONObject call(String method, String path, JSONObject body) throws Exception {
		JSONObject r = reply(method, path, body);
		// The path is the assertion message, so a failure names the call that was refused.
		assertEquals(path, 1, r.getInt("Code"));
		return r;
	}

	/** A new user registered by SMS code as RegisterActivity does, with a password; returns its XZK. */
	public static String user(String phone, String pwd) throws Exception {
		// This asks for the SMS code. lastCode can only read it after this call.
		call("POST", "member", new JSONObject().put("Value", phone));
		String xzk = call("PUT", "Register", new JSONObject().put("PhoneNum", phone)
				.put("IdentifyingCode", AppTest.server.lastCode(phone))).getString("XZK");
		// Type 1 with Content sets the password the log-in calls check.
		call("POST", "user/" + xzk, new JSONObject().put("Type", 1).put("Content", pwd));
		return xzk;
	}

	/** A new user with the password PWD; returns its phone. */
	public static String user() throws Exception {
		String phone = phone();
		user(phone, PWD);
		return phone;
	}

	/** A new user with a password and the profile SettingActivity saves (nickname 用户 and the phone's last four digits, an address, two contact phones); returns its XZK. */
	public static String userWithProfile(String phone, String pwd) throws Exception {
		String xzk = user(phone, pwd);
		// For an 11-digit phone, substring(7) gives the last four digits: 13567890123 gives the
		// nickname 用户0123.
		call("POST", "Member/" + xzk, new JSONObject().put("NickName", "用户" + phone.substring(7))
				.put("Address", "北京市东城区").put("TelNum", phone + ",01012345678"));
		return xzk;
	}

	/** The Code the backend answers to a log-in with this password: 1 logged in, 2 refused. */
	public static int loginCode(String phone, String pwd) throws Exception {
		// Uses reply rather than call, so a refused log-in (Code 2) is returned instead of failing
		// the test.
		return reply("POST", "login", new JSONObject().put("PhoneNum", phone).put("Pwd", pwd)).getInt("Code");
	}

	/** The session key (XZK) of a user user() made. */
	public static String xzk(String phone) throws Exception {
		// Only works for users made with PWD.
		return call("POST", "login", new JSONObject().put("PhoneNum", phone).put("Pwd", PWD)).getString("XZK");
	}

	/** Logs the app in as this user (user() made it), as LoginNet does. */
	public static void logIn(String phone) throws Exception {
		JSONObject r = call("POST", "login", new JSONObject().put("PhoneNum", phone).put("Pwd", PWD));
		// Sets the application's static session, the same one the screens read.
		RjxzApplication.xzk = r.getString("XZK");
		RjxzApplication.mUser = new User();
		RjxzApplication.mUser.setAddress(r.getString("IPAddress"));
		RjxzApplication.mUser.setNickName(r.getString("NickName"));
		RjxzApplication.mUser.setPhoneNum(r.getString("PhoneNum"));
		for (String tel : r.getString("TelNum").split(","))
			RjxzApplication.mUser.addTel(tel);
		RjxzApplication.mUser.setPermitForSL(r.getBoolean("PermitForSL"));
	}

	/** Logs the app in as a new user; returns its phone. */
	public static String logIn() throws Exception {
		String phone = user();
		logIn(phone);
		return phone;
	}

	/** A photo uploaded and its face chosen as PicActivity and FaceActivtiy do; returns its PicID and PersonID. */
	public static JSONObject photo(String xzk, boolean sighting) throws Exception {
		// A new random 200 x 160 picture, so the MD5 the backend sees is new on every call.
		File file = PhotoChain.write(PhotoChain.picture(200, 160),
				File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir()));
		String md5 = Util.getMd5ByFile(file);
		String token = call("POST", "Pic", new JSONObject().put("XZK", xzk).put("MD5", md5).put("PeopleID", "")
				.put("IsSusLost", sighting)).getString("UploadToken");
		Map<String, String> params = new HashMap<>();
		params.put("x:md5", md5);
		params.put("x:xzk", xzk);
		params.put("x:fsize", String.valueOf(file.length()));
		JSONObject[] up = new JSONObject[1];
		// The MD5 is also the upload key. The callback runs asynchronously and can't assign a
		// local, hence the one-slot array.
		new UploadManager().put(file.getPath(), md5, token, (key, info, response) -> up[0] = response,
				new UploadOptions(params, "image/jpeg", false, null, null));
		// The upload answers only through the callback.
		waitFor(() -> up[0] != null);
		JSONObject pic = new JSONObject();
		// Only these four fields of the upload reply go into the detection request.
		for (String k : new String[] { "PicID", "PicUrl", "PicWidth", "PicHeight" })
			pic.put(k, up[0].get(k));
		// Takes the first face of the only picture. If no face is found there is no element 0, and
		// this throws.
		JSONObject face = call("PUT", "FaceIdentifyForList", new JSONObject().put("PicDetectionParaList", new JSONArray().put(pic)))
				.getJSONArray("DetectResultList").getJSONObject(0).getJSONArray("FaceList").getJSONObject(0);
		// The chosen face is put back into the picture entry that the identify call sends.
		pic.put("FaceList", new JSONArray().put(face)).put("IdentifyFaceID", face.getString("FaceID"));
		String person = call("POST", "FaceIdentifyForList", new JSONObject().put("IsSusLost", sighting).put("PersonID", "")
				.put("PeopleID", "").put("XZK", xzk).put("PicList", new JSONArray().put(pic))).getString("PersonID");
		return new JSONObject().put("PicID", pic.getString("PicID")).put("PersonID", person);
	}

	/** A boy of this user, born on BORN, 110 cm, 左眉有痣, with this many photos, as AddBabyActivity makes him; returns his BabyInfoID. */
	public static String child(String xzk, String name, int photos) throws Exception {
		// With no photos, both stay empty. PersonID is taken from the last photo only.
		String ids = "", person = "";
		for (int i = 0; i < photos; i++) {
			JSONObject photo = photo(xzk, false);
			// A comma list without a leading comma, e.g. "id1,id2".
			ids += (i == 0 ? "" : ",") + photo.getString("PicID");
			person = photo.getString("PersonID");
		}
		return call("PUT", "Baby/" + xzk, new JSONObject().put("Name", name).put("Sex", 1).put("Height", 110)
				.put("BirthDay", BORN).put("Describe", "左眉有痣").put("PhotoIDList", ids).put("PersonID", person))
				.getString("BabyInfoID");
	}

	/**
	 * Reports the child lost as BabyZsbaActivity does: 105 cm, living at 和平路1号, lost on 2024-5-1 9:30 at 人民公园
	 * (this longitude and latitude), contact 王芳 with these numbers (a comma list), public or not; returns its BabyInfoID.
	 */
	public static String lost(String xzk, String id, boolean isPublic, String tels, double lng, double lat) throws Exception {
		call("PUT", "Lost/" + xzk, new JSONObject().put("BabyInfoID", id).put("Height", 105).put("Address", "和平路1号")
				.put("LostTime", "2024-5-1 9:30").put("LostDescribe", "穿红衣服").put("LostGPSX", lng).put("LostGPSY", lat)
				.put("LostAddress", "人民公园").put("Contacts", "王芳").put("TelNum", tels).put("IsPublic", isPublic ? 1 : 0));
		return id;
	}

	/** The same, lost in Beijing. */
	public static String lost(String xzk, String id, boolean isPublic, String tels) throws Exception {
		return lost(xzk, id, isPublic, tels, 116.4, 39.9);
	}

	/** A public lost notice: a child of this user with a photo, reported lost; returns its BabyInfoID. */
	public static String notice(String xzk, String name) throws Exception {
		return lost(xzk, child(xzk, name, 1), true, "13800000000");
	}

	/** A sighting with one photo at 公园东门, as SaveSpActivtity makes it (X is the longitude); returns its SuspectedLostID. */
	public static String sighting(String xzk, String describe, double lng, double lat) throws Exception {
		// true marks the photo as a sighting's (IsSusLost).
		JSONObject photo = photo(xzk, true);
		return call("PUT", "SuspectedLost", new JSONObject().put("XZK", xzk).put("Describe", describe)
				.put("FindGPSX", lng).put("FindGPSY", lat).put("FindAddress", "公园东门")
				.put("OriPicIDList", photo.getString("PicID")).put("PersonID", photo.getString("PersonID")))
				.getString("SuspectedLostID");
	}
}
