/*
 * Drives the settings screens of a logged-in user with Robolectric against the test backend:
 * showing and saving the profile, picking an address, changing password and phone, logging out,
 * and leaving the app by pressing back twice. Most tests create a backend user with a profile and
 * store its phone and password with auto-login on through startedBy, so the main activity logs in
 * by itself. Screens are then opened with click, and results are read from the views and from
 * direct backend calls. Sub-screens hand their results back through answer, and exits traps app
 * exits so the JVM keeps running.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.call;
import static com.telvorio.rjxz.Backend.loginCode;
import static com.telvorio.rjxz.Backend.phone;
import static com.telvorio.rjxz.Backend.userWithProfile;
import static com.telvorio.rjxz.login.AccountTest.click;
import static com.telvorio.rjxz.login.AccountTest.code;
import static com.telvorio.rjxz.login.AccountTest.personalCentre;
import static com.telvorio.rjxz.login.AccountTest.refused;
import static com.telvorio.rjxz.login.AccountTest.says;
import static com.telvorio.rjxz.login.AccountTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.Constants;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.io.File;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
	/** The app started by a user who logged in before (so it logs in by itself), on the personal centre. */
	static ActivityController<MainActivity> startedBy(String phone, String pwd) {
		// Auto-login reads these three preference keys; commit writes them synchronously, so they
		// are in place before personalCentre builds the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER, 0).edit()
				.putString("phone", phone).putString("pwd", pwd).putBoolean("isautologin", true).commit();
		ActivityController<MainActivity> main = personalCentre();
		// Login runs in the background; waiting until mUser holds the phone makes later clicks see
		// a logged-in session.
		waitFor(() -> phone.equals(RjxzApplication.mUser.getPhoneNum()));
		return main;
	}

	/** Runs what should end the app (System.exit(0)), with the exit trapped. */
	static void exits(Runnable r) {
		// The current manager is kept so the finally block can restore it, and later tests are not
		// left with exit blocked.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission keeps the rest of the run working, including the call that
			// puts the old manager back.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops System.exit before the JVM ends; the status goes into the
				// message so the catch can check that it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			// fail throws an AssertionError, not a SecurityException, so a runnable that returns
			// normally fails the test instead of being caught below.
			fail("the app did not end");
		} catch (SecurityException e) {
			// Any other SecurityException, or an exit with a non-zero status, fails here.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void settingsShowAndSaveTheProfileWithAPickedAddress() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		SettingActivity settings = click(startedBy(phone, "secret1").get(), R.id.setting, SettingActivity.class);
		// A new user's shown name is 用户 plus the phone from index 7: for 13800001234 that is
		// 用户1234.
		assertEquals("用户" + phone.substring(7), text(settings, R.id.name));
		assertEquals(phone, text(settings, R.id.sjhm));
		assertEquals("北京市东城区", text(settings, R.id.xjzz));
		assertEquals(phone, text(settings, R.id.lxfs_more));
		assertEquals("01012345678", text(settings, R.id.lxfs_more1));
		// The profile fills only two contact numbers, so the third field is empty.
		assertEquals("", text(settings, R.id.lxfs_more2));

		XjzzActivity xjzz = click(settings, R.id.xjzz, XjzzActivity.class);
		Spinner province = xjzz.findViewById(R.id.sf), city = xjzz.findViewById(R.id.cs), area = xjzz.findViewById(R.id.qx);
		// The spinners fill asynchronously; each wait makes sure the next list is loaded before
		// selecting in it, or setSelection would pick from the old list.
		waitFor(() -> "东城区".equals(area.getItemAtPosition(0)));
		// Index 1 is picked in each list, and each pick reloads the list below it, which is what
		// the next wait checks.
		province.setSelection(1);
		waitFor(() -> "广州市".equals(city.getItemAtPosition(0)));
		city.setSelection(1);
		waitFor(() -> "福田区".equals(area.getItemAtPosition(0)));
		area.setSelection(1);
		waitFor(() -> "南山区".equals(xjzz.selectedArea));
		type(xjzz, R.id.xz, "科技园1号");
		xjzz.findViewById(R.id.save_tv).performClick();
		// Hands the address screen's result to the settings screen, whose field then shows
		// province, city, area and detail joined without separators.
		answer(settings, xjzz);
		assertEquals("广东省深圳市南山区科技园1号", text(settings, R.id.xjzz));

		type(settings, R.id.name, "小王");
		type(settings, R.id.lxfs_more2, "02087654321");
		settings.findViewById(R.id.save_tv).performClick();
		// Saving posts to the backend; the success toast shows it has answered before the login
		// call reads the profile back.
		waitFor(() -> string(R.string.show_setting_success).equals(toast()));
		JSONObject profile = call("POST", "login", new JSONObject().put("PhoneNum", phone).put("Pwd", "secret1"));
		assertEquals("小王", profile.getString("NickName"));
		assertEquals("广东省深圳市南山区科技园1号", profile.getString("IPAddress"));
		// TelNum is the three contact fields joined with commas, in the order lxfs_more,
		// lxfs_more1, lxfs_more2.
		assertEquals(phone + ",01012345678,02087654321", profile.getString("TelNum"));
	}

	@Test
	public void addressScreenOpensWhenItsDatabaseCannotBeWrittenAndCopiesItLater() {
		// Removing the database file, its directory and the app directory, in that order because
		// File.delete only removes empty directories, leaves nowhere to copy the address database.
		File app = new File("data/data/com.telvorio.rjxz"), dir = new File(app, "databases");
		new File(dir, "china_province_city_zone").delete();
		dir.delete();
		app.delete();
		try {
			// The screen must still open, with an empty province list, when the copy cannot be
			// written.
			XjzzActivity xjzz = Robolectric.buildActivity(XjzzActivity.class).setup().get();
			assertEquals(0, ((Spinner) xjzz.findViewById(R.id.sf)).getCount());
			xjzz.findViewById(R.id.layout_back).performClick();
			assertTrue(xjzz.isFinishing());
		} finally {
			// Recreating the directory in finally lets later screens copy the database even if an
			// assertion above fails.
			app.mkdirs();
		}
		// A fresh screen copies the database now that the directory exists, and fills the area
		// list.
		Spinner area = Robolectric.buildActivity(XjzzActivity.class).setup().get().findViewById(R.id.qx);
		waitFor(() -> "东城区".equals(area.getItemAtPosition(0)));
	}

	@Test
	public void settingsSaveNothingWithoutNameAddressOrFirstPhone() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		SettingActivity settings = click(startedBy(phone, "secret1").get(), R.id.login_tv, SettingActivity.class);
		// Each field is blanked on its own and restored afterwards, so every save attempt has
		// exactly one required field missing.
		for (int field : new int[] { R.id.name, R.id.xjzz, R.id.lxfs_more }) {
			String was = text(settings, field);
			type(settings, field, "");
			settings.findViewById(R.id.save_tv).performClick();
			type(settings, field, was);
		}
		// Lets pending work run before checking that no toast at all, success or error, was shown.
		waitFor(() -> true);
		assertNull(toast());
	}

	@Test
	public void changesPassword() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		SettingActivity settings = click(startedBy(phone, "secret1").get(), R.id.setting, SettingActivity.class);
		XgmmActivity xgmm = click(settings, R.id.xgmm, XgmmActivity.class);
		type(xgmm, R.id.xxmm, "secret1");
		type(xgmm, R.id.xmm, "new_pw-3");
		type(xgmm, R.id.zcqr, "new_pw-3");
		xgmm.findViewById(R.id.save_tv).performClick();
		// Delivers the password screen's result to the settings screen, which then shows the toast
		// and the new password.
		answer(settings, xgmm);
		assertEquals(string(R.string.show_finish), toast());
		assertEquals("new_pw-3", text(settings, R.id.xgmm));
		// The stored password is replaced, so the next auto-login uses the new one.
		assertEquals("new_pw-3", settings.getSharedPreferences(Constants.USER, 0).getString("pwd", null));
		// loginCode gives the backend's login code: 1 for the new password and 2 for the old one
		// shows the change reached the backend.
		assertEquals(1, loginCode(phone, "new_pw-3"));
		assertEquals(2, loginCode(phone, "secret1"));
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		String phone = phone();
		// Setting xzk directly gives the screen a session without going through the login screens.
		RjxzApplication.xzk = userWithProfile(phone, "secret1");
		XgmmActivity xgmm = Robolectric.buildActivity(XgmmActivity.class).setup().get();
		// Each says call taps save and reads the message; fields are filled one at a time so every
		// check shows in the order the screen applies them.
		assertEquals(string(R.string.hint_pwd_xxmm), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.xxmm, "abc12");
		assertEquals(string(R.string.minpassswordleghth), says(xgmm, R.id.save_tv));
		// A wrong old password of valid length passes the local checks; only the backend refuses
		// it, at the end.
		type(xgmm, R.id.xxmm, "wrong1");
		assertEquals(string(R.string.hint_set_pwd), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.xmm, "abc12");
		assertEquals(string(R.string.minpassswordleghth), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.xmm, "abc+123");
		// Long enough, but the + is outside the characters the content rule allows.
		assertEquals(string(R.string.passswordcontentlimit), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.xmm, "abc123");
		assertEquals(string(R.string.hint_pwd_zcqr), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.zcqr, "abc124");
		assertEquals(string(R.string.message_not_same), says(xgmm, R.id.save_tv));
		type(xgmm, R.id.zcqr, "abc123");
		// With every field valid, the backend refuses the old password with status 2 and the
		// screen stays open.
		assertEquals(status(2), refused(xgmm, R.id.save_tv));
		assertFalse(xgmm.isFinishing());
		// Nothing changed: the original password still logs in.
		assertEquals(1, loginCode(phone, "secret1"));
	}

	@Test
	public void changesPhone() throws Exception {
		String phone = phone(), newPhone = phone();
		userWithProfile(phone, "secret1");
		SettingActivity settings = click(startedBy(phone, "secret1").get(), R.id.login_tv, SettingActivity.class);
		XgsjhActivity xgsjh = click(settings, R.id.sjhm, XgsjhActivity.class);
		// The code helper supplies the verification code for newPhone, which is typed into the
		// message field.
		type(xgsjh, R.id.phonemessage, code(xgsjh, newPhone));
		xgsjh.findViewById(R.id.save_tv).performClick();
		answer(settings, xgsjh);
		assertEquals(newPhone, text(settings, R.id.sjhm));
		// The new phone must reach the shared user object, the settings view and the stored
		// preferences, so auto-login uses it.
		assertEquals(newPhone, RjxzApplication.mUser.getPhoneNum());
		assertEquals(newPhone, settings.getSharedPreferences(Constants.USER, 0).getString("phone", null));
		// The backend now logs in only with the new phone.
		assertEquals(1, loginCode(newPhone, "secret1"));
		assertEquals(2, loginCode(phone, "secret1"));
	}

	@Test
	public void changePhoneChecksPhoneAndCode() throws Exception {
		RjxzApplication.xzk = userWithProfile(phone(), "secret1");
		XgsjhActivity xgsjh = Robolectric.buildActivity(XgsjhActivity.class).setup().get();
		// Both the send-code link and save first ask for a phone number.
		assertEquals(string(R.string.hint_register_phonenumber), says(xgsjh, R.id.click_msg));
		assertEquals(string(R.string.hint_register_phonenumber), says(xgsjh, R.id.save_tv));
		String newPhone = phone();
		type(xgsjh, R.id.phonenumber, newPhone);
		assertEquals(string(R.string.hint_register_msg), says(xgsjh, R.id.save_tv));
		// A wrong code, prefixed with x, passes the local checks; the backend refuses it with
		// status 2 and the screen stays open.
		type(xgsjh, R.id.phonemessage, "x" + code(xgsjh, newPhone));
		assertEquals(status(2), refused(xgsjh, R.id.save_tv));
		assertFalse(xgsjh.isFinishing());
	}

	@Test
	public void logOutEndsTheAppAndItsAutoLogin() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		ActivityController<MainActivity> main = startedBy(phone, "secret1");
		SettingActivity settings = click(main.get(), R.id.setting, SettingActivity.class);
		settings.findViewById(R.id.exit).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Answering no only closes the dialog and keeps the session.
		ask.findViewById(R.id.no).performClick();
		assertFalse(ask.isShowing());
		assertFalse(RjxzApplication.xzk.isEmpty());

		settings.findViewById(R.id.exit).performClick();
		Dialog ok = ShadowDialog.getLatestDialog();
		// Confirming ends the app through System.exit(0), trapped by exits.
		exits(() -> ok.findViewById(R.id.ok).performClick());
		// After logging out the session key is empty and auto-login is off, so the next start does
		// not log in by itself.
		assertEquals("", RjxzApplication.xzk);
		assertFalse(settings.getSharedPreferences(Constants.USER, 0).getBoolean("isautologin", true));
		assertTrue(settings.isFinishing());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void backTwiceOnTheMainScreenEndsTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the hint toast.
		main.dispatchKeyEvent(back);
		assertEquals(string(R.string.againpress), toast());
		// Pressed again more than 2 s later: only the hint again.
		Thread.sleep(2100);
		// Clearing the toast makes the next assertion see a toast from the second press, not the
		// first.
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		assertEquals(string(R.string.againpress), toast());
		assertFalse(main.isFinishing());
		// A third press within 2 s of the second ends the app with exit 0.
		exits(() -> main.dispatchKeyEvent(back));
		assertTrue(main.isFinishing());
	}
}
