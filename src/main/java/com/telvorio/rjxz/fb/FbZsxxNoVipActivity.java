/*
 * An Android form for reporting a lost child without membership, verified by an SMS code. Tapping
 * click_msg checks the phone number, starts MsgCountTimer on that view and asks the server to send
 * a code. The place and its coordinates come back from BaseMap through onActivityResult.
 * Submitting checks the required fields in order and POSTs the report to LookForBaby; on success
 * the returned XZK is stored in RjxzApplication.xzk, which FbZsxxActivity later sends with its
 * requests, and the screen closes.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.telvorio.rjxz.login.BaseMap;
import com.telvorio.rjxz.login.MsgCountTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class FbZsxxNoVipActivity extends Activity implements View.OnClickListener{
	private TextView click_msg;

	/**
	 * This is the only request code here; a result with any other code is ignored.
	 */
	private static final int MAP_REQUEST = 0;
	private EditText day;
	private EditText year;
	private EditText hour;
	private EditText minute;
	private EditText lostdescribe;
	private Handler mHandler;
	private EditText zsdd;
	private EditText message;
	private EditText phonenumber;
	private EditText month;
	/**
	 * These stay 0.0 unless the map screen returns RESULT_OK, and are sent as LostGPSX and
	 * LostGPSY.
	 */
	private double GPSX;
	private double GPSY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_zsxx_novip_activity);
		mHandler=new Handler();
		initView();
	}

	private void initView() {

		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		// Only layout_map opens the map here; the place field itself has no click listener.
		zsdd = (EditText) findViewById(R.id.zsdd);
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);
		Button ba_btn = (Button) findViewById(R.id.ba_btn);
		ba_btn.setOnClickListener(this);
		year=(EditText) findViewById(R.id.year);
		month=(EditText) findViewById(R.id.month);
		day=(EditText) findViewById(R.id.day);
		hour=(EditText) findViewById(R.id.hour);
		minute=(EditText) findViewById(R.id.minute);
		click_msg = (TextView) findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);
		phonenumber=(EditText) findViewById(R.id.phonenumber);
		message=(EditText) findViewById(R.id.message);
		lostdescribe=(EditText) findViewById(R.id.lostdescribe);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
			//地点、地图
		case R.id.layout_map:
			Intent map = new Intent(this, BaseMap.class);
			this.startActivityForResult(map, MAP_REQUEST);
			break;
			//获取短信
		case R.id.click_msg:
			// A code is requested only for a non-blank number of exactly 11 characters. The timer
			// starts before the request, whatever the server answers.
			if(StringUtil.isBlank(phonenumber.getText().toString())){
				  Util.showMessage(FbZsxxNoVipActivity.this,
							getString(R.string.hint_register_phonenumber));
			}else{
				if(phonenumber.getText().toString().length()!=11){
					 Util.showMessage(FbZsxxNoVipActivity.this,
								getString(R.string.hint_right_phonenumber));
				}else{
					MsgCountTimer countTimer = new MsgCountTimer(click_msg);
					countTimer.start();
					getIdentifyCode();
				}
			}
			break;
			//确认提交保存
		case R.id.ba_btn:
			saveZsxxBaby();
			break;
		}
	}
	//提交保存非会员信息
	private void saveZsxxBaby() {
		// Only the first failing check shows its message. The phone number is checked again
		// because it may have changed after the code was requested.
		if (StringUtil.isBlank(year.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_zsrq));
		} else if (StringUtil.isBlank(month.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_zsrq));
		} else if (StringUtil.isBlank(day.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_zsrq));
		} else if (StringUtil.isBlank(hour.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_zsrq));
		} else if (StringUtil.isBlank(minute.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_zsrq));
		} else if (StringUtil.isBlank(zsdd.getText().toString())) {
			Util.showMessage(this, getString(R.string.message_xqzsdd));
		} else if (StringUtil.isBlank(lostdescribe.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_tzms));
		} else if (StringUtil.isBlank(phonenumber.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_register_phonenumber));
		} else if (phonenumber.getText().toString().length()!=11) {
			Util.showMessage(this, getString(R.string.hint_right_phonenumber));
		} else if (StringUtil.isBlank(message.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_register_msg));
		}else {
			String url = Constants.URL + "LookForBaby";
			NetWork net = new NetWork(this, mHandler, new INetWork() {

				@Override
				public void getResult(int ret, String message) {
					if (ret == 1) {
						try {
							JSONObject object=new JSONObject(message);
							// The returned XZK is kept application-wide before closing; if parsing
							// fails, the screen stays open.
							RjxzApplication.xzk=object.getString("XZK");
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			});

			JSONObject obj = new JSONObject();
			try {
				obj.put("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				// The fields are joined as typed, as year-month-day hour:minute with no zero
				// padding.
				String losttime = year.getText().toString() + "-"
						+ month.getText().toString() + "-" + day.getText().toString() + " "
						+ hour.getText().toString() + ":"
						+ minute.getText().toString();
				obj.put("LostTime", losttime);
				obj.put("LostDescribe", lostdescribe.getText().toString());
				obj.put("LostGPSX", GPSX);
				obj.put("LostGPSY", GPSY);
				obj.put("LostAddress", zsdd.getText().toString());
				obj.put("PhoneNum", phonenumber.getText().toString());
				// The code typed into the message field is sent as IdentifyCode.
				obj.put("IdentifyCode", message.getText().toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "POST");
		}
	}



	/**
	 * 获取验证码
	 */
	private void getIdentifyCode() {
		// POSTs the phone number as Value to the member endpoint, and the response is ignored.
		String url = Constants.URL + "member";
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int ret, String message) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
		    // Unlike the member form, data is read without a null check.
		    if (requestCode == MAP_REQUEST) {
				zsdd.setText(data.getStringExtra("Address"));
				GPSX = data.getDoubleExtra("GPSX", 0);
				GPSY = data.getDoubleExtra("GPSY", 0);
			}
		}
	}
}
