/*
 * Collects a missing child's photos, name, sex, height, birth date and loss location on one
 * screen, then sends them as one JSON PUT and opens FbZsxxActivity with the returned record ID.
 * initView wires the click handlers and adds focus listeners that clear out-of-range numbers, so
 * that putBaby's blank checks catch them. Photos and the map location arrive through
 * onActivityResult, which fills list, PERSONID, GPSX/GPSY and the address field for putBaby to
 * read. Submission stops until at least one photo has come back from the photo dialog.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: FbXrVipAbbActivity.java
 * 
 * Description:  发布寻人VIP简版界面
 */
public class FbXrVipAbbActivity extends Activity implements View.OnClickListener {
	private EditText baby_sex;
	private EditText baby_name;
	private EditText baby_height;
	private EditText zsdd;// 走失地点
	private LinearLayout layout_baby_photo;// 宝贝照片布局


	private EditText year;
	private EditText month;

	private EditText day;

	
	/**
	 * Request code handed to FbSpDialog; onActivityResult matches it to read the returned
	 * "picList".
	 */
	public static final int REQUEST_PHOTO_XRVIP = 30;
	private static final int MAP_REQUEST = 0;
	/**
	 * Set only from the map screen's result; if no map result arrives they stay 0.0 and are sent
	 * as 0.0.
	 */
	private double GPSX;
	private double GPSY;
	/**
	 * Filled only in onActivityResult; putBaby refuses to submit while it is empty and joins its
	 * picture IDs.
	 */
	private List<PicObject> list = new ArrayList<PicObject>();// 照片集合

	/**
	 * Static, so the value outlives this screen instance; each returned photo overwrites it, so
	 * the last photo's person ID is sent.
	 */
	public static String PERSONID = "";// 登记人ID

	private Handler mHandler;

