// Stand-in for ShareSDK's one-key share screen: hands its text/title/url to the system chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams sp = new Platform.ShareParams();
	private String platform;

	public void setTitle(String title) {
		sp.title = title;
	}

	public void setText(String text) {
		sp.text = text;
	}

	public void setImageUrl(String url) {
		sp.imageUrl = url;
	}

	public void setTitleUrl(String url) {
		sp.imageUrl = url;
	}

	public void setSiteUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
		ShareSDK.getPlatform(context, platform).share(sp);
	}
}
