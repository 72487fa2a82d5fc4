/*
 * Sends the app's name with a message and a link or image URL to WeChat, WeChat Moments, Sina
 * Weibo, QZone or QQ through ShareSDK, and does nothing when the network is unavailable. Most
 * methods initialize the SDK, fill platform-specific share params and share directly when the
 * platform's client is valid. Otherwise they show a hint or open the OnekeyShare screen.
 * PaListener reports cancel, success or failure on the UI thread and consults isUseClientToShare
 * before showing success.
 */
package cn.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.telvorio.common.Util;
import com.telvorio.rjxz.R;

import java.util.HashMap;

public class ShareSDKManager {
	
	public static void shareToWechatMoment(final Activity activity,String url,String message){
		
		// When offline this returns silently, with no message to the user.
		if(Util.isNetworkAvailable(activity)){
			// The SDK is initialized before getPlatform so the platform lookup can succeed.
			ShareSDK.initSDK(activity);
	    	WechatMoments.ShareParams weChatMoments = new WechatMoments.ShareParams();
	    	weChatMoments.shareType = 4;
	    	weChatMoments.title = activity.getResources().getString(R.string.app_name);
	    	weChatMoments.imageData = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo);
    		weChatMoments.text = message + url;
    		
	    	Platform weChatMomentsPlatform = ShareSDK.getPlatform(activity, WechatMoments.NAME);
	    	// Shares only when the WeChat client is usable; otherwise only a hint is shown and
	    	// nothing is shared.
	    	if(weChatMomentsPlatform.isClientValid()){
	    		weChatMomentsPlatform.setPlatformActionListener(new PaListener(activity));
	    		weChatMomentsPlatform.share(weChatMoments);
	    	}else{
	    		Util.showMessage(activity, activity.getResources().getString(R.string.wechat_share_hint));
	    	}
		}
		
	}
	
	public static void shareToWechat(Activity activity,String url,String message){
		if(Util.isNetworkAvailable(activity)){
			
			ShareSDK.initSDK(activity);
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.shareType = 1;
			sp.text = message;
			// Unlike the Moments path, the URL is appended to the title here, not to the text.
			sp.title = activity.getResources().getString(R.string.app_name) + url;
			
			Platform wechatSession = ShareSDK.getPlatform(activity,Wechat.NAME);
			if(wechatSession.isClientValid()){
				wechatSession.setPlatformActionListener(new PaListener(activity));
				wechatSession.share(sp);
			}else{
				Util.showMessage(activity, activity.getResources().getString(R.string.wechat_share_hint));
			}
			
		}
	}
	
	public static void shareToSinaWeibo(Activity activity,String url,String message){
		if(Util.isNetworkAvailable(activity)){
			
			ShareSDK.initSDK(activity);
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = message;
			// The url argument is used as the image URL for Weibo.
			sp.imageUrl = url;
			sp.setTitle(activity.getResources().getString(R.string.app_name));
			
			Platform pl = ShareSDK.getPlatform(activity,SinaWeibo.NAME);
			if(pl.isClientValid()){
				pl.setPlatformActionListener(new PaListener(activity));
				pl.share(sp);
			}else{
				// Without a valid Weibo client, this opens the OnekeyShare screen fixed to
				// SinaWeibo, with single sign-on disabled for authorization.
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(activity.getResources().getString(R.string.app_name));
				oks.setSiteUrl("www.appsite.example");
				oks.setText(message);
				oks.setImageUrl(url);
				oks.setSilent(false);
				oks.setPlatform(SinaWeibo.NAME);
				oks.disableSSOWhenAuthorize(); 

				// 启动分享GUI
				oks.show(activity);
			}
			
		}
	}
	
	public static void shareToQQZone(Activity activity,String url,String message){
		if(Util.isNetworkAvailable(activity)){
			
			// QZone always goes through the OnekeyShare screen, with no client check and no
			// PaListener; url serves as both image URL and title link.
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(activity.getResources().getString(R.string.app_name));
			oks.setSiteUrl("www.appsite.example");
			oks.setSite(activity.getResources().getString(R.string.app_name));
			oks.setImageUrl(url);
			oks.setTitleUrl(url);
			oks.setText(message);
			oks.setSilent(false);
			oks.setPlatform(QZone.NAME);
			oks.disableSSOWhenAuthorize(); 

			// 启动分享GUI
			oks.show(activity);
			
		}
	}
	
	public static void shareToQQ(Activity activity,String url,String message){
		
		if(Util.isNetworkAvailable(activity)){
			
			ShareSDK.initSDK(activity);
			QQ.ShareParams qq = new QQ.ShareParams();
			qq.text = message;
			qq.title = activity.getResources().getString(R.string.app_name);
			qq.imageUrl = url;
			Platform pf = ShareSDK.getPlatform(activity,QQ.NAME);
			// No listener is set and no client check is made, so PaListener shows no cancel,
			// success or failure message for QQ.
			pf.share(qq);
			
		}
		
	}
	
	/**
	 * Holds the calling activity for resources and messages; each callback posts its work through
	 * runOnUiThread before touching the UI.
	 */
	static class PaListener implements PlatformActionListener{
		Activity activity;
		public PaListener(Activity activity){
			this.activity = activity;
		}
		
		@Override
		public void onCancel(Platform plantform, int arg1) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showMessage(activity, activity.getResources().getString(R.string.share_cancel));
				}
			});
		}

		@Override
		public void onComplete(final Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// No success message for WechatMoments. For other platforms it appears only
					// when isUseClientToShare("SinaWeibo") is false, whichever platform finished.
					if(!platform.getName().equals(WechatMoments.NAME)){

						if(!isUseClientToShare(SinaWeibo.NAME)){
							Util.showMessage(activity, activity.getResources().getString(R.string.share_sucess));
						}
					}
				}
			});
		}

		@Override
		public void onError(Platform plantform, int arg1, Throwable arg2) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showMessage(activity, activity.getResources().getString(R.string.share_fail));
				}
			});
		}
		
	}
	
	/**
	 * Decides whether a platform shares through its own installed app. Listed names return true,
	 * Evernote and SinaWeibo read the "ShareByAppClient" developer setting, and any other name,
	 * including null, returns false.
	 */
	public static boolean isUseClientToShare(String name) {
		boolean use = false;
		if ("Wechat".equals(name) || "WechatMoments".equals(name)
				|| "WechatFavorite".equals(name) || "ShortMessage".equals(name)
				|| "Email".equals(name) || "GooglePlus".equals(name)
				|| "QQ".equals(name) || "Pinterest".equals(name)
				|| "Instagram".equals(name) || "Yixin".equals(name)
				|| "YixinMoments".equals(name) || "QZone".equals(name)
				|| "Mingdao".equals(name) || "Line".equals(name)
				|| "KakaoStory".equals(name) || "KakaoTalk".equals(name)
				|| "Bluetooth".equals(name) || "WhatsApp".equals(name)
				|| "BaiduTieba".equals(name) || "Laiwang".equals(name)
				|| "LaiwangMoments".equals(name)) {
			use = true;
		} else if ("Evernote".equals(name)) {
			Platform evernote = ShareSDK.getPlatform(name);
			String useClient = (String) evernote.getDevinfo("ShareByAppClient");
			// Only the exact string "true" counts; a missing value gives false.
			use = "true".equals(useClient);
		} else if ("SinaWeibo".equals(name)) {
			Platform weibo = ShareSDK.getPlatform(name);
			String useClient = (String) weibo.getDevinfo("ShareByAppClient");
			if ("true".equals(useClient)) {
				// For Weibo the setting alone is not enough: an activity must also resolve an
				// image send intent aimed at the Weibo package.
				Intent test = new Intent(Intent.ACTION_SEND);
				test.setPackage("com.sina.weibo");
				test.setType("image/*");
				// 注意此处使用getContext方法
				ResolveInfo ri = weibo.getContext().getPackageManager()
						.resolveActivity(test, 0);
				// resolveActivity returns null when no matching activity is installed, which
				// leaves use false.
				use = ri != null;
			}
		}
		return use;
	}
}