	private int yearnum;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RjxzApplication.getInstance().addActivity(this);
		setContentView(R.layout.fb_xr_vipabb_activity);
		mHandler = new Handler();
		// Current four-digit year, the upper bound for the birth-year check.
		yearnum = Integer.valueOf(sdf.format(new Date()));
		initView();
	}

	private void initView() {
		LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);// 返回按钮
		layout_back.setOnClickListener(this);

		ImageView add_photo = (ImageView) findViewById(R.id.add_photo);// 添加图片
		add_photo.setOnClickListener(this);
		Button ok = (Button) findViewById(R.id.next_btn);// 确认
		ok.setOnClickListener(this);

		TextView save_tv = (TextView) findViewById(R.id.save_tv);// 保存
		save_tv.setOnClickListener(this);

		zsdd = (EditText) findViewById(R.id.zsdd);// 寻亲区域
		LinearLayout layout_map = (LinearLayout) findViewById(R.id.layout_map);
		layout_map.setOnClickListener(this);
		layout_baby_photo = (LinearLayout) findViewById(R.id.layout_baby_photo);
		baby_sex = (EditText) findViewById(R.id.baby_sex);
		baby_sex.setOnClickListener(this);
		baby_name = (EditText) findViewById(R.id.baby_name);
		baby_height = (EditText) findViewById(R.id.baby_height);
		baby_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(baby_height.getText().toString())) {
						// On blur, heights of 30 or below or above 200 are cleared, so 31 and 200
						// are kept; a cleared field then fails putBaby's height check.
						if (30 >= Integer.valueOf(baby_height.getText().toString())
								|| Integer.valueOf(baby_height.getText().toString()) > 200) {
							baby_height.setText("");
						}

					}
				}
			}
		});

		year = (EditText) findViewById(R.id.year);
		year.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(year.getText().toString())) {
						// Birth year must fall in 1915..yearnum inclusive; for example, a year
						// later than the current one is erased.
						if (1915 > Integer.valueOf(year.getText().toString())
								|| Integer.valueOf(year.getText().toString()) > yearnum) {
							year.setText("");
						}

					}
				}
			}
		});

		month = (EditText) findViewById(R.id.month);
		month.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(month.getText().toString())) {
						// Month is kept only within 1..12.
						if (1 > Integer.valueOf(month.getText().toString())
								|| Integer.valueOf(month.getText().toString()) > 12) {
							month.setText("");
						}

					}
				}
			}
		});

		day = (EditText) findViewById(R.id.day);
		day.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isNotBlank(day.getText().toString())) {
						// Day is kept only within 1..31, with no check against the month, so 31 is
						// accepted for any month.
						if (1 > Integer.valueOf(day.getText().toString())
								|| Integer.valueOf(day.getText().toString()) > 31) {
							day.setText("");
						}

					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		// Save and next run the same validation and submission.
		case R.id.save_tv:// 保存
		case R.id.next_btn:// 下一步
			putBaby();
			break;
		case R.id.add_photo:// 添加宝贝照片
			// The request code lets the dialog's result come back to the REQUEST_PHOTO_XRVIP
			// branch.
			FbSpDialog dialog = new FbSpDialog(FbXrVipAbbActivity.this, REQUEST_PHOTO_XRVIP);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.baby_sex:// 性别
			SexDialog sex = new SexDialog(FbXrVipAbbActivity.this, baby_sex);
			sex.show();
			sex.setCanceledOnTouchOutside(true);
			break;
		case R.id.layout_map:// 地址
			Intent map = new Intent(FbXrVipAbbActivity.this, BaseMap.class);
			startActivityForResult(map, MAP_REQUEST);
			break;
		}
	}

	/**
	 * 提交基本信息
	 * 
	 */
	private void putBaby() {
		// Checks run in order and show only the first failure; nothing is sent until all of them
		// pass.
		if (list.size() == 0) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.message_qscbbzp));// 请拍摄宝宝照片
		} else if (StringUtil.isBlank(baby_name.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_xm));// 请输入孩子姓名
		} else if (StringUtil.isBlank(baby_sex.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_xb));// 请选择孩子性别
		} else if (StringUtil.isBlank(baby_height.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_sg));// 请输入身高
		} else if (StringUtil.isBlank(year.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_csnyr));// 请输入出生年月日
		} else if (StringUtil.isBlank(month.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_csnyr));// 请输入出生年月日
		} else if (StringUtil.isBlank(day.getText().toString())) {
			Util.showMessage(FbXrVipAbbActivity.this, getString(R.string.hint_xrqs_csnyr));// 请输入出生年月日
		} else {
			// The xzk value appears both at the end of the URL and as XZK in the body.
			String url = Constants.URL + "LookForBaby/" + RjxzApplication.xzk + "";// Vip寻人
			NetWork net = new NetWork(FbXrVipAbbActivity.this, mHandler, new INetWork() {

				@Override
				public void getResult(int code, String result) {
					// Only code 1 is handled: the response's BabyInfoID goes to FbZsxxActivity and
					// this screen closes; any other code does nothing here.
					if (code == 1) {
						try {
							JSONObject object = new JSONObject(result);
							Intent intent = new Intent(FbXrVipAbbActivity.this, FbZsxxActivity.class);
							intent.putExtra("BabyInfoID", object.getString("BabyInfoID"));
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			JSONObject obj = new JSONObject();
			try {
				obj.put("XZK", RjxzApplication.xzk);
				obj.put("Name", baby_name.getText().toString());
				// Sex is 1 only when the text equals the boy string exactly, otherwise 0.
				obj.put("Sex", StringUtil.equals(getString(R.string.boy), baby_sex.getText().toString()) ? 1 : 0);
				obj.put("Height", Integer.valueOf(baby_height.getText().toString()));
				// Parts are joined without zero padding, e.g. 2010, 3, 7 gives "2010-3-7".
				String bir = year.getText().toString() + "-" + month.getText().toString() + "-"
						+ day.getText().toString();
				obj.put("BirthDay", bir);
				obj.put("GPSX", GPSX);
				obj.put("GPSY", GPSY);
				obj.put("Address", zsdd.getText().toString());

				// Every ID gets a trailing comma, and the last one is cut off; for IDs 12 and 15,
				// "12,15," becomes "12,15". The list cannot be empty here because of the first
				// check.
				StringBuffer str_oripicid = new StringBuffer();
				for (PicObject ele : list) {
					str_oripicid.append(ele.getPicId() + ",");
				}
				obj.put("PhotoIDList", str_oripicid.substring(0, str_oripicid.length() - 1).toString());
				obj.put("PersonID", PERSONID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			net.startConnection(obj, url, "PUT");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the earlier address and photos stay in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MAP_REQUEST:// 寻亲区域
				zsdd.setText(data.getStringExtra("Address"));
				// Missing coordinate extras fall back to 0.
				GPSX = data.getDoubleExtra("GPSX", 0);
				GPSY = data.getDoubleExtra("GPSY", 0);
				break;
			case REQUEST_PHOTO_XRVIP:// 拍摄照片返回
				// Returned pictures are appended to the existing ones, so repeated photo picks
				// accumulate.
				if (data != null) {
					List<PicObject> faces = (List<PicObject>) data.getSerializableExtra("picList");
					for (PicObject ele : faces) {
						list.add(ele);
						PERSONID = ele.getPersonID();
						// The face crop coordinates below are applied to this scaled bitmap, not
						// to the original file.
						Bitmap curBitmap = Util.getScaledBitmap(ele.getLocalUrl(), 600);// 压缩图片
						for (HashMap<String, String> face : ele.getFaceList()) {

							// A thumbnail is made only for faces whose "ischoose" is "1": a square
							// of side "Length" cut from the scaled bitmap at (x, y).
							if (face.containsKey("ischoose") && StringUtil.equals("1", face.get("ischoose"))) {
								Bitmap bitmap = Bitmap.createBitmap(curBitmap, Integer.valueOf(face.get("x")),
										Integer.valueOf(face.get("y")), Integer.valueOf(face.get("Length")),
										Integer.valueOf(face.get("Length")));
								ImageView imageView = new ImageView(FbXrVipAbbActivity.this);
								imageView.setImageBitmap(bitmap);
								ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getResources()
										.getDimensionPixelSize(R.dimen.xrqs_add_photo_size),
										getResources().getDimensionPixelSize(R.dimen.xrqs_add_photo_size));
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setPadding(1, 1, 1, 1);
								// Each thumbnail is shown at the fixed xrqs_add_photo_size in both
								// dimensions and appended after any earlier ones.
								layout_baby_photo.addView(imageView, params);
							}

						}

					}
				}
				break;
			}
		}
	}
}
