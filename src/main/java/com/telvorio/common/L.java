package com.telvorio.common;

import android.util.Log;

/**
 * 日志
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}

	public static void e(String tag, int n) {
		Log.e(tag, String.valueOf(n));
	}
}
