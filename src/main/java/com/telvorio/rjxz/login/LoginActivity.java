/*
 * Login screen with two modes in one layout: phone number plus SMS code, and account plus
 * password. The two tab buttons swap which inputs are visible and flip their selected state, and
 * login_btn reads that state to choose a request. A code login is sent from here, and its reply
 * fills the shared RjxzApplication user. A password login is handed to LoginNet, which fills the
 * same state, saves the credentials and closes this activity. Validation errors appear in the
 * single message view, faded in by addAnimation.
 */
package com.telvorio.rjxz.login;

import android.annotation.SuppressLint;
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
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登录界面(快速登录和普通账户登录)
 */
@SuppressLint("ResourceAsColor")
public class LoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Passed to every NetWork and LoginNet call made from this screen.
	 */
	private Handler mHandler;
	private Button sjksdl, ptzhdl;							//快速登录、普通账号登录切换按钮
	private EditText phonenumber, phonemessage, username, passwd;		//快速登录的手机号和验证码，普通登录的账号和密码
	private TextView click_msg, message;		//获取验证码，提示信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    RjxzApplication.getInstance().addActivity(this);
	    setContentView(R.layout.login_activity);
	    mHandler = new Handler();
	    initView();
	}
	
	private void initView() {
		LinearLayout close_iv = (LinearLayout) findViewById(R.id.layout_close);
	    close_iv.setOnClickListener(this);
	    
	    Button login_btn = (Button) findViewById(R.id.login_btn);
	    login_btn.setOnClickListener(this);
	    
	    TextView register_iv = (TextView) findViewById(R.id.register);
	    register_iv.setOnClickListener(this);
	    
	    TextView foreget_iv = (TextView) findViewById(R.id.foreget_passwd);
	    foreget_iv.setOnClickListener(this);
	    
	    username = (EditText) findViewById(R.id.username);
	    passwd = (EditText) findViewById(R.id.passwd);
	    message = (TextView) findViewById(R.id.message);
	    
	    sjksdl = (Button) findViewById(R.id.sjksdl);
	    ptzhdl = (Button) findViewById(R.id.ptzhdl);
	    // Initial selection: with sjksdl unselected, login_btn starts out running quicklogin.
	    sjksdl.setSelected(false);
	    ptzhdl.setSelected(true);
	    ptzhdl.setTextColor(getResources().getColor(R.color.green));
	    sjksdl.setOnClickListener(this);
	    ptzhdl.setOnClickListener(this);
	    
	    phonenumber = (EditText) findViewById(R.id.phonenumber);
	    phonemessage = (EditText) findViewById(R.id.phonemessage);
	    click_msg = (TextView) findViewById(R.id.click_msg);
	    click_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
	    case R.id.click_msg:
	    	// Hidden first so an older error does not stay on screen; it reappears only through
	    	// addAnimation.
	    	message.setVisibility(View.INVISIBLE);
	    	if(StringUtil.isBlank(phonenumber.getText().toString())) {
	    		message.setText(getString(R.string.hint_register_phonenumber));
	    		addAnimation(message);
	    	} else {
	    		// The countdown starts before the code request is sent and does not depend on its
	    		// result.
	    		MsgCountTimer countTimer = new MsgCountTimer(click_msg);
	    		countTimer.start();
	    		getIdentifyCode();
	    	}
	    	break;
	    case R.id.layout_close:
	    	finish();
	    	break;
	    case R.id.sjksdl:
	    	message.setVisibility(View.INVISIBLE);
	    	// The tapped tab is set unselected and the other selected, so sjksdl.isSelected() is
	    	// false while the phone and code fields show.
	    	sjksdl.setSelected(false);
		    ptzhdl.setSelected(true);
		    sjksdl.setTextColor(getResources().getColor(R.color.white));
		    ptzhdl.setTextColor(getResources().getColor(R.color.green));
		    username.setVisibility(View.INVISIBLE);
		    passwd.setVisibility(View.INVISIBLE);
		    phonenumber.setVisibility(View.VISIBLE);
		    phonemessage.setVisibility(View.VISIBLE);
		    click_msg.setVisibility(View.VISIBLE);
	    	break;
	    case R.id.ptzhdl:
	    	message.setVisibility(View.INVISIBLE);
	    	// The reverse of the case above: sjksdl ends up selected while the account and
	    	// password fields show.
	    	sjksdl.setSelected(true);
    	    ptzhdl.setSelected(false);
    	    sjksdl.setTextColor(getResources().getColor(R.color.green));
    	    ptzhdl.setTextColor(getResources().getColor(R.color.white));
	    	username.setVisibility(View.VISIBLE);
	    	passwd.setVisibility(View.VISIBLE);
	    	phonenumber.setVisibility(View.INVISIBLE);
	    	phonemessage.setVisibility(View.INVISIBLE);
	    	click_msg.setVisibility(View.INVISIBLE);
	    	break;
	    case R.id.login_btn:
		    // sjksdl selected means the account and password inputs are visible, so that state
		    // goes to login(); otherwise the phone-and-code path runs.
		    if(sjksdl.isSelected()) {
		    	login();
		    } else {
		    	quicklogin();
		    }
	    	break;
	    case R.id.register:
	    	Intent intent = new Intent(this, RegisterActivity.class);
	    	startActivity(intent);
	    	break;
	    case R.id.foreget_passwd:
	    	Intent foreget = new Intent(this, ForegetPasswdActivity.class);
	    	startActivity(foreget);
	    	// This screen closes on the way to password recovery, unlike the register path, which
	    	// leaves it on the back stack.
	    	finish();
	    	break;
	    }
	}
	
	
	/*
	 * 快速登录
	 */
	private void quicklogin() {
		message.setVisibility(View.INVISIBLE);
		// Checks run in order and stop at the first blank field, so only one hint shows at a time.
		if(StringUtil.isBlank(phonenumber.getText().toString())) {
			message.setText(getString(R.string.hint_register_phonenumber));
			addAnimation(message);
		} else if(StringUtil.isBlank(phonemessage.getText().toString())) {
			message.setText(getString(R.string.hint_register_msg));
			addAnimation(message);
		} else {
			message.setVisibility(View.INVISIBLE);
			String url = Constants.URL + "User";
			NetWork net = new NetWork(LoginActivity.this, mHandler, new INetWork() {
				
				@Override
				public void getResult(int code, String result) {
					// Code 1 is success; any other code is used as an index into R.array.status
					// for the message text, so it must lie within that array.
					if(code == 1) {
						try {
							JSONObject object = new JSONObject(result);
							// Replaces the whole shared user, so fields from an earlier session do
							// not carry over.
							RjxzApplication.xzk = object.getString("XZK");
							RjxzApplication.mUser = new User();
							RjxzApplication.mUser.setAddress(object.getString("IPAddress"));
							RjxzApplication.mUser.setNickName(object.getString("NickName"));
							RjxzApplication.mUser.setPhoneNum(object.getString("PhoneNum"));
							// TelNum is read as a string holding a list; brackets and quotes are
							// stripped before splitting on commas, e.g. ["110","120"] gives the
							// two entries 110 and 120.
							String[] tels = object.getString("TelNum").replace("[", "").replace("]", "").replace("\"", "").split(",");
							for(String ele : tels)
								RjxzApplication.mUser.addTel(ele);
							RjxzApplication.mUser.setPermitForSL(object.getBoolean("PermitForSL"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Closes even if parsing threw part-way, leaving the user with only the
						// fields set before the failure.
						finish();
					} else {
						message.setText(getResources().getStringArray(R.array.status)[code]);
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
			// Sent as PUT to the User endpoint with the phone number and the code.
			net.startConnection(obj, url, "PUT");
		}
	}
	
	/*
	 * 普通登录
	 */
	private void login() {
		message.setVisibility(View.INVISIBLE);
		if(StringUtil.isBlank(username.getText().toString())) {
			message.setText(getString(R.string.hint_login_phonenumber));
			addAnimation(message);
		} else if(StringUtil.isBlank(passwd.getText().toString())) {
			message.setText(getString(R.string.hint_login_passwd));
			addAnimation(message);
		} else {
			// LoginNet gets this activity as its context and finishes it on success; any other
			// reply leaves the screen as it is, with no message.
			LoginNet login = new LoginNet(LoginActivity.this, mHandler);
			JSONObject obj = new JSONObject();
			try {
				obj.put("PhoneNum", username.getText().toString());
				obj.put("Pwd", passwd.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			login.doLogin(obj);
		}
	}

	/*
	 * 动画
	 */
	private void addAnimation(TextView tv) {
		// Fades from transparent to opaque over 500 ms each time a hint is shown.
		AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
        alp.setDuration(500);
        tv.setAnimation(alp);
        tv.setVisibility(View.VISIBLE);
	}
	
	private void getIdentifyCode() {
		String url = Constants.URL + "member";
		// The callback ignores the reply, so a failed request shows nothing on this screen.
		NetWork net = new NetWork(LoginActivity.this, mHandler, new INetWork() {
			
			@Override
			public void getResult(int code, String result) {
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// The phone number is sent under the key Value.
			obj.put("Value", phonenumber.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
}
