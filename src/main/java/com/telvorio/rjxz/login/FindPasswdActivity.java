/*
 * Lets the user set a new password after the phone check, validating it locally and posting it to
 * the server. onClick runs the checks in order and shows only the first failing message with a
 * fade-in. save sends the password and, on success, stores it through LoginNet, opens the success
 * screen and closes this one.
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
 * @description 找回密码
 *
 */

public class FindPasswdActivity extends Activity implements OnClickListener {

	/**
	 * Passed to the NetWork request in save.
	 */
	private Handler mHandler;
	private EditText pwd_xmm;
	private EditText pwd_zcqr;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.find_pwd_activity);
		mHandler = new Handler();
		initView();
	}

	private void initView() {

		pwd_xmm = (EditText) this.findViewById(R.id.pwd_xmm);
		pwd_zcqr = (EditText) this.findViewById(R.id.pwd_zcqr);
		message = (TextView) this.findViewById(R.id.message);
		LinearLayout back = (LinearLayout) this.findViewById(R.id.layout_back);
		back.setOnClickListener(this);
		TextView save = (TextView) this.findViewById(R.id.save_tv);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			// Hidden before the checks so a passing tap leaves no stale message on screen.
			message.setVisibility(View.INVISIBLE);
			// Order: empty, fewer than 6 characters, characters other than letters, digits,
			// underscore or hyphen, empty confirmation, then mismatch; ab_12 fails on length and
			// abc$12 fails on characters.
			if (StringUtil.isBlank(pwd_xmm.getText().toString())) {
				message.setText(getString(R.string.hint_set_pwd));
				addAnimation(message);
			} else if (pwd_xmm.getText().toString().length() < 6) {
				message.setText(getString(R.string.minpassswordleghth));
				addAnimation(message);
			} else if (!pwd_xmm.getText().toString().matches("[A-Za-z0-9_-]*")) {

				message.setText(getString(R.string.passswordcontentlimit));
				addAnimation(message);

			} else if (StringUtil.isBlank(pwd_zcqr.getText().toString())) {
				message.setText(getString(R.string.hint_pwd_zcqr));
				addAnimation(message);
			} else if (!StringUtil.equals(pwd_zcqr.getText().toString(), pwd_xmm.getText().toString())) {
				message.setText(getString(R.string.message_not_same));
				addAnimation(message);
			} else {
				save();
			}

			break;
		}

	}

	private void save() {
		// Uses the xzk value that ForegetPasswdActivity stores after the code check.
		String url = Constants.URL + "user/" + RjxzApplication.xzk;

		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				// The saved password is updated only on success, before moving to the success
				// screen.
				if(code == 1){
					LoginNet.updateSaved(FindPasswdActivity.this, "pwd", pwd_xmm.getText().toString());
					Intent succ = new Intent(FindPasswdActivity.this, FindPasswdSuccActivity.class);
					startActivity(succ);
					finish();
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("Type", 1);
			obj.put("Content", pwd_xmm.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		net.startConnection(obj, url, "POST");
	}

	/**
	 * Fades the view from transparent to opaque over 500 ms and makes it visible; every validation
	 * message goes through here.
	 */
	private void addAnimation(TextView tv) {

		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}
}
