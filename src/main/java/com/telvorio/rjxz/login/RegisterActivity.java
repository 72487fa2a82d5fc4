/*
 * Registers a user from a phone number and an identifying code. The code request and the
 * registration are both allowed only when the phone box is non-blank and exactly 11 characters
 * long. The code request is a POST to Constants.URL + "member", and the register button sends a
 * PUT to Constants.URL + "Register". When the reply is code 1, the shared RjxzApplication.mUser
 * and RjxzApplication.xzk are filled from the JSON, the next screen opens and this activity
 * finishes. Validation errors fade into the message label, and server errors go through
 * Util.showMessage.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.fb.FbXrChooseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Tapped to request a code, and also handed to MsgCountTimer, which is started just before
	 * each request.
	 */
	private TextView click_msg;
	private EditText phonenumber;
	private EditText phonemessage;
	/**
	 * Single error label for every validation failure, both in onClick and in register. It is
	 * hidden at the start of register and revealed by addAnimation.
	 */
	private TextView message;
	/**
	 * Hidden at the start of register; no method here sets its text.
	 */
	private TextView pwd_message;
	/**
	 * Created in onCreate and passed to every NetWork, so it must exist before any click can start
	 * a request.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.register_activity);
		mHandler = new Handler();
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		Button register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		phonenumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		phonemessage = (EditText) findViewById(R.id.phonemessage);

		click_msg = (TextView) findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);

		message = (TextView) findViewById(R.id.message);
		pwd_message = (TextView) findViewById(R.id.pwd_message);
	}

	/**
	 * 实现部分点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: // 返回
			finish();
			break;
		case R.id.click_msg:
			// The phone checks run in the same order as in register: blank first, then length. An
			// 11-digit entry passes, while a 10- or 12-digit entry shows the wrong-number hint.
			if (StringUtil.isBlank(phonenumber.getText().toString())) {
				message.setText(getString(R.string.hint_register_phonenumber));
				addAnimation(message);
			} else if (phonenumber.getText().toString().length() != 11) {
				message.setText(getString(R.string.hint_right_phonenumber));
				addAnimation(message);
			} else {
				// The countdown on click_msg starts before the request is sent and does not depend
				// on the request's result.
				MsgCountTimer countTimer = new MsgCountTimer(click_msg);
				countTimer.start();
				getIdentifyCode();
			}

			break;
		case R.id.register_btn: // 注册
			register();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyCode() {
		// The body is {"Value": phone text}, sent with POST to this URL.
		final String url = Constants.URL + "member";
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Value", phonenumber.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 开始联网获取数据
		net.startConnection(obj, url, "POST");
	}

	/**
	 * 点击注册
	 */
	private void register() {
		// Both labels are hidden first, so an error from an earlier attempt does not stay on
		// screen when this attempt passes that check.
		message.setVisibility(View.INVISIBLE);
		pwd_message.setVisibility(View.INVISIBLE);

		if (StringUtil.isBlank(phonenumber.getText().toString())) {
			message.setText(getString(R.string.hint_register_phonenumber));
			addAnimation(message);
		} else if (phonenumber.getText().toString().length() != 11) {
			message.setText(getString(R.string.hint_right_phonenumber));
			addAnimation(message);
		} else if (StringUtil.isBlank(phonemessage.getText().toString())) {
			message.setText(getString(R.string.hint_register_msg));
			addAnimation(message);
		} else {
			final String url = Constants.URL + "Register";
			NetWork network = new NetWork(this, mHandler, new INetWork() {
				@Override
				public void getResult(int code, String result) {
					// Code 1 means success. Any other code is used as an index into the
					// R.array.status strings to pick the message shown.
					if (code == 1) {
						try {
							// Copies the reply into the application-wide user. If a key is
							// missing, the JSONException stops the copy part-way, keeps the fields
							// already set, and navigation below still runs.
							JSONObject object = new JSONObject(result);
							RjxzApplication.xzk = object.getString("XZK");
							RjxzApplication.mUser.setPhoneNum(object.getString("PhoneNum"));
							RjxzApplication.mUser.setNickName(object.getString("NickName"));
							// TelNum is read as JSON array text, and brackets and quotes are
							// stripped before splitting on commas. ["a","b"] adds a and b; []
							// leaves one empty string, which is still added.
							String[] temp = object.getString("TelNum").replace("[", "")
									.replace("]", "").replace("\"", "").split(",");
							for (String ele : temp) {
								RjxzApplication.mUser.addTel(ele);
							}
							RjxzApplication.mUser.setPermitForSL(object
									.getBoolean("PermitForSL"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the presence of the "fb" extra on the launching intent matters:
						// with it the user goes to FbXrChooseActivity instead of
						// RegisterSuccActivity.
						if (getIntent().hasExtra("fb")) {
							Intent choose = new Intent(RegisterActivity.this,
									FbXrChooseActivity.class);
							startActivity(choose);
						} else {
							Intent intent = new Intent(RegisterActivity.this,
									RegisterSuccActivity.class);
							startActivity(intent);
						}
						finish();
					} else {
						Util.showMessage(RegisterActivity.this, getResources()
								.getStringArray(R.array.status)[code]);
					}
				}
			});

			// The PUT body carries PhoneNum and IdentifyingCode exactly as typed.
			JSONObject obj = new JSONObject();
			try {
				obj.put("PhoneNum", phonenumber.getText().toString());
				obj.put("IdentifyingCode", phonemessage.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 开始联网获取数据
			network.startConnection(obj, url, "PUT");
		}
	}

	/**
	 * 提醒出现的动画效果
	 */
	private void addAnimation(TextView tv) {
		// Fades the label from fully transparent to opaque over 500 ms. setAnimation attaches the
		// fade to the view's next draw rather than starting it at once.
		AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
