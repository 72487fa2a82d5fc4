// Stand-in for ShareSDK's entry point: hands out the platform stand-ins.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(Context ctx, String name) {
		return new Platform(ctx, name);
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
