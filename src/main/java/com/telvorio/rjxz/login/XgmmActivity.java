/*
 * A password-change screen. The save button checks the old password, the new password and the
 * confirmation in a fixed order and shows the first failure in the message view with a fade-in.
 * When every check passes, it posts OldPwd and NewPwd to pwd/xzk. On success it stores the new
 * password through LoginNet.updateSaved, shows a finished message and returns the new password to
 * the caller as the "mm" extra with RESULT_OK.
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
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class XgmmActivity extends Activity implements View.OnClickListener{

	private Handler mHandler;
	/**
	 * xxmm holds the old password, pwd_xmm the new one and pwd_zcqr its confirmation, as the
	 * request body and the checks show.
	 */
	private EditText xxmm,pwd_xmm,pwd_zcqr;
	private TextView message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.xgmm_activity);
		mHandler = new Handler();
		
		initView();
	}

	private void initView() {
		xxmm = (EditText) findViewById(R.id.xxmm);
		pwd_xmm = (EditText) findViewById(R.id.xmm);
		pwd_zcqr = (EditText) findViewById(R.id.zcqr);
		message = (TextView) findViewById(R.id.message);
		
		LinearLayout back = (LinearLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(this);
		TextView save = (TextView) findViewById(R.id.save_tv);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.save_tv:
			// The message is hidden first, so each click fades it in again even when the same
			// error repeats.
			message.setVisibility(View.INVISIBLE);
			// Only the first failing check is reported. The order is: old password blank or under
			// 6 characters, new password blank, under 6 characters or containing bad characters,
			// confirmation blank, and confirmation different.
			if(StringUtil.isBlank(xxmm.getText().toString())){
				message.setText(getString(R.string.hint_pwd_xxmm));
				addAnimation(message);
			}else if(xxmm.getText().toString().length()<6){
				message.setText(getString(R.string.minpassswordleghth));
				addAnimation(message);
			}else if(StringUtil.isBlank(pwd_xmm.getText().toString())){
				message.setText(getString(R.string.hint_set_pwd));
				addAnimation(message);
			}else if(pwd_xmm.getText().toString().length()<6){
				message.setText(getString(R.string.minpassswordleghth));
				addAnimation(message);
			}else if(!pwd_xmm.getText().toString().matches("[A-Za-z0-9_-]*")){
				message.setText(getString(R.string.passswordcontentlimit));
				addAnimation(message);
			}else if(StringUtil.isBlank(pwd_zcqr.getText().toString())){
				message.setText(getString(R.string.hint_pwd_zcqr));
				addAnimation(message);
			}else if(!StringUtil.equals(pwd_zcqr.getText().toString(), pwd_xmm.getText().toString())){
				message.setText(getString(R.string.message_not_same));
				addAnimation(message);
			}else{
				save();
			}
			break;
		default:
			break;
		}
	}

	private void save(){
		String url = Constants.URL + "pwd/" + RjxzApplication.xzk;
		
		NetWork net = new NetWork(this, mHandler, new INetWork() {
			@Override
			public void getResult(int code, String result) {
				if(code==1){
					// The new password is stored under the "pwd" key before the screen closes.
					LoginNet.updateSaved(XgmmActivity.this, "pwd", pwd_xmm.getText().toString());
					Util.showMessage(XgmmActivity.this, getString(R.string.show_finish));
					Intent intent = new Intent();
					intent.putExtra("mm", pwd_xmm.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// The result code is used as an index into the status string array, so code 2
					// shows its third entry.
					message.setText(getResources().getStringArray(R.array.status)[code]);
					addAnimation(message);
				}
			}
		});
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("OldPwd", xxmm.getText().toString());
			obj.put("NewPwd", pwd_xmm.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	private void addAnimation(TextView tv){
		// The fade goes from invisible to fully opaque over 500 ms and is attached just before the
		// view is made visible.
		AlphaAnimation alp = new AlphaAnimation(0, 1);
		alp.setDuration(500);
		tv.setAnimation(alp);
		tv.setVisibility(View.VISIBLE);
	}
	
}
