/*
 * Sends the password login request. On success it fills RjxzApplication's user state, saves the
 * phone, password and an auto-login flag to the Constants.USER preferences, and finishes the
 * calling activity. doLogin routes the reply to this class's getResult. autoLogin posts to the
 * same URL but hands the reply to the caller's callback. The request body is kept in a field so
 * getResult can read the submitted phone and password.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.telvorio.rjxz.Constants;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.RjxzApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNet implements INetWork {

	private Context mContext;
	private Handler mHandler;
	/**
	 * Request body from the latest call; getResult reads PhoneNum and Pwd from it, so both keys
	 * must be present.
	 */
	private JSONObject object;
	
	public LoginNet(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	public void doLogin(JSONObject obj) {
		if(obj != null) {
			object = obj;
			String url = Constants.URL + "login";
			// A null body sends nothing and leaves object unchanged.
			new NetWork(mContext, mHandler, this).startConnection(obj, url, "POST");
		}
	}
	
	public void autoLogin(JSONObject obj, INetWork inet) {
		if(obj != null) {
			object = obj;
			String url = Constants.URL + "login";
			// The reply goes to inet rather than to getResult here, so this class saves nothing
			// and finishes no activity.
			new NetWork(mContext, mHandler, inet).startConnection(obj, url, "POST");
		}
	}

	@Override
	public void getResult(int code, String result) {
		try {
			if(code == 1) {
				JSONObject object = new JSONObject(result);
				RjxzApplication.xzk = object.getString("XZK");
				RjxzApplication.mUser = new User();
				RjxzApplication.mUser.setAddress(object.getString("IPAddress"));
				RjxzApplication.mUser.setNickName(object.getString("NickName"));
				RjxzApplication.mUser.setPhoneNum(object.getString("PhoneNum"));
				String[] tels = object.getString("TelNum").replace("[", "").replace("]", "").replace("\"", "").split(",");
				for(String ele : tels)
					RjxzApplication.mUser.addTel(ele);
				RjxzApplication.mUser.setPermitForSL(object.getBoolean("PermitForSL"));
				// Preferences are written only after every user field has parsed; a JSONException
				// stops the method before anything is saved or finished.
				SharedPreferences sp = mContext.getSharedPreferences(Constants.USER, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("phone", this.object.getString("PhoneNum"));
				ed.putString("pwd", this.object.getString("Pwd"));
				ed.putBoolean("isautologin", true);
				// commit writes synchronously before the cast that follows, which requires
				// mContext to be an Activity; LoginActivity passes itself.
				ed.commit();
				((Activity)mContext).finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 自动登录保存的是当前账号时, 换上它改过的手机号("phone")或密码("pwd") */
	public static void updateSaved(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(Constants.USER, Context.MODE_PRIVATE);
		// Rewrites only when the saved phone equals the current user's phone number, so a
		// different saved account is left untouched.
		if (sp.getString("phone", "").equals(RjxzApplication.mUser.getPhoneNum()))
			sp.edit().putString(key, value).commit();
	}

}
