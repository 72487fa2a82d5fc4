package com.telvorio.rjxz.fb;

import static com.telvorio.rjxz.Backend.call;
import static com.telvorio.rjxz.Backend.user;
import static com.telvorio.rjxz.Backend.xzk;
import static com.telvorio.rjxz.fb.PhotoChain.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;
import com.telvorio.rjxz.login.LoginActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a sighting: photos, faces, place, description, the upload page and the share page. */
public class SightingTest extends AppTest {
	/** The publish tab, 随拍, then camera or gallery: the SaveSpActivtity that opens. */
	static SaveSpActivtity fromPublishTab(int source) {
		// setup() runs create, start and resume, so the tab views exist before tab() looks them
		// up.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.layout_fb).findViewById(R.id.menu_suipai).performClick();
		// The latest dialog must be the one the 随拍 menu opened; `source` picks camera or gallery
		// in it.
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		return started(main, SaveSpActivtity.class);
	}

	/** Taps the map in BaseMap (opened by the view `opener` of the screen), waits for the address, OK; returns it. */
	public static String place(Activity screen, int opener) {
		screen.findViewById(opener).performClick();
		BaseMap map = started(screen, BaseMap.class);
		TextView address = (TextView) map.findViewById(R.id.xzdz);
		map.findViewById(R.id.ok_tv).performClick();
		assertFalse(map.isFinishing()); // no place tapped yet
		View mapView = map.findViewById(R.id.bmapView);
		// A bare ACTION_UP at (30, 20) is taken as the tap. The address label fills
		// asynchronously, so it is awaited, not read at once.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 20, 0));
		waitFor(() -> address.getText().length() > 0);
		map.findViewById(R.id.ok_tv).performClick();
		// Only after the second OK, with an address shown, does the map close with a place for the
		// screen.
		answer(screen, map);
		// Returned as the map showed it, so callers can compare it with the share page's place
		// line.
		return address.getText().toString();
	}

	/** Fills the description, sends, and builds the upload page it opens. */
	static SpUploadSucActivity send(SaveSpActivtity save, String description) {
		type(save, R.id.tzms, description);
		save.findViewById(R.id.ok_tv).performClick();
		// Sending is asynchronous. The upload page is looked up only once the save screen
		// finishes, so it is the activity started last.
		waitFor(save::isFinishing);
		return started(save, SpUploadSucActivity.class);
	}

	static SpShareActivity sharePage(Activity from) {
		waitFor(from::isFinishing);
		SpShareActivity share = started(from, SpShareActivity.class);
		// The share page loads its details after opening; an empty description means they have not
		// arrived yet.
		waitFor(() -> !text(share, R.id.tzms).isEmpty());
		return share;
	}

