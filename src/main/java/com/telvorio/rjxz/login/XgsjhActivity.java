/*
 * Lets the user enter a new phone number and a verification code, then sends both to the server.
 * Tapping the code button checks that the number is not blank, starts a countdown on that button
 * and POSTs the number to the member endpoint. Tapping save checks both fields and PUTs the number
 * and code to the member URL with RjxzApplication.xzk appended. On result code 1 the number is
 * stored through LoginNet.updateSaved and returned as extra "Sjhm" with RESULT_OK, and the
 * activity finishes. Validation and server errors appear in the same message view with a fade-in.
 */
package com.telvorio.rjxz.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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

public class XgsjhActivity extends Activity implements View.OnClickListener{
	private EditText phonenumber,phonemessage;
	private TextView message;
	private TextView click_msg;
	private Handler mHandler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.xgsjh_activity);
		mHandler = new Handler();
		initView();
	}
	
	private void initView() {
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		phonemessage = (EditText) findViewById(R.id.phonemessage);
		message = (TextView) findViewById(R.id.message);
		click_msg = (TextView) findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);
		
		LinearLayout layout_back = (LinearLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		TextView save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
	}

	/**
	 * Each action hides the message first so addAnimation can fade it in again with new text. The
	 * checks run in order, so a blank number is reported before a blank code.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			message.setVisibility(View.INVISIBLE);
			if (StringUtil.isBlank(phonenumber.getText().toString())) {
				message.setText(getString(R.string.hint_register_phonenumber));
				addAnimation(message);
			}else if (StringUtil.isBlank(phonemessage.getText().toString())) {
				message.setText(getString(R.string.hint_register_msg));
				addAnimation(message);
			}else{
				save();
			}
			break;
		case R.id.click_msg:
			message.setVisibility(View.INVISIBLE);
			if (StringUtil.isBlank(phonenumber.getText().toString())) {
				message.setText(getString(R.string.hint_register_phonenumber));
				addAnimation(message);
			}else{
				// The countdown starts before the request is sent and does not depend on its
				// outcome, since getIdentifyCode ignores the response.
				MsgCountTimer countTimer = new MsgCountTimer(click_msg);
				countTimer.start();
				getIdentifyCode();
			}
			break;
		default:
			break;
		}
	}
	
	private void save() {
		message.setVisibility(View.INVISIBLE);
		// The member path plus RjxzApplication.xzk is the target of a PUT here; getIdentifyCode
		// uses the bare member path with POST.
		String url = Constants.URL + "member/" +RjxzApplication.xzk;
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				
				// Only code 1 counts as success; the number saved and returned is the typed text,
				// not a value from the response.
				if (code == 1) {
					LoginNet.updateSaved(XgsjhActivity.this, "phone", phonenumber.getText().toString());
					Intent intent = new Intent();
					intent.putExtra("Sjhm", phonenumber.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// The result code indexes R.array.status directly, so a code of 3 shows the
					// fourth string of that array.
					message.setText(getResources().getStringArray(
							R.array.status)[code]);
					addAnimation(message);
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

		net.startConnection(obj, url, "PUT");
	}
	
	/**
	 * Fades the view from fully transparent to opaque over 500 ms and makes it visible; the fade
	 * runs when the view is next drawn.
	 */
	private void addAnimation(TextView tv){
		AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);  
        alp.setDuration(500);  
        tv.setAnimation(alp);  
        tv.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Sends the typed number under "Value"; the callback is empty, so the response has no effect
	 * on the screen.
	 */
	private void getIdentifyCode() {
		String url = Constants.URL + "member";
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

		net.startConnection(obj, url, "POST");
	}	
}
