package com.telvorio.rjxz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Server;

import com.telvorio.rjxz.login.User;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: one backend replacement per test JVM, the app pointed at it. */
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
}
