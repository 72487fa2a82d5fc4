/*
 * Builds and submits a lost report for one baby. onCreate records the current year, binds the
 * views and at once requests the baby's name, age, sex and first face picture. Each numeric field
 * clears itself when it loses focus with a value out of range. Phone numbers are shown as rows and
 * also gathered into a comma-separated buffer. The map and edit screens are started for results
 * that fill in the place and coordinates or trigger a reload, and saving checks the required
 * fields in order before sending a PUT that, on success, opens the item screen and closes this
 * one.
 */
package com.telvorio.rjxz.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.XrqsItemActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyZsbaActivity extends Activity implements OnClickListener {
	/**
	 * Holds every number passed to addTelLayout, each followed by a comma; saveLostInfo strips the
	 * final comma before sending, and nothing here ever removes an entry.
	 */
	private StringBuffer tels = new StringBuffer();
	// request code for editing the baby info; must differ from MAP_REQUEST
	private static final int REFRESH = 0x01;
	private TextView name, age, sex, xjd, ok_tv;
	private ImageView face;
	private EditText height, xjd_ed, year, month, day, hour, minute,
			lostdescribe, contacts, lxfs_more, zsdd;
	private CheckBox ispublic;
	/**
	 * Request code for the BaseMap screen; onActivityResult reads the address and coordinates only
	 * for this code.
	 */
	private static final int MAP_REQUEST = 0;
	private LinearLayout layout_lxfs;
	/**
	 * The current four-digit year, used as the inclusive upper bound for the year field.
	 */
	private int yearnum;
	private Handler mHandler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.baby_zsba_activity);
		mHandler = new Handler();
		// sdf is an instance-field initializer, so it already exists before onCreate runs; it
		// formats only the year, which is then parsed to an int.
		yearnum = Integer.valueOf(sdf.format(new Date()));
		initView();
	}

	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);

		zsdd = (EditText) findViewById(R.id.zsdd);
		zsdd.setOnClickListener(this);

		TextView ok = (TextView) findViewById(R.id.ba_tv);
		ok.setOnClickListener(this);

		Button edit_btn = (Button) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(this);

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
		// Keeps a height only if 30 < h <= 200: 30 is cleared, while 31 and 200 are kept.
		height.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				// Checks run only when focus leaves the field, and blank text is left alone;
				// whether the field is required is checked later in saveLostInfo.
				if (!arg1) {
					if (StringUtil.isNotBlank(height.getText().toString())) {
						if (30 >= Integer.valueOf(height.getText().toString())
								|| Integer.valueOf(height.getText().toString()) > 200) {
							height.setText("");
						}
					}
				}
			}
		});
		// Accepts years from 1915 up to and including yearnum.
		year.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				if (!arg1) {
					if (StringUtil.isNotBlank(year.getText().toString())) {
						if (1915 > Integer.valueOf(year.getText().toString())
								|| Integer.valueOf(year.getText().toString()) > yearnum) {
							year.setText("");
						}
					}
				}
			}
		});
		month.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				if (!arg1) {
					if (StringUtil.isNotBlank(month.getText().toString())) {
						if (1 > Integer.valueOf(month.getText().toString())
								|| Integer.valueOf(month.getText().toString()) > 12) {
							month.setText("");
						}
					}
				}
			}
		});
		// The day limit is 1 to 31 whatever the month, so 31 passes even for a 30-day month.
		day.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				if (!arg1) {
					if (StringUtil.isNotBlank(day.getText().toString())) {
						if (1 > Integer.valueOf(day.getText().toString())
								|| Integer.valueOf(day.getText().toString()) > 31) {
							day.setText("");
						}
					}
				}
			}
		});
		// Hour must be 0 to 23 and minute (below) 0 to 59, both inclusive.
		hour.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				if (!arg1) {
					if (StringUtil.isNotBlank(hour.getText().toString())) {
						if (0 > Integer.valueOf(hour.getText().toString())
								|| Integer.valueOf(hour.getText().toString()) > 23) {
							hour.setText("");
						}
					}
				}
			}
		});
		minute.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean arg1) {
				if (!arg1) {
					if (StringUtil.isNotBlank(minute.getText().toString())) {
						if (0 > Integer.valueOf(minute.getText().toString())
								|| Integer.valueOf(minute.getText().toString()) > 59) {
							minute.setText("");
						}
					}
				}
			}
		});
		lostdescribe = (EditText) findViewById(R.id.lostdescribe);
		contacts = (EditText) findViewById(R.id.contacts);
		// Prefilled with the user's nickname but still editable, and still checked for blank on
		// save.
		contacts.setText(RjxzApplication.mUser.getNickName());
		lxfs_more = (EditText) findViewById(R.id.lxfs_more);
		ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(this);
		layout_lxfs = (LinearLayout) findViewById(R.id.layout_lxfs_more);
		// Seeds both the visible rows and tels with the user's stored numbers, so they are sent
		// unless the user changes nothing else.
		for (String ele : RjxzApplication.mUser.getTelNum()) {
			addTelLayout(ele);
		}
		// The add button ok_tv is visible only while the extra-number field has focus.
		lxfs_more.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasfocus) {
				if (hasfocus) {
					ok_tv.setVisibility(View.VISIBLE);
				} else {
					ok_tv.setVisibility(View.GONE);
				}

			}
		});


		// Runs last because its callback writes into name, age, sex and face, which must be bound
		// first.
		getBabyDetail();
	}
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.ok_tv:
			// Blank input is ignored; any other text becomes a new row and the field is cleared,
			// and duplicate numbers are accepted.
			if (!StringUtil.isBlank(lxfs_more.getText().toString())) {
				addTelLayout(lxfs_more.getText().toString());
				lxfs_more.setText("");
			}
			break;
		case R.id.layout_map:
		// Both the map row and the place field open the same map picker.
		case R.id.zsdd:
			Intent map = new Intent(this, BaseMap.class);
			startActivityForResult(map, MAP_REQUEST);
			break;
		case R.id.ba_tv:
			saveLostInfo();
			break;
		case R.id.edit_btn:
			Intent bjbbxx = new Intent(this, EditBabyActivity.class);
			// Passes on the same BabyInfoID; a RESULT_OK from this screen makes onActivityResult
			// reload the details.
			bjbbxx.putExtra("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
			startActivityForResult(bjbbxx, REFRESH);
			break;
		default:
			break;
		}
	}
	@SuppressLint("ResourceAsColor")
	private void addTelLayout(String lxfs) {
		TextView tv = new TextView(this);
		tv.setPadding(10, 0, 0, 0);
		tv.setWidth(-2);
		tv.setHeight(getResources().getDimensionPixelSize(R.dimen.search_height));
		tv.setText(lxfs);
		tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return false;
			}
		});
		tv.setGravity(Gravity.LEFT | Gravity.CENTER);
		// Each call adds exactly one row and one "number," entry, which keeps the rows and tels in
		// step.
		tels.append(lxfs);
		tels.append(",");
		layout_lxfs.addView(tv);
	}

	private void getBabyDetail() {
		String url = Constants.URL + "BabyDetail";
		// Only code 1 is treated as success; any other code leaves the views as they are.
		NetWork net = new NetWork(this, mHandler, new INetWork() {

			@Override
			public void getResult(int code, String result) {
				if (code == 1) {
					try {
						JSONObject object = new JSONObject(result);
						name.setText(object.getString("BabyName"));
						age.setText(object.getString("Age"));
						sex.setText(object.getString("Sex"));
						// If the picture list is empty, getJSONObject(0) throws a JSONException
						// that the catch absorbs, after name, age and sex have already been set.
						JSONArray arr = object.getJSONArray("FacePicUrlList");
						ImageLoader
								.getImageLoader(BabyZsbaActivity.this)
								.loaderImage(
										face,
										arr.getJSONObject(0).getString("PicUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		JSONObject obj = new JSONObject();
		try {
			// The details request carries XZK and the baby ID in its body.
			obj.put("XZK", RjxzApplication.xzk);
			obj.put("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net.startConnection(obj, url, "POST");
	}
	/**
	 * Both stay 0 until the map screen returns coordinates.
	 */
	private double GPSX, GPSY;

	private void saveLostInfo() {
		// Checks run in a fixed order, and only the message for the first blank field is shown;
		// all five date and time fields share one message, and nothing is sent.
		if (StringUtil.isBlank(height.getText().toString())) {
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
		} else if (StringUtil.isBlank(contacts.getText().toString())) {
			Util.showMessage(this, getString(R.string.hint_xrqs_lxrsjh));
		} else {

			// For this request XZK goes in the URL path, not in the body.
			String url = Constants.URL + "Lost/" + RjxzApplication.xzk;
			NetWork net = new NetWork(this, mHandler, new INetWork() {

				@Override
				public void getResult(int code, String result) {
					// On success the form is replaced by the item screen for the same baby;
					// finish() removes the form from the back stack.
					if (code == 1) {
						Intent xrqs = new Intent(BabyZsbaActivity.this, XrqsItemActivity.class);
						xrqs.putExtra("BabyInfoID", getIntent().getStringExtra(
								"BabyInfoID"));
						startActivity(xrqs);
						finish();
					}
				}
			});
			JSONObject obj = new JSONObject();
			try {
				obj.put("BabyInfoID", getIntent().getStringExtra("BabyInfoID"));
				// Parsed to an int here; its range was already enforced when the field lost focus.
				obj.put("Height", Integer.valueOf(height.getText().toString()));
				// Fields are joined exactly as typed, with no zero padding, so month 3, day 7,
				// hour 9 and minute 5 give "-3-7 9:5" after the year.
				String losttime = year.getText().toString() + "-"
						+ month.getText().toString() + "-" + day.getText().toString()
						+ " " + hour.getText().toString() + ":"
						+ minute.getText().toString();
				obj.put("Address", xjd_ed.getText().toString());
				obj.put("LostTime", losttime);
				obj.put("LostDescribe", lostdescribe.getText().toString());
				obj.put("LostGPSX", GPSX);
				obj.put("LostGPSY", GPSY);
				obj.put("LostAddress", zsdd.getText().toString());
				obj.put("Contacts", contacts.getText().toString());
				// Drops the trailing comma, e.g. "138,139," becomes "138,139"; no numbers send "".
				obj.put("TelNum", tels.length() == 0 ? "" : tels.substring(0, tels.length() - 1).toString());
				// The checkbox is sent as 1 for checked and 0 for unchecked.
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
		// Cancelled results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == REFRESH) {
				getBabyDetail();
			} else if (requestCode == MAP_REQUEST) {
				if (data != null) {
					zsdd.setText(data.getStringExtra("Address"));
					// If an extra is missing its coordinate falls back to 0, the same as the
					// field's starting value.
					GPSX = data.getDoubleExtra("GPSX",0);
					GPSY = data.getDoubleExtra("GPSY",0);
				}
			}
		}
	}
}
