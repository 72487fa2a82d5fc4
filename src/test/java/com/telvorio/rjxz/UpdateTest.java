/*
 * Drives the update check MainActivity makes at start, both ways: with a newer version, confirming
 * the dialog starts UpdateService, which is then run by hand and must save the same bytes as its
 * download URL serves; without one, no update dialog appears.
 */
package com.telvorio.rjxz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The update check MainActivity makes at start. */
public class UpdateTest extends AppTest {
	/** The update dialog among the dialogs shown so far, or null. */
	static Dialog updateDialog(Activity main) {
		// All dialogs shown so far are scanned, because another dialog shown later would hide the
		// update dialog from getLatestDialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView confirm = (TextView) d.findViewById(R.id.confirm);
			if (confirm != null && confirm.getText().toString().equals(main.getString(R.string.update_message)))
				return d;
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		Activity main;
		// The property is set only while MainActivity starts and its dialog appears, and is
		// cleared in finally, so no other test sees a newer version.
		System.setProperty("backend.version", "2");
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> updateDialog(main) != null);
		} finally {
			System.clearProperty("backend.version");
		}
		updateDialog(main).findViewById(R.id.ok).performClick();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());

		File apk = new File(Constants.ALBUM_PATH, main.getString(R.string.app_name) + ".apk");
		// A file left from an earlier run could satisfy the length wait at once, before the
		// service has written anything.
		apk.delete();
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		byte[] expected = new URL(started.getStringExtra("Key_Down_Url")).openStream().readAllBytes();
		waitFor(() -> apk.length() == expected.length);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void noDialogWithoutANewerVersion() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(updateDialog(main));
	}
}
