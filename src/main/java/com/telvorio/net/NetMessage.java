/*
 * Runnable posted to a Handler to report a finished request. For any code other than 1 it shows
 * the status string found at that index, and for code 3 it also opens the login screen. It then
 * forwards the code and body to the callback.
 */
package com.telvorio.net;

import android.content.Context;
import android.content.Intent;

import com.telvorio.common.Util;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.login.LoginActivity;

/**
 * 
 *         发送通知的线程
 */
public class NetMessage implements Runnable {
	String[] errorMessage;
	INetWork mINetWork;
	Context mContext;
	String name;
	int mCode;
	String mResult;
	
	public NetMessage(INetWork iNetWork, Context context, int code,
			String result) {
		mINetWork = iNetWork;
		mContext = context;
		mCode = code;
		mResult = result;
		errorMessage = Util.getArray(context, R.array.status);
	}


	@Override
	public void run() {
		if (mCode != 1) {
			Util.showMessage(mContext, errorMessage[mCode]);
			if (mCode == 3) {// 跳转到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		} 
		if (mINetWork != null)// 给发布者线程通知
			mINetWork.getResult(mCode, mResult);

	}

}
