// Stand-in for a ShareSDK platform: the client is another app, found and reached with ACTION_SEND.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {
	public static class ShareParams {
		public int shareType;
		public String title;
		public String text;
		public String imageUrl;
		public Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public Object getDevinfo(String key) {
		return null;
	}

	public boolean isClientValid() {
		String pkg = name.startsWith("Wechat") ? "com.tencent.mm"
				: name.equals("SinaWeibo") ? "com.sina.weibo" : "com.tencent.mobileqq";
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg);
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		String text = sp.imageUrl == null ? sp.text : sp.text + " " + sp.imageUrl;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, sp.title).putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, sp.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		if (listener != null)
			listener.onComplete(this, 0, new HashMap<String, Object>());
	}
}