	/** Clicks a share button; returns the text handed to the system chooser (null when none). */
	static String shareBy(SpShareActivity share, int button) {
		share.findViewById(button).performClick();
		answered(); // the waiting dialog while the share image comes
		// Peeked, not taken, so an intent that is not a chooser stays queued.
		Intent chooser = shadowOf(share).peekNextStartedActivity();
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction()))
			return null;
		// The chooser is consumed so that the next shareBy sees only the intent its own click
		// starts.
		shadowOf(share).getNextStartedActivity();
		// The shared text is the EXTRA_TEXT of the intent wrapped inside the chooser.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void publishFromThePublishTabToTheSharePage() throws Exception {
		SaveSpActivtity save = fromPublishTab(R.id.layout_menu_tp);

		// The gallery lists the device's pictures; two picked, one face chosen in each.
		new PhotoChain(save, false).take(picture(800, 600), picture(300, 400)).detect().choose().finish();
		GridView faces = (GridView) save.findViewById(R.id.gridView);
		assertEquals(3, faces.getCount()); // two faces and the add button
		ImageView first = (ImageView) faces.getAdapter().getView(0, null, faces).findViewById(R.id.item_image);
		assertEquals(225, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth()); // 800x600 seen at 600x450

		String address = place(save, R.id.fxdd);
		SpUploadSucActivity done = send(save, "红衣服，约五岁");
		// The sighting id; the share text must end with it, and the backend lists it.
		String id = done.getIntent().getStringExtra("SusLostID");

		// Logged out: leave a number and save.
		type(done, R.id.ed_lxfs, "13900001111");
		// Logged out with a number typed, the button reads "save". With the field empty it offers
		// log-in instead (see uploadPageLoggedOutChoices).
		assertEquals(done.getString(R.string.save), text(done, R.id.ourvip_btn));
		done.findViewById(R.id.ourvip_btn).performClick();
		SpShareActivity share = sharePage(done);

		assertEquals("红衣服，约五岁", text(share, R.id.tzms));
		assertEquals(share.getString(R.string.show_zsdd, address), text(share, R.id.fxdd));
		// Two here against three on the save screen: the share page's grid has no add button.
		assertEquals(2, ((GridView) share.findViewById(R.id.gridView)).getCount());
		// One pager page and one dot per picture.
		assertEquals(2, ((ViewPager) share.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) share.findViewById(R.id.layout_dots)).getChildCount());
		View map = share.findViewById(R.id.ysbmapView);
		// The map view is drawn into a bitmap to read what it shows. With integer halves, a
		// 300x200 view is sampled at (150, 100).
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		assertEquals(Color.RED, drawn.getPixel(map.getWidth() / 2, map.getHeight() / 2)); // the marker, centred
		LatLng centre = ((MapView) map).getMap().getMapStatus().target;
		// The address is built from the centre rounded to four decimals, e.g. 39.90004 gives
		// "纬度39.9000", so equality means the map centres on the tapped place.
		assertEquals(address, String.format("纬度%.4f 经度%.4f附近", centre.latitude, centre.longitude)); // on the place

		// No WeChat app: the hint; QZone, Weibo and QQ go to the system's chooser with the share image.
		assertEquals(null, shareBy(share, R.id.share_weixin));
		assertEquals(share.getString(R.string.wechat_share_hint), toast());
		assertEquals(null, shareBy(share, R.id.share_friend));
		String text = shareBy(share, R.id.share_qzone);
		// The share image is named after the sighting id.
		assertTrue(text, text.startsWith(share.getString(R.string.sp_message)) && text.endsWith(id + "-share.png"));
		// QZone, Weibo and QQ all hand over the same text.
		assertEquals(text, shareBy(share, R.id.share_sina));
		assertEquals(text, shareBy(share, R.id.share_qq));

		assertEquals("13900001111", call("POST", "SusLostDetail", new JSONObject().put("Value", id)).getString("TelNum"));
		// The new sighting heads page 1 of the list, read here with another user's key.
		assertEquals(id, call("POST", "SusLostList/" + xzk(user()), new JSONObject().put("PageIndex", 1))
				.getJSONArray("SusLostList").getJSONObject(0).getString("SusLostID"));
	}

	@Test
	public void loggedInGoesStraightToTheSharePageAndSharesToWeChat() throws Exception {
		// The key is set before MainActivity opens, so every screen after this sees a logged-in
		// user.
		RjxzApplication.xzk = xzk(user());
		SaveSpActivtity save = fromPublishTab(R.id.layout_menu_pz);

		// The camera: the test writes the picture where PicActivity asks.
		PhotoChain.run(save, true, picture(480, 640));
		// One face plus the add button.
		assertEquals(2, ((GridView) save.findViewById(R.id.gridView)).getCount());
		place(save, R.id.fxdd);
		// send() returns the upload page. Logged in, that page finishes by itself, and sharePage
		// waits for that.
		SpShareActivity share = sharePage(send(save, "蓝色书包")); // logged in: no contact number asked
		assertEquals("蓝色书包", text(share, R.id.tzms));

		// A WeChat app is installed: the share goes to it, with the share image the logged-in call gives.
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ShareActivity";
		// The WeChat intent must resolve before the click for the app to count as installed.
		shadowOf(share.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), wechat);
		// For WeChat only sp_message is shared, not the image path.
		assertEquals(share.getString(R.string.sp_message), shareBy(share, R.id.share_weixin));
		// The success toast comes after the share, so it is awaited.
		waitFor(() -> share.getString(R.string.share_sucess).equals(toast()));
		assertTrue(shareBy(share, R.id.share_qzone).endsWith("-share.png"));
	}

	/** SaveSpActivtity opened without a source (no PicActivity); photos then come from its add button. */
	@Test
	public void sendingChecksAPictureThenAPlaceThenADescription() {
		// Without a "type" extra no PicActivity opens; photos come only from the add button.
		SaveSpActivtity save = Robolectric.buildActivity(SaveSpActivtity.class).setup().get();
		save.findViewById(R.id.ok_tv).performClick();
		// The checks run in order: picture, then place, then description.
		assertEquals(save.getString(R.string.message_upload_pic), toast());

		GridView faces = (GridView) save.findViewById(R.id.gridView);
		// With no pictures, item 0 is the add button.
		faces.getAdapter().getView(0, null, faces).findViewById(R.id.item_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FbSpDialog);
		PhotoChain.run(save, false, picture(600, 600));
		assertEquals(2, faces.getCount());
		save.findViewById(R.id.ok_tv).performClick();
		assertEquals(save.getString(R.string.message_xqfxdd), toast());

		place(save, R.id.fxdd);
		save.findViewById(R.id.ok_tv).performClick();
		// Picture and place are present now, so only the description is refused, and the screen
		// stays open.
		assertEquals(save.getString(R.string.hint_xrqs_tzms), toast());
		assertFalse(save.isFinishing());
	}

	@Test
	public void pictureChecks() {
		// The camera cancelled: PicActivity closes.
		PhotoChain chain = new PhotoChain(camera(), true);
		IntentForResult shot = shadowOf(chain.pic).getNextStartedActivityForResult();
		// The camera's cancel is delivered by hand to PicActivity.
		shadowOf(chain.pic).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertTrue(chain.pic.isFinishing());

		// Nothing picked in the gallery: 检测 does nothing.
		chain = new PhotoChain(gallery(), false).take();
		chain.pic.findViewById(R.id.detecter_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PhotoRetrievalDialog);

		// A picture too small for the detector: "no face, upload again", which closes PicActivity.
		chain = new PhotoChain(gallery(), false).take(picture(50, 80)).detect();
		assertEquals(null, chain.face);
		assertEquals(View.GONE, chain.pic.findViewById(R.id.detecter_btn).getVisibility());
		chain.pic.findViewById(R.id.again_upload_btn).performClick();
		assertTrue(chain.pic.isFinishing());

		// A picture the backend already has (same MD5) is not uploaded again: the same PicID.
		Bitmap known = picture(400, 300);
		String first = found(new PhotoChain(gallery(), false).take(known).search()).getPicId();
		// The same bitmap twice gives the same MD5, and so the same PicID.
		assertEquals(first, found(new PhotoChain(gallery(), false).take(known).search()).getPicId());
	}

	@Test
	public void faceChecks() {
		PhotoChain chain = new PhotoChain(gallery(), false).take(picture(640, 480)).search();
		// The stand-in detector finds one face; a second one beside it, as a detector could find.
		PicObject found = found(chain);
		// A copy of the first face, moved to x = 0 with its own FaceID, so the picture holds two
		// faces.
		HashMap<String, String> second = new HashMap<>(found.getFaceList().get(0));
		second.put("x", "0");
		second.put("FaceID", found.getPicId() + "-2");
		found.addFaceList(second);
		chain.showFaces();
		assertEquals(chain.face.getString(R.string.show_jsjg, 2), text(chain.face, R.id.face_tv));

		chain.face.findViewById(R.id.ok_tv).performClick();
		// OK with no face chosen is refused.
		assertEquals("最少指定一张人脸", toast());
		// Picture 0, faces 0 and 1: two faces on one picture are refused.
		chain.tap(0, 0).tap(0, 1);
		chain.face.findViewById(R.id.ok_tv).performClick();
		assertEquals("每一张照片只能指认一个人脸", toast());
		assertFalse(chain.face.isFinishing());

		chain.face.findViewById(R.id.chooseagain_tv).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FbSpDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// Cancel: FaceActivtiy and PicActivity close, the caller gets nothing.
		chain.face.findViewById(R.id.cancel).performClick();
		// Robolectric delivers no result between separately built activities, so FaceActivtiy's
		// result code is handed to PicActivity here.
		shadowOf(chain.pic).receiveResult(chain.faceStarted.intent, shadowOf(chain.face).getResultCode(), null);
		assertTrue(chain.pic.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chain.pic).getResultCode());

		// 重新选择: the pictures chosen again go back through this FaceActivtiy in place of its own.
		chain = new PhotoChain(gallery(), false).take(picture(640, 480)).detect();
		chain.face.findViewById(R.id.chooseagain_tv).performClick();
		Intent again = PhotoChain.run(chain.face, false, picture(500, 400));
		assertTrue(chain.face.isFinishing());
		// The new pictures' result becomes FaceActivtiy's own result.
		assertEquals(again, shadowOf(chain.face).getResultIntent());
	}

	@Test
	public void uploadPageLoggedOutChoices() {
		Intent intent = new Intent().putExtra("SusLostID", "s0");
		SpUploadSucActivity done = Robolectric.buildActivity(SpUploadSucActivity.class, intent).setup().get();
		TextView button = (TextView) done.findViewById(R.id.ourvip_btn);
		type(done, R.id.ed_lxfs, "139");
		// Typing and then clearing brings the log-in label back: the label follows the current
		// text.
		type(done, R.id.ed_lxfs, "");
		assertEquals(done.getString(R.string.show_im_vip), button.getText());
		button.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		// A fresh page, since the first one has already started LoginActivity.
		done = Robolectric.buildActivity(SpUploadSucActivity.class, intent).setup().get();
		done.findViewById(R.id.skip_tv).performClick();
		Intent next = shadowOf(done).getNextStartedActivity();
		assertEquals(SpShareActivity.class.getName(), next.getComponent().getClassName());
		// Skipping passes the sighting id on unchanged.
		assertEquals("s0", next.getStringExtra("SusLostID"));
	}

	/** A SaveSpActivtity that opens PicActivity for the camera / the gallery. */
	static Activity camera() {
		return Robolectric.buildActivity(SaveSpActivtity.class, new Intent().putExtra("type", "pz")).setup().get();
	}

	static Activity gallery() {
		return Robolectric.buildActivity(SaveSpActivtity.class, new Intent().putExtra("type", "tp")).setup().get();
	}

	/** The (first) picture PicActivity hands to FaceActivtiy. */
	@SuppressWarnings("unchecked")
	static PicObject found(PhotoChain chain) {
		return ((List<PicObject>) chain.faceStarted.intent.getSerializableExtra("picList")).get(0);
	}
}
