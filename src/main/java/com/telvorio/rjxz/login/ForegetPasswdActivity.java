/*
 * First step of password recovery: the user enters a phone number, requests a verification code,
 * then submits both. getIdentifyCode posts the number to the member path while a countdown runs on
 * the request button. next posts the number and code to User and, on success, stores the returned
 * XZK value and a fresh User in RjxzApplication before opening FindPasswdActivity. Failures show a
 * status text chosen by the result code.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 忘记密码
 *
 */

public class ForegetPasswdActivity extends Activity implements OnClickListener {

	private EditText phonenumber;
	private EditText phonemessage;
	private TextView message;
	private TextView click_msg;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.foreget_pwd_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView() {

		phonenumber = (EditText) this.findViewById(R.id.phonenumber);
		phonemessage = (EditText) this.findViewById(R.id.phonemessage);
		message = (TextView) this.findViewById(R.id.message);
		click_msg = (TextView) this.findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);
		LinearLayout back = (LinearLayout) this.findViewById(R.id.layout_back);
		back.setOnClickListener(this);
		TextView next_tv = (TextView) this.findViewById(R.id.next_tv);
		next_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.click_msg:// 获取验证码
			// Only a blank phone number blocks the request; the countdown starts before the
			// request is sent.
			message.setVisibility(View.INVISIBLE);
			if (StringUtil.isBlank(phonenumber.getText().toString())) {
				message.setText(getString(R.string.hint_register_phonenumber));
				addAnimation(message);
			} else {
				MsgCountTimer countTimer = new MsgCountTimer(click_msg);
				countTimer.start();
				getIdentifyCode();
			}
			break;
		case R.id.next_tv:// 下一步
			message.setVisibility(View.INVISIBLE);
			if (StringUtil.isBlank(phonenumber.getText().toString())) {
				message.setText(getString(R.string.hint_register_phonenumber));
				addAnimation(message);
			} else if (StringUtil.isBlank(phonemessage.getText().toString())) {
				message.setText(getString(R.string.hint_register_msg));
				addAnimation(message);
			} else {
				next();
			}
			break;
		}
	}

	private void next() {
		message.setVisibility(View.INVISIBLE);
		// No xzk in this URL, since that value is only obtained from this reply.
		String url = Constants.URL + "User";

		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					try {
						JSONObject object = new JSONObject(result);
						// Shared application state that FindPasswdActivity.save later puts in its
						// URL.
						RjxzApplication.xzk = object.getString("XZK");
						RjxzApplication.mUser = new User();
						RjxzApplication.mUser.setAddress(object.getString("IPAddress"));
						RjxzApplication.mUser.setNickName(object.getString("NickName"));
						RjxzApplication.mUser.setPhoneNum(object.getString("PhoneNum"));
						// TelNum holds a list as text: brackets and quotes are stripped and the
						// rest is split on commas, so ["123","456"] gives 123 and 456.
						String temp[] = object.getString("TelNum").replace("[", "").replace("]", "").replace("\"", "").split(",");

						for (String ele : temp) {
							RjxzApplication.mUser.addTel(ele);
						}
						RjxzApplication.mUser.setPermitForSL(object.getBoolean("PermitForSL"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(new Intent(ForegetPasswdActivity.this, FindPasswdActivity.class));
					finish();
				} else {
					// The result code is used directly as an index into the status string array.
					ForegetPasswdActivity.this.message.setText(getResources().getStringArray(R.array.status)[code]);
					addAnimation(ForegetPasswdActivity.this.message);
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("PhoneNum", phonenumber.getText().toString());
			obj.put("IdentifyingCode", phonemessage.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		net.startConnection(obj, url, "POST");
	}

	private void addAnimation(TextView tv) {

		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the phone number to the member path; the reply is not read.
	 */
	private void getIdentifyCode() {
		String url = Constants.URL + "member";

		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int result, String message) {

			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", phonenumber.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		net.startConnection(obj, url, "POST");
	}
}
