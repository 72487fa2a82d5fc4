/*
 * Drives the account screens (registration, log-in by password or SMS code, automatic log-in at
 * start and the forgotten-password pair) the way a user would, with Robolectric. Each test starts
 * screens from clicks, reads the result either from the error label right after a click, from the
 * label once the server answers, or from a toast. The shared app state in RjxzApplication.xzk and
 * mUser, and the Constants.USER preferences, are what tell whether a log-in happened. MainActivity
 * is paused and resumed after a log-in so its personal-centre label can be checked against the new
 * state.
 */
package com.telvorio.rjxz.login;

import static com.telvorio.rjxz.Backend.loginCode;
import static com.telvorio.rjxz.Backend.notice;
import static com.telvorio.rjxz.Backend.phone;
import static com.telvorio.rjxz.Backend.user;
import static com.telvorio.rjxz.Backend.userWithProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvorio.rjxz.AppTest;
import com.telvorio.rjxz.Constants;
import com.telvorio.rjxz.MainActivity;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import java.time.Duration;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	/** MainActivity as the user starts it, on its personal-centre tab. */
	static ActivityController<MainActivity> personalCentre() {
		// The controller is returned rather than the activity so tests can pause and resume
		// MainActivity after a log-in and check the refreshed label.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		tab(main.get(), R.id.layout_grzx);
		return main;
	}

	/**
	 * Clicks the view and hands back the activity of the given class that the click started, so
	 * screens can be chained one click at a time.
	 */
	static <T extends Activity> T click(Activity from, int id, Class<T> next) {
		from.findViewById(id).performClick();
		return started(from, next);
	}

	/** Clicks and returns the screen's error label (null while hidden). */
	static String says(Activity a, int id) {
		// The label is read straight after the click, so this only catches checks the screen makes
		// before any request; server answers need refused().
		a.findViewById(id).performClick();
		return label(a);
	}

	static String label(Activity a) {
		TextView m = a.findViewById(R.id.message);
		return m.getVisibility() == View.VISIBLE ? m.getText().toString() : null;
	}

	/** Clicks and waits for the server's refusal in the error label. */
	static String refused(Activity a, int id) {
		a.findViewById(id).performClick();
		// The refusal arrives after performClick returns, so the label stays hidden until the
		// reply is handled.
		waitFor(() -> label(a) != null);
		return label(a);
	}

	/** Asks for an SMS code on the screen and returns the code the backend "sent". */
	static String code(Activity a, String phone) {
		// Remembering the previous code makes the wait end only on a new one; otherwise a phone
		// that already asked for a code would return the old one at once. Objects.equals also
		// covers a null old value when no code was ever sent.
		String old = server.lastCode(phone);
		type(a, R.id.phonenumber, phone);
		a.findViewById(R.id.click_msg).performClick();
		waitFor(() -> !Objects.equals(old, server.lastCode(phone)));
		return server.lastCode(phone);
	}

	static String status(int code) {
		// Tests compare refusals with status(2), the third entry of the status array.
		return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.status)[code];
	}

	@Test
	public void registersWithPhoneAndCode() {
		ActivityController<MainActivity> main = personalCentre();
		RegisterActivity register = click(main.get(), R.id.register_tv, RegisterActivity.class);
		String phone = phone();
		type(register, R.id.phonemessage, code(register, phone));
		TextView getCode = register.findViewById(R.id.click_msg);
		// After a code request the button stays disabled for a 60-second countdown; idling the
		// main looper for 60 seconds runs it out and restores the button's enabled state and text.
		assertFalse(getCode.isEnabled());
		assertEquals("60秒后重新获取", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());

		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		RegisterSuccActivity succ = started(register, RegisterSuccActivity.class);
		// A successful registration also logs in: the key is set and the phone is both the account
		// phone and the first contact number.
		assertFalse(RjxzApplication.xzk.isEmpty());
		assertEquals(phone, RjxzApplication.mUser.getPhoneNum());
		assertEquals(phone, RjxzApplication.mUser.getTelNum().get(0));
		succ.findViewById(R.id.add_babyinfo_btn).performClick();
		assertEquals(AddBabyActivity.class.getName(), shadowOf(succ).getNextStartedActivity().getComponent().getClassName());
		assertTrue(succ.isFinishing());
		// A fresh screen is built because the first one finished when the add-baby button was
		// clicked.
		succ = Robolectric.buildActivity(RegisterSuccActivity.class).setup().get();
		succ.findViewById(R.id.back_main_btn).performClick();
		assertTrue(succ.isFinishing());
		// After a plain registration the label reads "我"; log-ins through userWithProfile below
		// show "用户" and the part of the phone from index 7, the last four digits of an 11-digit
		// number.
		main.pause().resume();
		assertEquals("我", text(main.get(), R.id.login_tv));
	}

	@Test
	public void registerChecksPhoneAndCodeAndRefusesAKnownPhone() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The checks come in order: empty phone, then a 10-digit phone, then an 11-digit phone
		// with no code, each caught before any request.
		assertEquals(string(R.string.hint_register_phonenumber), says(register, R.id.click_msg));
		assertEquals(string(R.string.hint_register_phonenumber), says(register, R.id.register_btn));
		type(register, R.id.phonenumber, "1380000000");
		assertEquals(string(R.string.hint_right_phonenumber), says(register, R.id.click_msg));
		assertEquals(string(R.string.hint_right_phonenumber), says(register, R.id.register_btn));
		type(register, R.id.phonenumber, "13800000000");
		assertEquals(string(R.string.hint_register_msg), says(register, R.id.register_btn));

		String phone = phone();
		// The phone already has an account, so registration with a valid code is refused by a
		// status(2) toast and nothing is logged in.
		userWithProfile(phone, "secret1");
		type(register, R.id.phonemessage, code(register, phone));
		register.findViewById(R.id.register_btn).performClick();
		waitFor(() -> status(2).equals(toast()));
		assertFalse(register.isFinishing());
		assertEquals("", RjxzApplication.xzk);
	}

	@Test
	public void logsInWithPasswordAndNextStartLogsInByItself() throws Exception {
		String phone = phone();
		String xzk = userWithProfile(phone, "secret1");
		ActivityController<MainActivity> main = personalCentre();
		LoginActivity login = click(main.get(), R.id.login_tv, LoginActivity.class);
		// Switching to the account tab shows the username field and hides the phone field.
		login.findViewById(R.id.ptzhdl).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.username).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.phonenumber).getVisibility());
		type(login, R.id.username, phone);
		type(login, R.id.passwd, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(xzk, RjxzApplication.xzk);
		main.pause().resume();
		assertEquals("用户" + phone.substring(7), text(main.get(), R.id.login_tv));
		// The log-in stores phone, password and the auto-login flag, which the restart below
		// depends on.
		SharedPreferences saved = login.getSharedPreferences(Constants.USER, 0);
		assertEquals(phone, saved.getString("phone", null));
		assertEquals("secret1", saved.getString("pwd", null));
		assertTrue(saved.getBoolean("isautologin", false));

		// Someone else reports a lost child: the user now has an unread message.
		notice(user(phone(), "secret2"), "小宝");

		// The next start: the process is new, the saved log-in is used.
		loggedOut();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The unread-message badge only appears once that automatic log-in has fetched the notice
		// posted above.
		waitFor(() -> next.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals(xzk, RjxzApplication.xzk);
		assertEquals(phone, RjxzApplication.mUser.getPhoneNum());
	}

	@Test
	public void loginChecksFieldsAndRefusesWrongPasswordOrCode() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Phone tab (shown first)
		assertEquals(string(R.string.hint_register_phonenumber), says(login, R.id.click_msg));
		assertEquals(string(R.string.hint_register_phonenumber), says(login, R.id.login_btn));
		type(login, R.id.phonenumber, phone);
		assertEquals(string(R.string.hint_register_msg), says(login, R.id.login_btn));
		// The leading "x" makes the code wrong but non-empty, so the field check passes and only
		// the server can refuse it.
		type(login, R.id.phonemessage, "x" + code(login, phone));
		assertEquals(status(2), refused(login, R.id.login_btn));
		// Account tab
		login.findViewById(R.id.ptzhdl).performClick();
		assertEquals(string(R.string.hint_login_phonenumber), says(login, R.id.login_btn));
		type(login, R.id.username, phone);
		assertEquals(string(R.string.hint_login_passwd), says(login, R.id.login_btn));
		type(login, R.id.passwd, "secret2");
		// Clearing earlier toasts keeps the wait below from matching a toast shown before this
		// click.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> status(2).equals(toast()));
		// and back to the phone tab
		login.findViewById(R.id.sjksdl).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.phonenumber).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.passwd).getVisibility());
		assertFalse(login.isFinishing());
		// Neither refused attempt logged in, so the key is still the empty string.
		assertEquals("", RjxzApplication.xzk);
	}

	@Test
	public void logsInQuicklyWithSmsCode() throws Exception {
		String phone = phone();
		String xzk = userWithProfile(phone, "secret1");
		ActivityController<MainActivity> main = personalCentre();
		LoginActivity login = click(main.get(), R.id.login_tv, LoginActivity.class);
		type(login, R.id.phonemessage, code(login, phone));
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(xzk, RjxzApplication.xzk);
		// The profile's address comes back with an SMS-code log-in as well.
		assertEquals("北京市东城区", RjxzApplication.mUser.getAddress());
		main.pause().resume();
		assertEquals("用户" + phone.substring(7), text(main.get(), R.id.login_tv));
	}

	@Test
	public void forgottenPasswordIsSetAnew() throws Exception {
		String phone = phone();
		userWithProfile(phone, "secret1");
		// saved by an earlier log-in with the password now forgotten
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.USER, 0);
		// Seeding the old password lets the end of the test check that setting a new one
		// overwrites the saved pwd.
		saved.edit().putString("phone", phone).putString("pwd", "secret1").commit();
		ActivityController<MainActivity> main = personalCentre();
		LoginActivity login = click(main.get(), R.id.login_tv, LoginActivity.class);
		ForegetPasswdActivity forget = click(login, R.id.foreget_passwd, ForegetPasswdActivity.class);
		// Opening the forgotten-password screen finishes LoginActivity.
		assertTrue(login.isFinishing());
		type(forget, R.id.phonemessage, code(forget, phone));
		forget.findViewById(R.id.next_tv).performClick();
		waitFor(forget::isFinishing);
		FindPasswdActivity find = started(forget, FindPasswdActivity.class);
		type(find, R.id.pwd_xmm, "new_pw-2");
		type(find, R.id.pwd_zcqr, "new_pw-2");
		find.findViewById(R.id.save_tv).performClick();
		waitFor(find::isFinishing);
		FindPasswdSuccActivity succ = started(find, FindPasswdSuccActivity.class);
		assertEquals("5秒后返回", text(succ, R.id.back_main));
		// The success screen counts down from 5 seconds and closes itself when the count ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(succ.isFinishing());

		// The backend gives 1 for the new password and 2, the refusal status, for the old one.
		assertEquals(1, loginCode(phone, "new_pw-2"));
		assertEquals(2, loginCode(phone, "secret1"));
		assertEquals("new_pw-2", saved.getString("pwd", null));
	}

	@Test
	public void forgottenPasswordScreensCheckTheirFields() throws Exception {
		ForegetPasswdActivity forget = Robolectric.buildActivity(ForegetPasswdActivity.class).setup().get();
		assertEquals(string(R.string.hint_register_phonenumber), says(forget, R.id.click_msg));
		assertEquals(string(R.string.hint_register_phonenumber), says(forget, R.id.next_tv));
		String phone = phone();
		userWithProfile(phone, "secret1");
		type(forget, R.id.phonenumber, phone);
		assertEquals(string(R.string.hint_register_msg), says(forget, R.id.next_tv));
		type(forget, R.id.phonemessage, "x" + code(forget, phone));
		assertEquals(status(2), refused(forget, R.id.next_tv));
		assertFalse(forget.isFinishing());

		FindPasswdActivity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
		// FindPasswdActivity checks in order: empty password, fewer than six characters, a space,
		// empty confirmation, then a confirmation that differs; none of these starts another
		// screen.
		assertEquals(string(R.string.hint_set_pwd), says(find, R.id.save_tv));
		type(find, R.id.pwd_xmm, "abc12");
		assertEquals(string(R.string.minpassswordleghth), says(find, R.id.save_tv));
		type(find, R.id.pwd_xmm, "abc 123");
		assertEquals(string(R.string.passswordcontentlimit), says(find, R.id.save_tv));
		type(find, R.id.pwd_xmm, "abc123");
		assertEquals(string(R.string.hint_pwd_zcqr), says(find, R.id.save_tv));
		type(find, R.id.pwd_zcqr, "abc124");
		assertEquals(string(R.string.message_not_same), says(find, R.id.save_tv));
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
