package com.telvorio.rjxz.fb;

import static com.telvorio.rjxz.fb.PhotoChain.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import com.telvorio.net.NetWork;
import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.BaseMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing a sighting: photos, faces, place, description, the upload page and the share page. */
public class SightingTest extends AppTest {
	static JSONObject call(String path, String method, JSONObject body) throws JSONException {
		return new JSONObject(NetWork.OnThreadConn(body, server.url + path, method));
	}

	/** A new user signed in by SMS code on the backend; returns its XZK. */
	static String signUp() throws JSONException {
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		call("Member", "POST", new JSONObject().put("Value", phone));
		return call("User", "PUT", new JSONObject().put("PhoneNum", phone).put("IdentifyingCode", server.lastCode(phone)))
				.getString("XZK");
	}

	static <T extends Activity> T build(Class<T> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Taps the map in BaseMap (opened by the place field), waits for the address, OK; returns it. */
	static String place(SaveSpActivtity save) {
		save.findViewById(R.id.fxdd).performClick();
		IntentForResult started = shadowOf(save).getNextStartedActivityForResult();
		BaseMap map = build(BaseMap.class, started.intent);
		TextView address = (TextView) map.findViewById(R.id.xzdz);
		map.findViewById(R.id.ok_tv).performClick();
		assertTrue(!map.isFinishing()); // no place tapped yet
		View mapView = map.findViewById(R.id.bmapView);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 20, 0));
		waitFor(() -> address.getText().length() > 0);
		map.findViewById(R.id.ok_tv).performClick();
		shadowOf(save).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		return address.getText().toString();
	}

	/** Fills the description, sends, and builds the upload page it opens. */
	static SpUploadSucActivity send(SaveSpActivtity save, String description) {
		((TextView) save.findViewById(R.id.tzms)).setText(description);
		save.findViewById(R.id.ok_tv).performClick();
		waitFor(save::isFinishing);
		return build(SpUploadSucActivity.class, shadowOf(save).getNextStartedActivity());
	}

	static SpShareActivity sharePage(Activity from) {
		waitFor(from::isFinishing);
		SpShareActivity share = build(SpShareActivity.class, shadowOf(from).getNextStartedActivity());
		waitFor(() -> ((TextView) share.findViewById(R.id.tzms)).getText().length() > 0);
		return share;
	}

	/** Clicks a share button; returns the text handed to the system chooser (null when none). */
	static String shareBy(SpShareActivity share, int button) {
		share.findViewById(button).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog while the share image comes
		Intent chooser = shadowOf(share).peekNextStartedActivity();
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction()))
			return null;
		shadowOf(share).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void publishFromThePublishTabToTheSharePage() throws JSONException {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_fb).performClick();
		waitFor(() -> true);
		main.findViewById(R.id.menu_suipai).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_menu_tp).performClick();
		SaveSpActivtity save = build(SaveSpActivtity.class, shadowOf(main).getNextStartedActivity());

		// The gallery lists the device's pictures; two picked, one face chosen in each.
		new PhotoChain(save, false).take(picture(800, 600), picture(300, 400)).detect().choose().finish();
		GridView faces = (GridView) save.findViewById(R.id.gridView);
		assertEquals(3, faces.getCount()); // two faces and the add button
		ImageView first = (ImageView) faces.getAdapter().getView(0, null, faces).findViewById(R.id.item_image);
		assertEquals(225, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth()); // 800x600 seen at 600x450

		String address = place(save);
		SpUploadSucActivity done = send(save, "红衣服，约五岁");
		String id = done.getIntent().getStringExtra("SusLostID");

		// Logged out: leave a number and save.
		((TextView) done.findViewById(R.id.ed_lxfs)).setText("13900001111");
		assertEquals(done.getString(R.string.save), ((TextView) done.findViewById(R.id.ourvip_btn)).getText());
		done.findViewById(R.id.ourvip_btn).performClick();
		SpShareActivity share = sharePage(done);

		assertEquals("红衣服，约五岁", ((TextView) share.findViewById(R.id.tzms)).getText().toString());
		assertEquals(share.getString(R.string.show_zsdd, address), ((TextView) share.findViewById(R.id.fxdd)).getText());
		assertEquals(2, ((GridView) share.findViewById(R.id.gridView)).getCount());
		assertEquals(2, ((ViewPager) share.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) share.findViewById(R.id.layout_dots)).getChildCount());
		View map = share.findViewById(R.id.ysbmapView);
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		assertEquals(Color.RED, drawn.getPixel(map.getWidth() / 2, map.getHeight() / 2)); // the marker, centred on the place

		// No WeChat app: the hint; QZone, Weibo and QQ go to the system's chooser with the share image.
		assertEquals(null, shareBy(share, R.id.share_weixin));
		assertEquals(share.getString(R.string.wechat_share_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shareBy(share, R.id.share_friend));
		String text = shareBy(share, R.id.share_qzone);
		assertTrue(text, text.startsWith(share.getString(R.string.sp_message)) && text.endsWith(id + "-share.png"));
		assertEquals(text, shareBy(share, R.id.share_sina));
		assertEquals(text, shareBy(share, R.id.share_qq));

		assertEquals("13900001111", call("SusLostDetail", "POST", new JSONObject().put("Value", id)).getString("TelNum"));
		assertEquals(id, call("SusLostList/" + signUp(), "POST", new JSONObject().put("PageIndex", 1))
				.getJSONArray("SusLostList").getJSONObject(0).getString("SusLostID"));
	}
}
