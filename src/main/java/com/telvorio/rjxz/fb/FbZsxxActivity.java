/*
 * An Android screen for reporting a lost child. It loads the child's name, age, sex and first face
 * photo from the server, keyed by the BabyInfoID extra of the launching intent. The user then
 * fills in height, date and time, place, description, contact and phone numbers. Each numeric
 * field is range-checked when it loses focus; the place and its coordinates come back from the
 * BaseMap screen through onActivityResult. saveLostInfo checks the required fields in order, sends
 * everything in a PUT request, and on success opens XrqsItemActivity for the same child and closes
 * this screen.
 */
package com.telvorio.rjxz.fb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.login.BaseMap;
import com.telvorio.rjxz.login.EditBabyActivity;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 走失信息
 * 
 */
public class FbZsxxActivity extends Activity implements View.OnClickListener {
	private EditText height;
	private EditText year;
	private EditText month;
	private EditText day;
	private EditText hour;
	private EditText minute;
	private EditText xjd_ed;
	private EditText zsdd;
	private EditText lostdescribe;
	private EditText contacts;
	private EditText lxfs_more;
	private Handler mHandler;
	private TextView name;
	private TextView age;
	private TextView sex;
	private TextView xjd;
	private ImageView face;
	private TextView ok_tv;
	private LinearLayout layout_lxfs;
	private CheckBox ispublic;
	/**
	 * Holds every phone number added through addTelLayout, each followed by a comma. Numbers are
	 * only appended, never removed, so it always matches the rows in layout_lxfs. It is sent as
	 * TelNum after the last comma is dropped.
	 */
	private StringBuffer tels = new StringBuffer();
	/**
	 * Request codes for startActivityForResult: REFRESH reloads the child's details after editing,
	 * and MAP_REQUEST carries back the picked place.
	 */
	private static final int REFRESH = 0;
	private static final int MAP_REQUEST = 1;
	/**
	 * These stay 0.0 until the map screen returns RESULT_OK with data, so a report can send zero
	 * coordinates when the place was typed without using the map.
	 */
	private double GPSX;
	private double GPSY;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
	/**
	 * The current four-digit year, used as the upper bound for the year field.
	 */
	private int yearnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_zsxx_activity);
		mHandler = new Handler();
		// This must be set before initView, because the year focus listener reads it.
		yearnum = Integer.valueOf(sdf.format(new Date()));
		initView();
	}

	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		TextView ok = (TextView) findViewById(R.id.save_tv);
		ok.setOnClickListener(this);
		Button edit_btn = (Button) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(this);

		zsdd = (EditText) findViewById(R.id.zsdd);
		zsdd.setOnClickListener(this);
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);

		name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		xjd = (TextView) findViewById(R.id.xjd);
		face = (ImageView) findViewById(R.id.face_photo);
		height = (EditText) findViewById(R.id.height);
		xjd_ed = (EditText) findViewById(R.id.xjd_ed);
		ispublic = (CheckBox) findViewById(R.id.yssz);
		year = (EditText) findViewById(R.id.year);
		month = (EditText) findViewById(R.id.month);
		day = (EditText) findViewById(R.id.day);
		hour = (EditText) findViewById(R.id.hour);
		minute = (EditText) findViewById(R.id.minute);
		// Each focus listener below acts only when its field loses focus and is not blank, and it
		// clears an out-of-range value. For height, 30 or less or over 200 is cleared, so 30 is
		// cleared while 31 and 200 are kept.
		height.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(height.getText().toString())) {
					if (30 >= Integer.valueOf(height.getText().toString()) || Integer.valueOf(height.getText().toString()) > 200) {
						height.setText("");
					}
				}
			}
		});

		year.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(year.getText().toString())) {
					// A year is kept only from 1915 through yearnum, inclusive.
					if (1915 > Integer.valueOf(year.getText().toString()) || Integer.valueOf(year.getText().toString()) > yearnum) {
						year.setText("");
					}
				}
			}
		});

		month.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(month.getText().toString())) {
					if (1 > Integer.valueOf(month.getText().toString()) || Integer.valueOf(month.getText().toString()) > 12) {
						month.setText("");
					}
				}
			}
		});

		day.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(day.getText().toString())) {
					// A day is kept from 1 to 31 whatever the month, so a day of 31 stays even for
					// a 30-day month.
					if (1 > Integer.valueOf(day.getText().toString()) || Integer.valueOf(day.getText().toString()) > 31) {
						day.setText("");
					}
				}
			}
		});

		hour.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(hour.getText().toString())) {
					if (0 > Integer.valueOf(hour.getText().toString()) || Integer.valueOf(hour.getText().toString()) > 23) {
						hour.setText("");
					}
				}
			}
		});

		minute.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1 && StringUtil.isNotBlank(minute.getText().toString())) {
					if (0 > Integer.valueOf(minute.getText().toString()) || Integer.valueOf(minute.getText().toString()) > 59) {
						minute.setText("");
					}
				}
			}
		});
		lostdescribe = (EditText) findViewById(R.id.lostdescribe);
		contacts = (EditText) findViewById(R.id.contacts);
		// The contact defaults to the signed-in user's nickname and can be edited.
		contacts.setText(RjxzApplication.mUser.getNickName());
		lxfs_more = (EditText) findViewById(R.id.lxfs_more);
		ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(this);
		layout_lxfs = (LinearLayout) findViewById(R.id.layout_lxfs_more);
		// Pre-fills the user's stored numbers; each one is also appended to tels.
		for (String ele : RjxzApplication.mUser.getTelNum()) {
			addTelLayout(ele);
		}
		// The ok_tv add button is visible only while the extra-number input has focus.
		lxfs_more.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {
				if (hasfocus) {
					ok_tv.setVisibility(View.VISIBLE);
				} else {
					ok_tv.setVisibility(View.GONE);
				}
			}
		});
		// 获取走失宝贝信息
		getBabyDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.layout_back:
			finish();
			break;
		case R.id.ok_tv:
			// A blank input is ignored; otherwise the number becomes a new row and the input is
			// cleared for the next one.
			if (!StringUtil.isBlank(lxfs_more.getText().toString())) {
				addTelLayout(lxfs_more.getText().toString());
				lxfs_more.setText("");
			}
			break;
		case R.id.save_tv:
			saveLostInfo();
			break;
		// There is no break here, so tapping either the map row or the place field opens the map
		// picker.
		case R.id.layout_map:
			// 走失地点
		case R.id.zsdd:
			Intent map = new Intent(this, BaseMap.class);
			this.startActivityForResult(map, MAP_REQUEST);
			break;
		// 编辑宝贝信息
		case R.id.edit_btn:
			Intent bjbbxx = new Intent(this, EditBabyActivity.class);
			// Passes on the same child id; on RESULT_OK, onActivityResult calls getBabyDetail
			// again so the header shows the edited details.
			bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			this.startActivityForResult(bjbbxx, REFRESH);
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void addTelLayout(String lxfs) {
		TextView tv = new TextView(this);
		tv.setPadding(10, 0, 0, 0);
		tv.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv.setHeight(getResources().getDimensionPixelSize(R.dimen.search_height));
		tv.setText(lxfs);
		tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				return false;
			}
		});
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tels.append(lxfs);
		tels.append(",");
		layout_lxfs.addView(tv);
	}

	/**
	 * 获取走失宝贝信息
	 */
	private void getBabyDetail() {
		String url = Constants.URL + "BabyDetail";
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int ret, String message) {
				// Only ret == 1 updates the views. If FacePicUrlList is empty, getJSONObject(0)
				// throws a JSONException that is caught here, after name, age and sex have already
				// been set.
				if (ret == 1) {
					try {
						JSONObject object = new JSONObject(message);
						name.setText(object.getString("BabyName"));
						age.setText(object.getString("Age"));
						sex.setText(object.getString("Sex"));
						JSONArray arr = object.getJSONArray("FacePicUrlList");
						ImageLoader.getImageLoader(FbZsxxActivity.this).loaderImage(face, arr.getJSONObject(0).getString("PicUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		JSONObject obj = new JSONObject();
		try {
			// The request body carries the shared XZK value from RjxzApplication together with the
			// child id.
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}

	/**
	 * 保存走失消息
	 */
	private void saveLostInfo() {
		// The checks run in order, and only the first failing one shows its message; the report is
		// sent only when every check passes.
		if (StringUtil.isBlank(xjd_ed.getText().toString())) {
			Util.showMessage(this, getString(R.string.message_lrxqzsdd));
		} else if (StringUtil.isBlank(height.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_sg));
		} else if (StringUtil.isBlank(year.getText().toString())) {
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
		} else if (StringUtil.isBlank(xjd_ed.getText().toString())) {
			Util.showMessage(this, getString(R.string.message_lrxqzsdd));
		} else if (StringUtil.isBlank(lostdescribe.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_tzms));
		} else {
			// The XZK value becomes a path segment of the URL, and the report is sent with PUT.
			String url = Constants.URL + "Lost/" + RjxzApplication.xzk;
			NetWork net = new NetWork(this, mHandler, new INetWork() {

				@Override
				public void getResult(int ret, String message) {
					// On success the screen moves to XrqsItemActivity for the same child and
					// removes itself, so Back does not return to the form.
					if (ret == 1) {
						Intent xrqs = new Intent(FbZsxxActivity.this, XrqsItemActivity.class);
						xrqs.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
						startActivity(xrqs);
						finish();
					}
				}

			});

			JSONObject obj = new JSONObject();
			try {
				obj.put("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				// Height has already been range-checked on focus loss, so here it is only parsed
				// to an int.
				obj.put("Height", Integer.valueOf(height.getText().toString()));
				// The date and time fields are joined as typed, with no zero padding, so a month
				// of 3 and a minute of 5 become "-3-" and ":5".
				String losttime = year.getText().toString() + "-" + month.getText().toString() + "-" + day.getText().toString() + " " + hour.getText().toString()
						+ ":" + minute.getText().toString();
				obj.put("Address", xjd_ed.getText().toString());
				obj.put("LostTime", losttime);
				obj.put("LostDescribe", lostdescribe.getText().toString());
				obj.put("LostGPSX", GPSX);
				obj.put("LostGPSY", GPSY);
				obj.put("LostAddress", zsdd.getText().toString());
				obj.put("Contacts", contacts.getText().toString());
				// Drops the trailing comma from tels, e.g. "a,b," becomes "a,b". With no numbers
				// added, tels is empty and an empty TelNum is sent.
				obj.put("TelNum", tels.length() == 0 ? "" : tels.substring(0, tels.length() - 1).toString());
				// The checkbox is sent as 1 when checked and 0 otherwise.
				obj.put("IsPublic", ispublic.isChecked() ? 1 : 0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves everything as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == REFRESH) {
				getBabyDetail();
			} else if (requestCode == MAP_REQUEST) {
				// Address and coordinates are replaced together. A missing coordinate extra falls
				// back to 0.
				if (data != null) {
					zsdd.setText(data.getStringExtra("Address"));
					GPSX = data.getDoubleExtra("GPSX", 0);
					GPSY = data.getDoubleExtra("GPSY", 0);
				}
			}
		}
	}

}
