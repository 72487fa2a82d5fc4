package com.telvorio.rjxz.fb;

import static com.telvorio.rjxz.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.telvorio.common.imagepicker.ImagePickerActivity;
import com.telvorio.rjxz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for every screen that asks for photos (request codes 10 sighting, 30 FbXrVipAbb,
 * 40 AddBaby, 50 EditBaby): plays the camera or the gallery for PicActivity, runs PicActivity and
 * FaceActivtiy, and hands their result back to the caller. Short form: {@link #run}; the steps
 * one by one for tests that stop on the way.
 */
public class PhotoChain {
	/**
	 * One generator for all pictures, so every call gets new colours.
	 */
	private static final Random random = new Random();

	public final Activity caller;
	/** PicActivity as the caller started it, and the started screen. */
	public final IntentForResult started;
	public final PicActivity pic;
	/** FaceActivtiy as PicActivity started it (after search), and the built screen (after showFaces). */
	public IntentForResult faceStarted;
	public FaceActivtiy face;

	/**
	 * Clicks camera or gallery in the FbSpDialog the caller shows (if one shows; else the caller
	 * already chose, as SaveSpActivtity does with its "type"), then builds the PicActivity the
	 * caller started: it must be the last screen started (Robolectric keeps them as a stack).
	 */
	public PhotoChain(Activity caller, boolean camera) {
		this.caller = caller;
		// Registered under the "media" authority before the camera path asks for its scan.
		Robolectric.setupContentProvider(MediaStoreScan.class, "media");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checked for isShowing, since the latest dialog may be an earlier one already closed.
		if (dialog instanceof FbSpDialog && dialog.isShowing())
			dialog.findViewById(camera ? R.id.layout_menu_pz : R.id.layout_menu_tp).performClick();
		// Takes the request off the stack, so the next started screen is the one PicActivity
		// starts.
		started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(PicActivity.class.getName(), started.intent.getComponent().getClassName());
		pic = Robolectric.buildActivity(PicActivity.class, started.intent).setup().get();
	}

	/**
	 * The device's media store, as far as the camera path uses it: the app targets SDK 22, so the
	 * platform scans the file: URI PicActivity hands the camera; the scan answers with the file's URI.
	 */
	static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The whole chain: the pictures taken/picked, one face chosen in each; returns what the caller got. */
	public static Intent run(Activity caller, boolean camera, Bitmap... pictures) {
		return new PhotoChain(caller, camera).take(pictures).detect().choose().finish();
	}

	/** A w x h picture of its own (a new MD5 for the backend): a coloured ground with a round "face". */
	public static Bitmap picture(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// OR-ing in 0xFF000000 makes the colour opaque: nextInt 0x12345678 gives 0xFF345678.
		b.eraseColor(0xFF000000 | random.nextInt());
		Paint paint = new Paint();
		paint.setColor(0xFF000000 | random.nextInt());
		// Centred, with a quarter of the shorter side as radius. For 200 x 160 that is centre
		// (100, 80), radius 40.
		new Canvas(b).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, paint);
		return b;
	}

	public static File write(Bitmap picture, File file) {
		// The result is ignored because the folder may already exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Made unchecked so the chained helpers need not declare IOException.
			throw new IllegalStateException(e);
		}
		return file;
	}

	/**
	 * Camera: writes the (one) picture where PicActivity asked and answers RESULT_OK. Gallery:
	 * writes the pictures into DCIM/Camera and Pictures, taps each in ImagePickerActivity, then 完成.
	 */
	public PhotoChain take(Bitmap... pictures) {
		IntentForResult request = shadowOf(pic).getNextStartedActivityForResult();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Only the first picture is used on the camera path.
			write(pictures[0], new File(out.getPath()));
			shadowOf(pic).receiveResult(request.intent, Activity.RESULT_OK, null);
			return this;
		}
		assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
		String[] names = new String[pictures.length];
		// The parent of DCIM, i.e. the shared storage root both folders sit in.
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
		for (int i = 0; i < pictures.length; i++) {
			// Even pictures go to DCIM/Camera and odd ones to Pictures, so the picker sees both
			// folders. nanoTime keeps the names apart.
			String name = (i % 2 == 0 ? "DCIM/Camera/p" : "Pictures/p") + System.nanoTime() + ".jpg";
			names[i] = name;
			write(pictures[i], new File(root, name));
		}
		Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		// A fresh item view is made for each match, so pictures scrolled out of sight can be
		// tapped too. Taps follow the order of the names.
		for (String name : names)
			for (int i = 0; i < grid.getCount(); i++)
				if (name.equals(grid.getItemAtPosition(i)))
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
		picker.findViewById(R.id.finish_tv).performClick();
		// The picker's result is handed to PicActivity by hand, as the platform would do on a
		// device.
		shadowOf(pic).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return this;
	}

	/**
	 * Clicks 检测 and waits for the backend: either FaceActivtiy starts (built here, its faces
	 * drawn) or PicActivity shows its no-face view (face stays null).
	 */
	public PhotoChain detect() {
		return search().showFaces();
	}

	/** Clicks 检测 and waits until PicActivity starts FaceActivtiy (faceStarted) or shows its no-face view. */
	public PhotoChain search() {
		pic.findViewById(R.id.detecter_btn).performClick();
		// Either outcome ends the wait; a detection without faces must not hang the test.
		waitFor(() -> started(FaceActivtiy.class) || pic.findViewById(R.id.layout_no_face).getVisibility() == View.VISIBLE);
		if (started(FaceActivtiy.class))
			faceStarted = shadowOf(pic).getNextStartedActivityForResult();
		return this;
	}

	/** Builds the FaceActivtiy PicActivity started (if it did) and waits until its faces are drawn. */
	public PhotoChain showFaces() {
		if (faceStarted != null) {
			face = Robolectric.buildActivity(FaceActivtiy.class, faceStarted.intent).setup().get();
			TextView count = (TextView) face.findViewById(R.id.face_tv);
			// Every 0 in the formatted text becomes \d+, so the text matches once any count is
			// shown.
			String done = face.getString(R.string.show_jsjg, 0).replace("0", "\\d+");
			waitFor(() -> count.getText().toString().matches(done));
		}
		return this;
	}

	/** Whether the last screen started (the started screens are a stack) is this one. */
	boolean started(Class<?> screen) {
		// Peek, not take: search still needs to take the request off the stack.
		IntentForResult last = shadowOf(pic).peekNextStartedActivityForResult();
		return last != null && screen.getName().equals(last.intent.getComponent().getClassName());
	}

	/** The face row FaceActivtiy drew for picture `picture` (from 0), or null past the last. */
	public ViewGroup faceRow(int picture) {
		ViewGroup list = (ViewGroup) face.findViewById(R.id.layout_facelist);
		int n = 0;
		// Only the scroll views count as picture rows, and n++ compares before counting. Other
		// children of the list are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof HorizontalScrollView && n++ == picture)
				return (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
		return null;
	}

	/** Taps face `index` of picture `picture` (its frame: the face image, then the check mark). */
	public PhotoChain tap(int picture, int index) {
		((ViewGroup) faceRow(picture).getChildAt(index)).getChildAt(0).performClick();
		return this;
	}

	/** Taps the first face of every picture. */
	public PhotoChain choose() {
		// Stops at the first picture without a row.
		for (int p = 0; faceRow(p) != null; p++)
			tap(p, 0);
		return this;
	}

	/**
	 * Clicks 确定 in FaceActivtiy, waits for the backend, and hands the results back: FaceActivtiy
	 * to PicActivity, PicActivity to the caller. Returns the data the caller got.
	 */
	public Intent finish() {
		// Needs a FaceActivtiy. After the no-face view, face and faceStarted are null and this
		// throws.
		face.findViewById(R.id.ok_tv).performClick();
		waitFor(face::isFinishing);
		// The result is handed on by hand, as in take; PicActivity must finish on it.
		shadowOf(pic).receiveResult(faceStarted.intent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
		assertEquals(true, pic.isFinishing());
		Intent data = shadowOf(pic).getResultIntent();
		shadowOf(caller).receiveResult(started.intent, shadowOf(pic).getResultCode(), data);
		return data;
	}
}
