// Stand-in for the app's backend: the data kept in memory and what each call does (Server does the HTTP).
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	/** Ends a call with this Code (2 refused, 3 not logged in). */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code) { this.code = code; }
	}

	static class User { String xzk, phone, pwd = "", nick = "", address = "", tel; }
	static class Pic { String id, md5, url, face; int w, h; byte[] data; }
	static class Baby {
		String id, owner, name, birthday, describe = "", address = "", person = "", share;
		int sex, height;
		List<Pic> pics = new ArrayList<>();
		boolean lost, pub;
		int lostSeq;
		String lostTime = "", lostAddress = "", contacts = "", tel = "";
		double lostX, lostY, x, y;
	}
	static class Sighting { String id, owner, describe, address, time, tel = "", share; double x, y; List<Pic> pics; }
	static class Cand { Baby baby; Sighting sl; boolean read, excluded; }
	static class Msg { String id, to, people, time, title, type, icon, text, address; boolean read; }

	final String base;
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Set<String> tokens = new HashSet<>();
	final Map<String, Pic> pics = new LinkedHashMap<>();
	final List<User> users = new ArrayList<>();
	final List<Baby> babies = new ArrayList<>();
	final List<Sighting> sightings = new ArrayList<>();
	final List<Cand> cands = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	final Random random = new Random();
	int seq;

	Store(String base) {
		this.base = base;
		files.put("rjxz.apk", "stand-in apk".getBytes());
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	JSONObject call(String method, String path, JSONObject q) throws Exception {
		String[] p = path.replaceAll("^/+", "").split("/", -1);
		String k = method + " " + p[0].toLowerCase() + (p.length > 1 ? "/x" : "") + (p.length > 2 ? "/id" : "");
		String x = p.length > 1 ? p[1] : "", id = p.length > 2 ? p[2] : "";
		JSONObject r = new JSONObject().put("Code", 1);
		User u;
		Baby b;
		Sighting s;
		List<JSONObject> list = new ArrayList<>();
		switch (k) {
		// 账号
		case "POST member":
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(q.getString("Value"), code);
			System.out.println("SMS code for " + q.getString("Value") + ": " + code);
			return r;
		case "POST login":
			u = byPhone(q.getString("PhoneNum"));
			if (u == null || u.pwd.isEmpty() || !u.pwd.equals(q.getString("Pwd"))) throw new Fail(2);
			return profile(r, u);
		case "PUT user":
		case "POST user":
			checkCode(q.getString("PhoneNum"), q.getString("IdentifyingCode"));
			return profile(r, userFor(q.getString("PhoneNum")));
		case "PUT register":
			checkCode(q.getString("PhoneNum"), q.getString("IdentifyingCode"));
			if (byPhone(q.getString("PhoneNum")) != null) throw new Fail(2);
			return profile(r, userFor(q.getString("PhoneNum"))).put("PermitForSL", false);
		case "PUT member/x":
			u = user(x);
			checkCode(q.getString("PhoneNum"), q.getString("IdentifyingCode"));
			if (byPhone(q.getString("PhoneNum")) != null) throw new Fail(2);
			u.phone = q.getString("PhoneNum");
			return r;
		case "POST member/x":
			u = user(x);
			u.nick = q.getString("NickName");
			u.address = q.getString("Address");
			u.tel = q.getString("TelNum");
			return r;
		case "POST user/x":
			u = user(x);
			if (q.getInt("Type") == 1) u.pwd = q.getString("Content");
			else if (q.getInt("Type") == 3) u.address = q.getString("Content");
			return r;
		case "POST pwd/x":
			u = user(x);
			if (!u.pwd.isEmpty() && !u.pwd.equals(q.getString("OldPwd"))) throw new Fail(2);
			u.pwd = q.getString("NewPwd");
			return r;
		case "POST androidupdate":
			return r.put("Update", q.getInt("Value") < Integer.getInteger("backend.version", 1))
					.put("DownloadUrl", base + "files/rjxz.apk");
		// 宝贝
		case "POST babydetail/x":
			u = user(x);
			for (Baby e : rev(babies))
				if (e.owner.equals(u.xzk)) list.add(brief(e).put("IsLost", e.lost));
			return r.put("BabyInfoList", page(list, q));
		case "GET notmissingbabylist/x":
		case "GET lost/x":
			u = user(x);
			for (Baby e : rev(babies))
				if (e.owner.equals(u.xzk) && e.lost == k.startsWith("GET lost")) list.add(brief(e));
			return r.put("BabyInfoList", new JSONArray(list));
		case "POST babydetail":
			b = baby(q.getString("BabyInfoID"));
			u = find(b.owner);
			return r.put("BabyName", b.name).put("Sex", b.sex == 1 ? "男" : "女").put("Age", age(b.birthday))
					.put("Height", String.valueOf(b.height)).put("Describe", b.describe).put("Address", b.address)
					.put("IsPublic", b.lost && b.pub).put("Contacts", b.lost ? b.contacts : "")
					.put("LostTime", b.lost ? b.lostTime : "").put("LostAddress", b.lost ? b.lostAddress : "")
					.put("TelNumList", tels(b.lost ? b.tel : u == null ? "" : u.tel))
					.put("FacePicUrlList", urls(b.pics, true)).put("OriPicUrlList", urls(b.pics, false))
					.put("ExistNoReadSLForBaby", unread(b));
		case "GET babydetail/x/id":
			u = user(x);
			own(u, id).lost = false;
			return r.put("PermitForSL", permit(u));
		case "POST babydetail/x/id":
			own(user(x), id);
			for (Cand c : cands)
				if (c.baby.id.equals(id) && c.sl.id.equals(q.getString("Value"))) c.read = true;
			return r;
		case "PUT baby/x":
		case "PUT lookforbaby/x":
			return r.put("BabyInfoID", newBaby(user(x).xzk, q).id);
		case "PUT lookforbaby":
			u = find(q.optString("XZK"));
			return r.put("BabyInfoID", newBaby(u == null ? "" : u.xzk, q).id);
		case "GET baby/x/id":
			b = own(user(x), id);
			String[] d = b.birthday.split("-");
			return r.put("PersonID", b.person).put("BabyName", b.name).put("Sex", b.sex)
					.put("Height", String.valueOf(b.height)).put("Describe", b.describe)
					.put("FacePicUrlList", urls(b.pics, true)).put("BirthDay", new JSONObject().put("Year", d[0])
							.put("Month", d.length > 1 ? d[1] : "").put("Day", d.length > 2 ? d[2] : ""));
		case "POST baby/x":
			b = own(user(x), q.getString("BabyID"));
			edit(b, q);
			b.pics.addAll(picList(q.optString("NewPhotoIDList")));
			return r;
		case "DELETE baby/x/id":
			u = user(x);
			babies.remove(own(u, id));
			cands.removeIf(e -> e.baby.id.equals(id));
			msgs.removeIf(m -> m.people.equals(id));
			return r.put("PermitForSL", permit(u));
		case "POST baby":
			b = baby(q.getString("Value"));
			return r.put("OriPicList", oriPics(b.pics)).put("Describe", b.describe);
		// 走失记录
		case "PUT lost/x":
			u = user(x);
			b = own(u, q.getString("BabyInfoID"));
			b.height = q.getInt("Height");
			b.address = q.optString("Address", b.address);
			report(b, u, q, q.getString("Contacts"), q.getString("TelNum"), q.getInt("IsPublic") == 1);
			return r;
		case "POST lookforbaby":
			checkCode(q.getString("PhoneNum"), q.getString("IdentifyCode"));
			u = userFor(q.getString("PhoneNum"));
			if (q.has("BabyInfoID")) {
				b = baby(q.getString("BabyInfoID"));
				if (b.owner.isEmpty()) b.owner = u.xzk;
				if (!b.owner.equals(u.xzk)) throw new Fail(2);
				report(b, u, q, u.nick, u.tel, true);
			}
			return r.put("XZK", u.xzk);
		case "POST lost/x/id":
			own(user(x), id).pub = q.getInt("Value") == 1;
			return r;
		case "POST lost":
			List<Baby> lost = new ArrayList<>();
			for (Baby e : babies)
				if (e.lost && e.pub) lost.add(e);
			lost.sort((e1, e2) -> e2.lostSeq - e1.lostSeq);
			if ("2".equals(q.optString("OrderType"))) {
				double gx = q.optDouble("GPSX"), gy = q.optDouble("GPSY");
				lost.sort(Comparator.comparingDouble(e -> dist(e.lostX, e.lostY, gx, gy)));
			}
			for (Baby e : lost)
				list.add(new JSONObject().put("BabyInfoID", e.id).put("FirstPicURL", thumb(e.pics))
						.put("BabyName", e.name).put("Sex", e.sex == 1 ? "男" : "女").put("Age", age(e.birthday))
						.put("Height", String.valueOf(e.height)).put("LostTime", e.lostTime)
						.put("LostAddress", e.lostAddress).put("TelNumList", tels(e.tel)));
			return r.put("LostSimpleInfoList", page(list, q));
		// 疑似走失
		case "PUT suspectedlost":
			u = find(q.optString("XZK"));
			s = new Sighting();
			s.id = id("s");
			s.owner = u == null ? "" : u.xzk;
			s.describe = q.getString("Describe");
			s.x = q.optDouble("FindGPSX", 0);
			s.y = q.optDouble("FindGPSY", 0);
			s.address = q.getString("FindAddress");
			s.pics = picList(q.getString("OriPicIDList"));
			s.time = now();
			sightings.add(s);
			for (Baby e : babies)
				if (e.lost && !e.owner.isEmpty()) {
					cand(e, s).excluded = false;
					message(e.owner, "2", s.id, "疑似" + e.name + "的走失儿童", thumb(s.pics), s.describe, s.address);
				}
			return r.put("SuspectedLostID", s.id);
		case "POST suspectedlost":
			sighting(q.getString("SusLostID")).tel = q.getString("TelNum");
			return r;
		case "POST suspectedlost/x":
			u = user(x);
			for (Sighting e : rev(sightings))
				if (e.owner.equals(u.xzk)) list.add(item(e));
			return r.put("SusLostList", page(list, q));
		case "POST suspectedlost/x/id":
		case "POST excluded/x/id":
			b = own(user(x), id);
			for (Sighting e : rev(sightings))
				for (Cand c : cands)
					if (c.sl == e && c.baby == b && c.excluded == k.startsWith("POST excluded"))
						list.add(item(e).put("IsRead", c.read));
			return r.put("SusLostList", page(list, q));
		case "POST suslostlist/x":
			u = user(x);
			List<Sighting> all = rev(sightings);
			if ("2".equals(q.optString("OrderType"))) {
				double gx = q.optDouble("GPSX"), gy = q.optDouble("GPSY");
				all.sort(Comparator.comparingDouble(e -> dist(e.x, e.y, gx, gy)));
			}
			for (Sighting e : all) {
				boolean push = false;
				for (Cand c : cands)
					push |= c.sl == e && c.baby.owner.equals(u.xzk) && !c.excluded;
				list.add(item(e).put("IsPush", push));
			}
			return r.put("SusLostList", page(list, q));
		case "POST suslostlist/x/id":
			cand(own(user(x), id), sighting(q.getString("Value"))).excluded = false;
			return r;
		case "POST suslostdetail":
			s = sighting(q.getString("Value"));
			return r.put("Describe", s.describe).put("FindAddress", s.address).put("TelNum", s.tel)
					.put("FacePicUrlList", urls(s.pics, true)).put("OriPicUrlList", urls(s.pics, false))
					.put("FindGPSX", String.valueOf(s.x)).put("FindGPSY", String.valueOf(s.y));
		case "POST suslostdetail/x":
			s = sighting(q.getString("Value"));
			if (!s.owner.equals(user(x).xzk)) throw new Fail(2);
			sightings.remove(s);
			cands.removeIf(e -> !sightings.contains(e.sl));
			msgs.removeIf(m -> m.people.equals(q.optString("Value")));
			return r;
		case "POST excluded/x":
			u = user(x);
			String bid = q.getString("BabyInfoID"), sid = q.getString("SuspectedLostID");
			for (Cand e : cands)
				if (e.sl.id.equals(sid) && e.baby.owner.equals(u.xzk) && (bid.isEmpty() || e.baby.id.equals(bid)))
					e.excluded = q.getBoolean("Excluded");
			return r;
		case "POST suslostpiclist":
			s = sighting(q.getString("Value"));
			return r.put("OriPicList", oriPics(s.pics)).put("Describe", s.describe);
		// 图片与人脸
		case "POST pic":
			for (Pic e : pics.values())
				if (e.md5.equals(q.getString("MD5")))
					return picInfo(r.put("Exist", true), e);
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return r.put("Exist", false).put("UploadToken", token);
		case "POST pic/x":
			b = own(user(x), q.getString("PeopleID"));
			String pid = q.getString("PicID");
			b.pics.removeIf(e -> e.id.equals(pid));
			return r;
		case "PUT faceidentifyforlist":
			JSONArray in = q.getJSONArray("PicDetectionParaList"), out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				Pic e = pics.get(in.getJSONObject(i).getString("PicID"));
				JSONObject o = new JSONObject().put("PicID", in.getJSONObject(i).getString("PicID"));
				o.put("ContainFace", e != null && Math.min(e.w, e.h) >= 60);
				if (e != null && Math.min(e.w, e.h) >= 60) {
					double sc = scale(e);
					int w = (int) (e.w * sc), h = (int) (e.h * sc), l = Math.min(w, h) / 2;
					o.put("FaceList", new JSONArray().put(new JSONObject().put("FaceID", e.id + "-1").put("Length", l)
							.put("LeftTop", new JSONObject().put("x", (w - l) / 2).put("y", (h - l) / 2))));
				}
				out.put(o);
			}
			return r.put("DetectResultList", out);
		case "POST faceidentifyforlist":
			String person = q.optString("PersonID");
			if (person.isEmpty()) person = id("f");
			JSONArray pl = q.getJSONArray("PicList"), faces = new JSONArray();
			for (int i = 0; i < pl.length(); i++) {
				Pic e = pics.get(pl.getJSONObject(i).getString("PicID"));
				JSONArray fl = pl.getJSONObject(i).getJSONArray("FaceList");
				for (int j = 0; e != null && j < fl.length(); j++)
					if (fl.getJSONObject(j).getString("FaceID").equals(pl.getJSONObject(i).optString("IdentifyFaceID"))) {
						crop(e, fl.getJSONObject(j));
						faces.put(new JSONObject().put("PicUrl", e.face));
					}
			}
			return r.put("PersonID", person).put("FacePicUrlList", faces);
		// 消息
		case "GET msginfo/x":
			u = user(x);
			int n = 0;
			for (Msg m : msgs)
				if (m.to.equals(u.xzk) && !m.read) n++;
			return r.put("MsgNum", String.valueOf(n));
		case "POST msginfo/x":
			String to = user(x).xzk;
			List<String> ids = Arrays.asList(q.getString("Value").split(","));
			msgs.removeIf(m -> m.to.equals(to) && ids.contains(m.id));
			return r;
		case "POST message/x":
			u = user(x);
			for (Msg m : rev(msgs))
				if (m.to.equals(u.xzk))
					list.add(new JSONObject().put("MsgReceiveID", m.id).put("PeopleID", m.people).put("AddTime", m.time)
							.put("Title", m.title).put("MsgType", m.type).put("IconUrl", m.icon)
							.put("MsgAbstract", m.text).put("LostAddress", m.address).put("IsRead", m.read));
			return r.put("MsgList", page(list, q));
		case "POST message/x/id":
			u = user(x);
			for (Msg m : msgs)
				if (m.to.equals(u.xzk) && m.id.equals(id)) m.read = true;
			return r;
		// 分享图
		case "GET diffusion/x/id":
			user(x);
		case "POST diffusion":
			b = baby(id.isEmpty() ? q.getString("Value") : id);
			if (b.share == null) b.share = shareImage(b.id, b.pics);
			return r.put("WeiboPicUrl", b.share);
		case "GET suslostdiffusion/x/id":
			user(x);
		case "POST suslostdiffusion":
			s = sighting(id.isEmpty() ? q.getString("Value") : id);
			if (s.share == null) s.share = shareImage(s.id, s.pics);
			return r.put("WeiboPicUrl", s.share);
		}
		System.out.println("backend: no such call " + method + " " + path);
		throw new Fail(0);
	}

	/** Qiniu upload: the token must be one POST Pic gave; null when it is not. */
	JSONObject upload(Map<String, String> f, byte[] data) throws Exception {
		// A token here works for one upload only, because it is removed on first use. A Qiniu
		// upload token can be used again until its deadline.
		if (!tokens.remove(f.get("token"))) return null;
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		if (img == null) throw new Fail(2);
		Pic p = new Pic();
		p.id = id("p");
		// Qiniu stores the object under the form's "key" field. This stub keeps that value only as
		// the MD5 that POST pic later matches against. It saves the bytes under a name it makes
		// itself: the new id plus ".png" or ".jpg", picked by the first byte.
		p.md5 = f.get("key");
		p.data = data;
		p.w = img.getWidth();
		p.h = img.getHeight();
		p.url = save(p.id + (data[0] == (byte) 0x89 ? ".png" : ".jpg"), data);
		pics.put(p.id, p);
		// The reply is this backend's picture record, not Qiniu's default upload reply of the
		// stored object's hash and key.
		return picInfo(new JSONObject().put("Code", 1), p);
	}

	String id(String prefix) { return prefix + ++seq; }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	static <T> List<T> rev(List<T> l) {
		List<T> r = new ArrayList<>(l);
		Collections.reverse(r);
		return r;
	}

	static double dist(double x, double y, double gx, double gy) {
		return Math.hypot((x - gx) * Math.cos(Math.toRadians(gy)), y - gy);
	}

	static JSONArray page(List<JSONObject> all, JSONObject q) {
		int size = q.optInt("PageSize", 5), from = (q.optInt("PageIndex", 1) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) a.put(all.get(i));
		return a;
	}

	User find(String xzk) {
		for (User u : users)
			if (u.xzk.equals(xzk)) return u;
		return null;
	}

	User user(String xzk) {
		User u = find(xzk);
		if (u == null) throw new Fail(3);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone)) return u;
		return null;
	}

	/** The user with this phone, made when there is none (SMS-code sign-in). */
	User userFor(String phone) {
		User u = byPhone(phone);
		if (u != null) return u;
		u = new User();
		u.xzk = UUID.randomUUID().toString().replace("-", "");
		u.phone = u.tel = phone;
		users.add(u);
		return u;
	}

	void checkCode(String phone, String code) {
		if (!code.equals(codes.get(phone))) throw new Fail(2);
	}

	JSONObject profile(JSONObject r, User u) throws Exception {
		return r.put("XZK", u.xzk).put("IPAddress", u.address).put("NickName", u.nick).put("PhoneNum", u.phone)
				.put("TelNum", u.tel).put("PermitForSL", permit(u));
	}

	boolean permit(User u) {
		for (Baby b : babies)
			if (b.lost && b.owner.equals(u.xzk)) return true;
		return false;
	}

	Baby baby(String id) {
		for (Baby b : babies)
			if (b.id.equals(id)) return b;
		throw new Fail(2);
	}

	Baby own(User u, String id) {
		Baby b = baby(id);
		if (!b.owner.equals(u.xzk)) throw new Fail(2);
		return b;
	}

	Sighting sighting(String id) {
		for (Sighting s : sightings)
			if (s.id.equals(id)) return s;
		throw new Fail(2);
	}

	Cand cand(Baby b, Sighting s) {
		for (Cand c : cands)
			if (c.baby == b && c.sl == s) return c;
		Cand c = new Cand();
		c.baby = b;
		c.sl = s;
		cands.add(c);
		return c;
	}

	boolean unread(Baby b) {
		for (Cand c : cands)
			if (c.baby == b && !c.read && !c.excluded) return true;
		return false;
	}

	Baby newBaby(String owner, JSONObject q) throws Exception {
		Baby b = new Baby();
		b.id = id("b");
		b.owner = owner;
		edit(b, q);
		b.pics.addAll(picList(q.getString("PhotoIDList")));
		babies.add(b);
		return b;
	}

	void edit(Baby b, JSONObject q) throws Exception {
		b.name = q.getString("Name");
		b.sex = q.getInt("Sex");
		b.height = q.getInt("Height");
		b.birthday = q.getString("BirthDay");
		b.describe = q.optString("Describe", b.describe);
		b.person = q.optString("PersonID", b.person);
		if (!q.optString("Address").isEmpty()) { // the place picked on the map, with its position
			b.address = q.getString("Address");
			b.x = q.optDouble("GPSX", 0);
			b.y = q.optDouble("GPSY", 0);
		}
	}

	/** Opens the baby's lost record; a public one is told to every other user (MsgType 1). */
	void report(Baby b, User u, JSONObject q, String contacts, String tel, boolean pub) throws Exception {
		b.lost = true;
		b.pub = pub;
		b.lostSeq = ++seq;
		b.lostTime = q.getString("LostTime");
		b.lostAddress = q.getString("LostAddress");
		b.lostX = q.optDouble("LostGPSX", 0);
		b.lostY = q.optDouble("LostGPSY", 0);
		b.contacts = contacts;
		b.tel = tel;
		if (pub)
			for (User o : users)
				if (o != u) message(o.xzk, "1", b.id, "寻人启事：" + b.name, thumb(b.pics), q.optString("LostDescribe"), b.lostAddress);
	}

	void message(String to, String type, String people, String title, String icon, String text, String address) {
		Msg m = new Msg();
		m.id = id("m");
		m.to = to;
		m.type = type;
		m.people = people;
		m.title = title;
		m.icon = icon;
		m.text = text;
		m.address = address;
		m.time = now();
		msgs.add(m);
	}

	List<Pic> picList(String ids) {
		List<Pic> l = new ArrayList<>();
		for (String id : ids.split(","))
			if (pics.containsKey(id)) l.add(pics.get(id));
		return l;
	}

	/** Thumbnail: the first face crop, else the first photo. */
	static String thumb(List<Pic> l) {
		for (Pic p : l)
			if (p.face != null) return p.face;
		return l.isEmpty() ? "" : l.get(0).url;
	}

	static JSONArray urls(List<Pic> l, boolean faces) throws Exception {
		JSONArray a = new JSONArray();
		for (Pic p : l)
			if (!faces || p.face != null) a.put(new JSONObject().put("PicUrl", faces ? p.face : p.url));
		return a;
	}

	static JSONArray oriPics(List<Pic> l) throws Exception {
		JSONArray a = new JSONArray();
		for (Pic p : l)
			a.put(new JSONObject().put("PicID", p.id).put("PicUrl", p.url));
		return a;
	}

	static JSONArray tels(String tel) throws Exception {
		JSONArray a = new JSONArray();
		for (String t : tel.split(","))
			if (!t.trim().isEmpty()) a.put(new JSONObject().put("TelNum", t.trim()));
		return a;
	}

	static String age(String birthday) {
		try {
			String[] d = birthday.split("-");
			LocalDate born = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
			return Period.between(born, LocalDate.now()).getYears() + "岁";
		} catch (RuntimeException e) {
			return "";
		}
	}

	static JSONObject brief(Baby b) throws Exception {
		return new JSONObject().put("BabyInfoID", b.id).put("FacePicURL", thumb(b.pics)).put("BabyName", b.name);
	}

	static JSONObject item(Sighting s) throws Exception {
		return new JSONObject().put("SusLostID", s.id).put("FacePicUrl", thumb(s.pics)).put("FindTime", s.time);
	}

	static JSONObject picInfo(JSONObject r, Pic p) throws Exception {
		return r.put("PicUrl", p.url).put("PicID", p.id).put("PicWidth", p.w).put("PicHeight", p.h);
	}

	/** The app crops faces from the photo scaled so its longer side is at most 600 px. */
	static double scale(Pic p) {
		return Math.min(1, 600.0 / Math.max(p.w, p.h));
	}

	/** Stores the chosen face (x, y, Length in the 600-px space) as the picture's face crop. */
	void crop(Pic p, JSONObject face) throws IOException {
		double sc = scale(p);
		JSONObject lt = face.optJSONObject("LeftTop");
		int x = (int) (lt.optInt("x") / sc), y = (int) (lt.optInt("y") / sc), l = (int) (face.optInt("Length") / sc);
		x = Math.max(0, Math.min(x, p.w - 1));
		y = Math.max(0, Math.min(y, p.h - 1));
		l = Math.max(1, Math.min(l, Math.min(p.w - x, p.h - y)));
		p.face = png(p.id + "-face.png", ImageIO.read(new ByteArrayInputStream(p.data)).getSubimage(x, y, l, l));
	}

	/** Share picture: the first photo on a green card. */
	String shareImage(String id, List<Pic> l) throws IOException {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x3CB371));
		g.fillRect(0, 0, 400, 300);
		if (!l.isEmpty()) g.drawImage(ImageIO.read(new ByteArrayInputStream(l.get(0).data)), 20, 20, 360, 260, null);
		g.dispose();
		return png(id + "-share.png", img);
	}

	String png(String name, BufferedImage img) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return save(name, o.toByteArray());
	}

	String save(String name, byte[] data) {
		files.put(name, data);
		return base + "files/" + name;
	}
}
