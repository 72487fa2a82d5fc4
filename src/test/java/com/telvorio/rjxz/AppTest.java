package com.telvorio.rjxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Server;

import com.telvorio.rjxz.login.User;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: one backend replacement per test JVM, the app pointed at it; the small screen helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Server server;

	static {
		try {
			server = Server.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("rjxz.url", server.url);
		System.setProperty("qiniu.up.url", server.uploadUrl());
		// The app's data folder as a device has it (XjzzActivity copies its database under it, relative to the working directory).
		new java.io.File("data/data/com.telvorio.rjxz").mkdirs();
	}

	@Before
	public void loggedOut() {
		RjxzApplication.xzk = "";
		RjxzApplication.mUser = new User();
	}

	/** Runs the main looper until the condition holds (the server answers from another thread). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the screens' delayed work run (their lists wait 500 ms before asking the backend). */
	public static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until the waiting dialog now showing closes: the backend has answered. */
	public static void answered() {
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitFor(() -> !waiting.isShowing());
	}

	/** The text a TextView (or field) of the screen, or of a view such as a list row, shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the text into a field of the screen. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The screen `from` started (once it has), checked to be `screen`, built as the system would start it. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands `from` the result of the screen `to` it started for a result, once `to` has finished. */
	public static void answer(Activity from, Activity to) {
		waitFor(to::isFinishing);
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** The fragment view the main screen shows. */
	public static View shown(Activity main) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.frame_content);
		View shown = null;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
				shown = frame.getChildAt(i);
		return shown;
	}

	/** Clicks a tab of the main screen and gives the view of the fragment it then shows. */
	public static View tab(Activity main, int tab) {
		main.findViewById(tab).performClick();
		waitFor(() -> main.findViewById(tab).isSelected() && shown(main) != null);
		return shown(main);
	}

	/** The rows of a list (an XListView: without its pull header and load-more footer). */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i (from 0) of a list, as its adapter makes it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Taps the XListView's load-more footer and lets its delayed load start. */
	public static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		later();
	}

	/** Pulls the XListView down past its header (pull to refresh) and lets its delayed refresh start. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		later();
	}
}
