/*
 * Shows a dialog at the bottom of the screen with five share buttons. Each button passes the image
 * URL and message given at construction to the matching ShareSDKManager method. The constructor
 * inflates the layout, sets this dialog as the click listener of all five TextViews, and then
 * sizes the window to full width.
 */
package com.telvorio.rjxz.xrqs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.ShareSDKManager;

import com.telvorio.rjxz.R;

public class ShareDialog extends Dialog implements View.OnClickListener{

	/**
	 * Must be an Activity, because onClick casts it before every share call.
	 */
	Context context;
	
	String imageUrl,message;
	
	public ShareDialog(Context context,String imageUrl,String message) {
		super(context,R.style.shareDialog);
		this.context = context;
		this.imageUrl=imageUrl;
		this.message=message;
		setContentView(R.layout.share_dialog);
		TextView qqzone = (TextView) findViewById(R.id.qqzone);
		qqzone.setOnClickListener(this);
		
		TextView qq = (TextView) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		
		TextView sina = (TextView) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		
		TextView weixin = (TextView) findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		
		TextView wexinfriend = (TextView) findViewById(R.id.wexinfriend);
		wexinfriend.setOnClickListener(this);

		
		// Window settings are applied after setContentView, with full width and content height, so
		// the dialog fills the bottom edge.
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.shareDialogAnimation);
	    //设置Dialog的宽和高
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog before the share screen opens. v.getId() is still
		// valid after dismiss.
		this.dismiss();
		switch (v.getId()) {
		case R.id.qqzone:
			ShareSDKManager.shareToQQZone((Activity) context, imageUrl, message);
			break;
		case R.id.qq:
			ShareSDKManager.shareToQQ((Activity) context, imageUrl, message);
			break;
		case R.id.weixin:
			ShareSDKManager.shareToWechat((Activity) context, imageUrl, message);
			break;
		case R.id.sina:
			ShareSDKManager.shareToSinaWeibo((Activity) context, imageUrl, message);
			break;
		case R.id.wexinfriend:
			ShareSDKManager.shareToWechatMoment((Activity) context, imageUrl, message);
			break;
		// Ids other than the five registered buttons do nothing.
		default:
			break;
		}
	}
}
